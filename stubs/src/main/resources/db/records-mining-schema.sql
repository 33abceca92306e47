-- Stand-in for the host platform: its process-mining tables and record field security, applied when absent.
-- Role maps reuse the platform's rm_entry / rm_entry_users / rm_entry_groups tables (role_id 21 = mining
-- process editor, 22 = mining process viewer); no foreign keys to those, so this file may run before them.

CREATE TABLE IF NOT EXISTS mining_process (
  id   BIGSERIAL PRIMARY KEY,
  uuid VARCHAR(255) NOT NULL UNIQUE,
  name VARCHAR(255) NOT NULL
);

-- A process's role map: one row per rm_entry of the process.
CREATE TABLE IF NOT EXISTS mining_process_rm (
  mining_process_id BIGINT NOT NULL REFERENCES mining_process (id) ON DELETE CASCADE,
  rm_entry_id       BIGINT NOT NULL,
  PRIMARY KEY (mining_process_id, rm_entry_id)
);

CREATE TABLE IF NOT EXISTS mining_scope (
  id                BIGSERIAL PRIMARY KEY,
  uuid              VARCHAR(255) NOT NULL UNIQUE,
  name              VARCHAR(255) NOT NULL,
  filters_json      TEXT,
  mining_process_id BIGINT NOT NULL REFERENCES mining_process (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS mining_kpi (
  id                BIGSERIAL PRIMARY KEY,
  uuid              VARCHAR(255) NOT NULL UNIQUE,
  name              VARCHAR(255) NOT NULL,
  description       TEXT,
  formula           TEXT,
  threshold         DOUBLE PRECISION,
  mining_process_id BIGINT NOT NULL REFERENCES mining_process (id) ON DELETE CASCADE,
  mining_scope_id   BIGINT REFERENCES mining_scope (id) ON DELETE SET NULL
);

-- Record field security: a field (or relationship) of a record type listed here is visible only to
-- members of one of its groups (and to system administrators); one not listed is visible to all.
CREATE TABLE IF NOT EXISTS record_field_security (
  record_type_uuid VARCHAR(255) NOT NULL,
  secured_uuid     VARCHAR(255) NOT NULL,
  group_uuid       VARCHAR(255) NOT NULL,
  PRIMARY KEY (record_type_uuid, secured_uuid, group_uuid)
);
