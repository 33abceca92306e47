// Stand-in for the host platform's record field query info, written from the project's callers.
package com.torneno.record.domain;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A field's query info: the uuids of the relationships leading from the base record type to the field's
 * record type, then the field's uuid, joined by "/" ({@code relUuid1/relUuid2/fieldUuid}; a field of the base
 * record type is just its uuid).
 */
public final class RecordPropertyQueryInfo {

  public static final String SEPARATOR = "/";

  private final String recordPropertyUuid;
  private final List<String> relationshipPathToProperty;

  /** IllegalArgumentException for a blank query info or an empty segment. */
  public RecordPropertyQueryInfo(String queryInfo) {
    if (queryInfo == null || queryInfo.isBlank()) {
      throw new IllegalArgumentException("Empty record field query info");
    }
    String[] segments = queryInfo.trim().split(SEPARATOR, -1);
    for (String segment : segments) {
      if (segment.isBlank()) {
        throw new IllegalArgumentException("Malformed record field query info: " + queryInfo);
      }
    }
    this.recordPropertyUuid = segments[segments.length - 1];
    this.relationshipPathToProperty =
        Collections.unmodifiableList(Arrays.asList(Arrays.copyOf(segments, segments.length - 1)));
  }

  /** The field's uuid. */
  public String getRecordPropertyUuid() {
    return recordPropertyUuid;
  }

  /** The relationship uuids from the base record type to the field, in order; empty for a base field. */
  public List<String> getRelationshipPathToProperty() {
    return relationshipPathToProperty;
  }

  @Override
  public String toString() {
    return String.join(SEPARATOR, relationshipPathToProperty) + (relationshipPathToProperty.isEmpty() ? "" : SEPARATOR)
        + recordPropertyUuid;
  }
}
