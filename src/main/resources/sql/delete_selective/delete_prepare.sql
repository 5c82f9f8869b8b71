-- Deleter inserts the nids to delete into arch_node_ids.
DROP TEMPORARY TABLE IF EXISTS arch_node_ids;
CREATE TEMPORARY TABLE arch_node_ids (id INT UNSIGNED NOT NULL);
