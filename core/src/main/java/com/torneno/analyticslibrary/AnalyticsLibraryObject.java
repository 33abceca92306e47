/*
 * Read-only view of an analytics library item: its ids, type, name and description, linked record
 * type UUID, creator and updater with timestamps, selected component and published flag.
 */
package com.torneno.analyticslibrary;

import com.torneno.enduserreporting.persistence.SsaSupportedComponentType;

import java.sql.Timestamp;

public interface AnalyticsLibraryObject {
  Long getId();

  String getUuid();

  AnalyticsLibraryType getType();

  String getName();

  String getRecordTypeUuid();

  String getDescription();

  String getCreatedByUsername();

  Timestamp getCreatedByTs();

  String getUpdatedByUsername();

  Timestamp getLastUpdatedTs();

  SsaSupportedComponentType getSelectedComponent();

  boolean getIsPublished();
}
