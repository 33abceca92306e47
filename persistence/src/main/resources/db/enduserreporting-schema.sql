-- The project's tables: the library (reports and dashboards) with its role maps and the report ids
-- a dashboard references, the mining-KPI items of dashboards, and each user's recently viewed objects.
-- Only what is absent is created. Needs the platform's usr and rm_entry.

-- object_type: 1 report, 2 dashboard. selected_component: SsaSupportedComponentType's byte.
-- created_ts / updated_ts: epoch millis.
CREATE TABLE IF NOT EXISTS ssa_library_object (
  id BIGSERIAL PRIMARY KEY,
  uuid VARCHAR(255) NOT NULL UNIQUE,
  name VARCHAR(255),
  description TEXT,
  record_type_uuid VARCHAR(255),
  selected_component SMALLINT,
  object_type SMALLINT NOT NULL,
  config_json TEXT,
  is_published BOOLEAN NOT NULL DEFAULT FALSE,
  is_shared_with_phq BOOLEAN NOT NULL DEFAULT FALSE,
  created_by BIGINT REFERENCES usr (id),
  created_ts BIGINT,
  updated_by BIGINT REFERENCES usr (id),
  updated_ts BIGINT
);

CREATE TABLE IF NOT EXISTS ssa_library_object_rm (
  ssa_library_object_id BIGINT NOT NULL REFERENCES ssa_library_object (id) ON DELETE CASCADE,
  rm_entry_id BIGINT NOT NULL UNIQUE REFERENCES rm_entry (id) ON DELETE CASCADE,
  PRIMARY KEY (ssa_library_object_id, rm_entry_id)
);

CREATE TABLE IF NOT EXISTS ssa_object_reference (
  parent_id BIGINT NOT NULL REFERENCES ssa_library_object (id) ON DELETE CASCADE,
  child_id BIGINT NOT NULL,
  PRIMARY KEY (parent_id, child_id)
);

-- time_period: SsaMiningKpiTimePeriodOption's code.
CREATE TABLE IF NOT EXISTS ssa_mining_kpi_decorator (
  id BIGSERIAL PRIMARY KEY,
  uuid VARCHAR(255) NOT NULL UNIQUE,
  name VARCHAR(255),
  description TEXT,
  config_json TEXT,
  dashboard_id BIGINT REFERENCES ssa_library_object (id) ON DELETE CASCADE,
  mining_kpi_id BIGINT,
  time_period SMALLINT,
  show_threshold BOOLEAN NOT NULL DEFAULT FALSE,
  created_by BIGINT REFERENCES usr (id),
  created_ts BIGINT,
  updated_by BIGINT REFERENCES usr (id),
  updated_ts BIGINT
);

-- object_type: RecentlyViewedType's byte. viewed_ts: epoch millis.
CREATE TABLE IF NOT EXISTS ssa_recently_viewed (
  id BIGSERIAL PRIMARY KEY,
  usr_id BIGINT NOT NULL REFERENCES usr (id) ON DELETE CASCADE,
  object_uuid VARCHAR(255) NOT NULL,
  object_type SMALLINT,
  viewed_ts BIGINT NOT NULL
);
CREATE INDEX IF NOT EXISTS ssa_recently_viewed_usr ON ssa_recently_viewed (usr_id, viewed_ts);
