package com.torneno.enduserreporting.logging;

import org.apache.log4j.Logger;

/**
 * The audit log of role-map changes on library objects. Its entries go to the logger of this class,
 * which the host routes to the audit file that administrators read.
 */
public class SsaLibraryObjectRolemapAuditLog {
  private static final Logger LOG = Logger.getLogger(SsaLibraryObjectRolemapAuditLog.class);

  public void write(String entry) {
    LOG.info(entry);
  }
}
