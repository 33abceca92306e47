// Stand-in for the host platform: only what the project calls.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * Answers whether a feature is on: the system property named by the toggle's key when set
 * ("true"/"false"), otherwise the default of its {@link FeatureToggleDefinition}; a toggle nobody
 * defines is off.
 */
public class FeatureToggleClient {
  private final Supplier<? extends Collection<FeatureToggleDefinition>> definitions;

  public FeatureToggleClient(Supplier<? extends Collection<FeatureToggleDefinition>> definitions) {
    this.definitions = definitions;
  }

  public FeatureToggleClient(List<FeatureToggleDefinition> definitions) {
    this(() -> definitions);
  }

  public boolean isFeatureEnabled(String key) {
    String override = System.getProperty(key);
    if (override != null && !override.isBlank()) {
      return Boolean.parseBoolean(override.trim());
    }
    return definitions.get().stream()
        .filter(definition -> definition.getKey().equals(key))
        .reduce((first, second) -> second)
        .map(FeatureToggleDefinition::getDefaultValue)
        .orElse(false);
  }
}
