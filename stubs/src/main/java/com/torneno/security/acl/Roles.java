// Stand-in for the host platform: only what the project calls.
package com.torneno.security.acl;

/** The platform's roles. Ids are stored in {@code rm_entry.role_id}; privilege ranks within a kind. */
public final class Roles {
  public static final Role RECORD_TYPE_ADMINISTRATOR = new Role(1, "record_type_administrator", 30);
  public static final Role RECORD_TYPE_EDITOR = new Role(2, "record_type_editor", 20);
  public static final Role RECORD_TYPE_VIEWER = new Role(3, "record_type_viewer", 10);
  public static final Role RECORD_TYPE_DATA_STEWARD = new Role(4, "record_type_data_steward", 25);
  public static final Role SSA_LIBRARY_OBJECT_EDITOR = new Role(11, "ssa_library_object_editor", 20);
  public static final Role SSA_LIBRARY_OBJECT_VIEWER = new Role(12, "ssa_library_object_viewer", 10);
  public static final Role MINING_PROCESS_EDITOR = new Role(21, "mining_process_editor", 20);
  public static final Role MINING_PROCESS_VIEWER = new Role(22, "mining_process_viewer", 10);

  private Roles() {
  }

  /** Loads this class, so every role is registered before a lookup by name or id. */
  static void init() {
  }
}
