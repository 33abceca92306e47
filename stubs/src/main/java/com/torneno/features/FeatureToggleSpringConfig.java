// Stand-in for the host platform: only what the project calls.
package com.torneno.features;

import com.torneno.features.internal.FeatureToggleDefinition;

import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** The toggle client over every {@link FeatureToggleDefinition} bean of the context. */
@Configuration
public class FeatureToggleSpringConfig {
  @Bean
  public FeatureToggleClient featureToggleClient(ObjectProvider<FeatureToggleDefinition> definitions) {
    return new FeatureToggleClient(() -> definitions.orderedStream().collect(Collectors.toList()));
  }
}
