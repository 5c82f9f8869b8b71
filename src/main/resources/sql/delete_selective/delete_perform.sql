-- Deletes the rows of the nids in arch_node_ids. Their archives_repository rows stay (Registry updates them).
-- The importer writes an image's thumbnail and preview rows in files right after the original (fid + 1, fid + 2).
DELETE f FROM files f JOIN upload u ON f.fid IN (u.fid, u.fid + 1, u.fid + 2) JOIN arch_node_ids a ON a.id = u.nid;
DELETE u FROM upload u JOIN arch_node_ids a ON a.id = u.nid;
DELETE x FROM url_alias x JOIN arch_node_ids a ON x.src = CONCAT('node/', a.id);
DELETE x FROM bookmarks x JOIN arch_node_ids a ON a.id = x.document_id WHERE x.by_importer = 1;
DELETE x FROM content_type_archive x JOIN arch_node_ids a ON a.id = x.nid;
DELETE x FROM document_people x JOIN arch_node_ids a ON a.id = x.document_id;
DELETE x FROM sda_person_to_node x JOIN arch_node_ids a ON a.id = x.node_id;
DELETE x FROM node_level x JOIN arch_node_ids a ON a.id = x.node_id;
DELETE x FROM aoc_level x JOIN arch_node_ids a ON a.id = x.node_id;
DELETE x FROM node_to_subject x JOIN arch_node_ids a ON a.id = x.node_id;
DELETE x FROM node_revisions x JOIN arch_node_ids a ON a.id = x.nid;
DELETE x FROM node x JOIN arch_node_ids a ON a.id = x.nid;
