-- The knowledge base's fixed tables in the knowledge base database (epass.sa.kb.defaultdb, here the
-- control database): the load lock and the registry of published knowledge base versions (009
-- KnowledgeBaseLockDaoImpl, KnowledgeBasePublishingInfoDaoImpl through
-- com/melnenix/spendmanager/components/knowledgebase/sql/knowledgebase-sql-map.xml). Each loaded
-- version's concept and instance tables (<type>_publish_concept_<version>,
-- <type>_publish_instance_<version>) are made and dropped by the jobs.

-- A row while a knowledge base is being loaded; any row blocks another load.
CREATE TABLE kb_lock (
  locked INT NOT NULL,
  owner VARCHAR(100),
  user_id VARCHAR(100),
  kb_type VARCHAR(50) NOT NULL
) ENGINE=InnoDB;

-- One row a published version: id is the highest id plus one, set by the load job.
CREATE TABLE publish_kb_info (
  id INT NOT NULL PRIMARY KEY,
  kb_type VARCHAR(50) NOT NULL,
  version DECIMAL(10,1) NOT NULL,
  tag VARCHAR(100) NOT NULL,
  description VARCHAR(255),
  KEY publish_kb_info_type_version (kb_type, version)
) ENGINE=InnoDB;
