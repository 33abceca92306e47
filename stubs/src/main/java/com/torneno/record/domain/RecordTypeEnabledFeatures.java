// Stand-in for the host platform's record type feature flags, written from the project's callers.
package com.torneno.record.domain;

/**
 * Features a record type may have switched on; {@code record_type.enabled_features} holds the OR of their
 * bits.
 */
public enum RecordTypeEnabledFeatures {
  /** The record type's fields can be referenced (what reports and the catalog need). */
  RTD_FIELD_REFERENCES("rtdFieldReferences", 1);

  private final String featureName;
  private final int bit;

  RecordTypeEnabledFeatures(String featureName, int bit) {
    this.featureName = featureName;
    this.bit = bit;
  }

  /** The OR of the bits of the named features; an unknown name is an error. */
  public static int getBitMask(String... featureNames) {
    int mask = 0;
    for (String name : featureNames) {
      RecordTypeEnabledFeatures found = null;
      for (RecordTypeEnabledFeatures feature : values()) {
        if (feature.featureName.equals(name)) {
          found = feature;
        }
      }
      if (found == null) {
        throw new IllegalArgumentException("Unknown record type feature: " + name);
      }
      mask |= found.bit;
    }
    return mask;
  }
}
