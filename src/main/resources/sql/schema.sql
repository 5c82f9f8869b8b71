-- Tables of the Drupal site that SDA Importer reads and writes (MariaDB / MySQL).
-- Load into an empty database: mysql --default-character-set=utf8mb4 DBNAME < schema.sql

CREATE TABLE node (
  nid INT UNSIGNED NOT NULL PRIMARY KEY,
  vid INT UNSIGNED NOT NULL,
  type VARCHAR(32) NOT NULL,
  language VARCHAR(12) NOT NULL DEFAULT '',
  title VARCHAR(255) NOT NULL,
  uid INT NOT NULL DEFAULT 0,
  status INT NOT NULL DEFAULT 1,
  created INT NOT NULL DEFAULT 0,
  changed INT NOT NULL DEFAULT 0,
  comment INT NOT NULL DEFAULT 0,
  promote INT NOT NULL DEFAULT 0,
  moderate INT NOT NULL DEFAULT 0,
  sticky INT NOT NULL DEFAULT 0,
  tnid INT UNSIGNED NOT NULL DEFAULT 0,
  translate INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE node_revisions (
  nid INT UNSIGNED NOT NULL,
  vid INT UNSIGNED NOT NULL PRIMARY KEY,
  uid INT NOT NULL DEFAULT 0,
  title VARCHAR(255) NOT NULL,
  body LONGTEXT NOT NULL,
  teaser LONGTEXT NOT NULL,
  log LONGTEXT NOT NULL,
  timestamp INT NOT NULL DEFAULT 0,
  format INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE content_type_archive (
  vid INT UNSIGNED NOT NULL PRIMARY KEY,
  nid INT UNSIGNED NOT NULL,
  field_transcription_value LONGTEXT,
  field_description_value LONGTEXT,
  field_status_value LONGTEXT,
  field_edited_by_value LONGTEXT,
  field_translated_by_value LONGTEXT,
  field_foreword_by_value LONGTEXT,
  field_volume_value LONGTEXT,
  field_chapter_value LONGTEXT,
  field_collection_value LONGTEXT,
  field_subject_value LONGTEXT,
  field_date DATETIME,
  field_autors_value LONGTEXT,
  field_recipient_value LONGTEXT,
  field_doc_id_value LONGTEXT,
  field_views_count INT,
  average_avg_rating FLOAT,
  avg_ratings_count INT,
  field_date_value VARCHAR(20),
  field_date_y INT,
  field_date_m INT,
  field_date_d INT,
  field_date_end_value VARCHAR(20),
  field_date_end_y INT,
  field_date_end_m INT,
  field_date_end_d INT,
  field_language_value VARCHAR(8),
  field_level_value VARCHAR(32),
  field_repos_value LONGTEXT,
  field_geography_value LONGTEXT,
  field_translation_pages_value INT,
  field_transcription_pages_value INT,
  field_images_count_value INT,
  field_bibl_value LONGTEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE url_alias (
  pid INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  src VARCHAR(128) NOT NULL,
  dst VARCHAR(128) NOT NULL,
  language VARCHAR(12) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE files (
  fid INT UNSIGNED NOT NULL PRIMARY KEY,
  uid INT NOT NULL DEFAULT 0,
  filename VARCHAR(255) NOT NULL,
  filepath VARCHAR(255) NOT NULL,
  filemime VARCHAR(255) NOT NULL,
  filesize BIGINT NOT NULL DEFAULT 0,
  status INT NOT NULL DEFAULT 0,
  timestamp INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE upload (
  fid INT UNSIGNED NOT NULL,
  nid INT UNSIGNED NOT NULL,
  vid INT UNSIGNED NOT NULL,
  description VARCHAR(255) NOT NULL DEFAULT '',
  list INT NOT NULL DEFAULT 0,
  weight INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE cache_content (
  cid VARCHAR(255) NOT NULL PRIMARY KEY,
  data LONGBLOB,
  expire INT NOT NULL DEFAULT 0,
  created INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- registry of imported files: a file keeps its nid across imports
CREATE TABLE archives_repository (
  xml_name VARCHAR(255) NOT NULL PRIMARY KEY,
  hash VARCHAR(40) NOT NULL,
  file_size BIGINT NOT NULL,
  nid INT UNSIGNED NOT NULL,
  date_updated DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sda_person (
  id INT NOT NULL PRIMARY KEY,
  xml_id VARCHAR(255),
  surname_en VARCHAR(255),
  forename1_en VARCHAR(255),
  forename2_en VARCHAR(255),
  surname_ru VARCHAR(255),
  forename1_ru VARCHAR(255),
  forename2_ru VARCHAR(255),
  pseudonym1_en VARCHAR(255),
  pseudonym2_en VARCHAR(255),
  pseudonym3_en VARCHAR(255),
  pseudonym1_ru VARCHAR(255),
  pseudonym2_ru VARCHAR(255),
  pseudonym3_ru VARCHAR(255),
  sex INT,
  nationality VARCHAR(255),
  birth_date VARCHAR(32),
  death_date VARCHAR(32),
  organizations_snapshot_en TEXT,
  organizations_snapshot_ru TEXT,
  roles_snapshot_en TEXT,
  roles_snapshot_ru TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sda_person_to_node (
  person_id INT NOT NULL,
  node_id INT UNSIGNED NOT NULL,
  person_type CHAR(1) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE document_people (
  document_id INT UNSIGNED NOT NULL,
  person VARCHAR(255) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE aoc_volume (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  xml_id VARCHAR(64) NOT NULL UNIQUE,
  title TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE aoc_level (
  node_id INT UNSIGNED NOT NULL,
  aoc_volume_id INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE node_level (
  node_id INT UNSIGNED NOT NULL,
  fond INT,
  opis INT,
  delo VARCHAR(32),
  document VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE node_to_subject (
  node_id INT UNSIGNED NOT NULL,
  subject_type VARCHAR(255) NOT NULL,
  subject_snapshot TEXT NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- by_importer = 1: made by the importer, the others are the site users' own
CREATE TABLE bookmarks (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(25) NOT NULL,
  document_id INT UNSIGNED NOT NULL,
  document_part INT NOT NULL,
  positions TEXT,
  creator_id INT NOT NULL,
  creation_date DATETIME,
  is_public INT NOT NULL DEFAULT 0,
  by_importer INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;
