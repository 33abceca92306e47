/*
 * Wraps one row of the end-user record type query as an EndUserRecordType, reading columns 0 to 10
 * by position. Numeric columns go through converter methods that accept Long, BigDecimal,
 * BigInteger, Short or text, so one class serves every database type. setRelationshipMetadata can
 * later overwrite the related UUIDs and count.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.enduserreporting.records.EndUserRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.sources.RecordSourceType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class EndUserRecordTypeImpl implements EndUserRecordType {

  private Long id;
  private String uuid;
  private String pluralName;
  private String description;
  private String sourceUuid;
  private RecordSourceType sourceType;
  private String sourceFriendlyName;

  private String[] relatedRecordTypeUuids;
  private Integer relatedRecordCount;
  private Integer replicaRowCount;
  private ReplicaLoadEventStatus replicaLoadEventStatus;

  /**
   * Indexes must match EndUserRecordQuery's select list. Column 7 is a comma-joined UUID string,
   * so "a,b" becomes two entries, while null becomes an empty array.
   */
  public EndUserRecordTypeImpl(final Object[] row) {
    this.id = getId(row[0]);
    this.uuid = (String) row[1];
    this.pluralName = (String) row[2];
    this.description = (String) row[3];
    this.sourceUuid = (String) row[4];
    this.sourceType = RecordSourceType.getByCode(convertValueToByte(row[5]));
    this.sourceFriendlyName = (String) row[6];
    this.relatedRecordTypeUuids = row[7] == null ? new String[] {} : ((String) row[7]).split(",");
    this.relatedRecordCount = getRelatedRecordCount(row[8]);
    this.replicaRowCount = getReplicaRowCount(row[9]);
    this.replicaLoadEventStatus = ReplicaLoadEventStatus.getByCode(convertValueToByte(row[10]));
  }

  /**
   * Null becomes 0L. Any other type is parsed from its text, so a non-numeric value throws
   * NumberFormatException.
   */
  private Long getId(final Object value) {
    if (value instanceof Long) {
      return (Long) value;
    } else if (value instanceof BigDecimal) {
      return ((BigDecimal)value).longValue();
    } else if (value instanceof BigInteger) {
      return ((BigInteger) value).longValue();
    } else if (value == null) {
      return 0L;
    } else {
      return Long.valueOf(value.toString());
    }
  }

  /**
   * A Short is narrowed with byteValue, so values outside -128 to 127 wrap; for example, 300
   * becomes 44. Null maps to code 0 before getByCode sees it.
   */
  private Byte convertValueToByte(Object value) {
    if (value instanceof Byte) {
      return (Byte) value;
    } else if (value instanceof Short) {
      return ((Short) value).byteValue();
    } else if (value instanceof Byte) {
      return (Byte) value;
    } else if (value == null) {
      return (byte) 0;
    } else {
      return Byte.valueOf(value.toString());
    }
  }

  /**
   * Null becomes 0 because a record type with no qualifying relationships gets no row from the
   * left-joined relationships subquery. BigDecimal values lose any fraction.
   */
  private Integer getRelatedRecordCount(final Object value) {
    if (value instanceof Integer) {
      return (Integer) value;
    } else if (value instanceof BigDecimal) {
      return ((BigDecimal)value).intValue();
    } else if (value == null) {
      return 0;
    } else {
      return Integer.valueOf(value.toString());
    }
  }

  /**
   * Unlike the related count, null stays null, so a record type without a completed or failed load
   * event reports no row count rather than zero.
   */
  private Integer getReplicaRowCount(final Object value) {
    if (value instanceof Integer) {
      return (Integer) value;
    } else if (value instanceof BigDecimal) {
      return ((BigDecimal)value).intValue();
    } else if (value == null) {
      return null;
    } else {
      return Integer.valueOf(value.toString());
    }
  }

  /**
   * Unboxing cannot fail here, since the constructor stores 0L for a null id.
   */
  public long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getPluralName() {
    return pluralName;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getSourceUuid() {
    return sourceUuid;
  }

  @Override
  public RecordSourceType getSourceType() {
    return sourceType;
  }

  public String getSourceFriendlyName() {
    return sourceFriendlyName;
  }

  @Override
  public String[] getRelatedRecordTypeUuids() {
    return relatedRecordTypeUuids;
  }

  @Override
  public Integer getRelatedRecordCount() {
    return relatedRecordCount;
  }

  @Override
  public Integer getReplicaRowCount() {
    return replicaRowCount;
  }

  @Override
  public String getDisplayName() {
    return pluralName;
  }

  @Override
  public ReplicaLoadEventStatus getReplicaLoadEventStatus() {
    return replicaLoadEventStatus;
  }

  /**
   * A null list leaves the values read from the row in place. Targets are deduplicated through a
   * set, so three relationships pointing at two distinct record types give a count of 2. The
   * resulting array has no defined order, unlike the sorted SQL aggregate.
   */
  public void setRelationshipMetadata(final List<ReadOnlyRecordRelationship> rels) {
    if (rels != null) {
      final Set<String> uniqueTargetRts = rels.stream().map(ReadOnlyRecordRelationship::getTargetRecordTypeUuid).collect(Collectors.toSet());
      this.relatedRecordCount = uniqueTargetRts.size();
      this.relatedRecordTypeUuids = uniqueTargetRts.toArray(new String[uniqueTargetRts.size()]);
    }
  }



}
