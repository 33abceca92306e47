// Stand-in for the host platform: only what the project calls.
package com.torneno.features.internal;

/** Declares a feature toggle and its default; a bean of this type registers the toggle. */
public class FeatureToggleDefinition {
  private final String key;
  private final boolean defaultValue;

  public FeatureToggleDefinition(String key, boolean defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public String getKey() {
    return key;
  }

  public boolean getDefaultValue() {
    return defaultValue;
  }
}
