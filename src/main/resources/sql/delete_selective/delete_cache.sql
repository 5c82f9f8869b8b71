-- Drops the site's cached content of the deleted nodes.
DELETE c FROM cache_content c JOIN arch_node_ids a ON c.cid LIKE CONCAT('content:', a.id, ':%');
