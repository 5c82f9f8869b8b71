-- Removes every archive document and its rows. archives_repository stays, so that each file keeps its nid.
DELETE c FROM cache_content c JOIN node n ON c.cid LIKE CONCAT('content:', n.nid, ':%') WHERE n.type = 'archive';
DELETE FROM url_alias WHERE src IN (SELECT CONCAT('node/', nid) FROM node WHERE type = 'archive');
DELETE FROM upload WHERE nid IN (SELECT nid FROM node WHERE type = 'archive');
DELETE FROM files WHERE filepath LIKE 'sites/default/files/images/archive_imgs/%';
DELETE FROM bookmarks WHERE by_importer = 1;
DELETE FROM content_type_archive;
DELETE FROM document_people;
DELETE FROM sda_person_to_node;
DELETE FROM node_level;
DELETE FROM aoc_level;
DELETE FROM node_to_subject;
DELETE FROM node_revisions WHERE nid IN (SELECT nid FROM node WHERE type = 'archive');
DELETE FROM node WHERE type = 'archive';
