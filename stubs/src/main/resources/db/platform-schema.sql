-- Stand-in for the host platform's tables: users, groups and their members, role maps, record types
-- (sources, relationships, actions, role maps) and replica loads. Only what is absent is created.
-- Seeds the platform's own rows: the system groups and one sysadmin, admin.

CREATE TABLE IF NOT EXISTS usr (
  id BIGSERIAL PRIMARY KEY,
  uuid VARCHAR(255) NOT NULL UNIQUE,
  username VARCHAR(255) NOT NULL UNIQUE,
  is_sys_admin BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS grp (
  id BIGSERIAL PRIMARY KEY,
  uuid VARCHAR(255) NOT NULL UNIQUE,
  name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS grp_members (
  group_id BIGINT NOT NULL REFERENCES grp (id) ON DELETE CASCADE,
  usr_id BIGINT NOT NULL REFERENCES usr (id) ON DELETE CASCADE,
  PRIMARY KEY (group_id, usr_id)
);

-- role_id: the numeric id of a role (Roles), e.g. 11 library object editor, 12 viewer.
CREATE TABLE IF NOT EXISTS rm_entry (
  id BIGSERIAL PRIMARY KEY,
  role_id BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS rm_entry_users (
  rm_entry_id BIGINT NOT NULL REFERENCES rm_entry (id) ON DELETE CASCADE,
  usr_id BIGINT NOT NULL REFERENCES usr (id) ON DELETE CASCADE,
  PRIMARY KEY (rm_entry_id, usr_id)
);

CREATE TABLE IF NOT EXISTS rm_entry_groups (
  rm_entry_id BIGINT NOT NULL REFERENCES rm_entry (id) ON DELETE CASCADE,
  group_id BIGINT NOT NULL REFERENCES grp (id) ON DELETE CASCADE,
  PRIMARY KEY (rm_entry_id, group_id)
);

-- security 32767: readable by everybody. src_type of a synced record type:
-- '{urn:torneno:types}RecordsReplicaDataType'. enabled_features bit 1: field references.
CREATE TABLE IF NOT EXISTS record_type (
  id BIGSERIAL PRIMARY KEY,
  uuid VARCHAR(255) NOT NULL UNIQUE,
  plural_name VARCHAR(255) NOT NULL,
  description TEXT,
  src_type VARCHAR(255) NOT NULL,
  enabled_features INTEGER NOT NULL DEFAULT 0,
  security SMALLINT NOT NULL DEFAULT 0,
  is_visible_in_data_fabric BOOLEAN NOT NULL DEFAULT TRUE,
  record_events_config_id BIGINT
);
-- The override of is_visible_in_data_fabric: 0 none, 1 show, 2 hide (added where the table is older).
ALTER TABLE record_type ADD COLUMN IF NOT EXISTS show_in_data_fabric_override SMALLINT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS record_type_sources (
  id BIGSERIAL PRIMARY KEY,
  record_type_id BIGINT NOT NULL REFERENCES record_type (id) ON DELETE CASCADE,
  source_uuid VARCHAR(1024) NOT NULL,
  source_type SMALLINT NOT NULL,
  friendly_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS record_type_relationships (
  id BIGSERIAL PRIMARY KEY,
  src_rt_id BIGINT NOT NULL REFERENCES record_type (id) ON DELETE CASCADE,
  target_rt_uuid VARCHAR(255) NOT NULL,
  relationship_type SMALLINT NOT NULL
);

CREATE TABLE IF NOT EXISTS record_type_actions (
  record_type_id BIGINT NOT NULL REFERENCES record_type (id) ON DELETE CASCADE,
  action_uuid VARCHAR(255) NOT NULL,
  is_list_action BOOLEAN NOT NULL
);

CREATE TABLE IF NOT EXISTS record_type_rm (
  record_type_id BIGINT NOT NULL REFERENCES record_type (id) ON DELETE CASCADE,
  rm_entry_id BIGINT NOT NULL UNIQUE REFERENCES rm_entry (id) ON DELETE CASCADE,
  PRIMARY KEY (record_type_id, rm_entry_id)
);

CREATE TABLE IF NOT EXISTS replica_load_event (
  id BIGSERIAL PRIMARY KEY,
  record_type_uuid VARCHAR(255) NOT NULL,
  status SMALLINT NOT NULL,
  end_time_ms BIGINT,
  replica_rows_written BIGINT
);

INSERT INTO grp (id, uuid, name) VALUES
  (1, 'SYSTEM_GROUP_SYSADMIN', 'System Administrators'),
  (2, 'SYSTEM_GROUP_REPORT_CREATORS', 'Report Creators'),
  (3, 'SYSTEM_GROUP_BUSINESS_ANALYSTS', 'Business Analysts'),
  (4, 'SYSTEM_GROUP_APP_USERS', 'Application Users')
  ON CONFLICT DO NOTHING;
SELECT setval(pg_get_serial_sequence('grp', 'id'), GREATEST((SELECT MAX(id) FROM grp), 100));

INSERT INTO usr (uuid, username, is_sys_admin) VALUES ('00000000-0000-0000-0000-000000000001', 'admin', TRUE)
  ON CONFLICT DO NOTHING;
INSERT INTO grp_members (group_id, usr_id) SELECT 1, id FROM usr WHERE username = 'admin'
  ON CONFLICT DO NOTHING;
