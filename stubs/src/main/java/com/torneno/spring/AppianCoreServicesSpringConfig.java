// Stand-in for the host platform: only what the project calls.
package com.torneno.spring;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.core.expr.ExpressionSpringConfig;
import com.torneno.features.FeatureToggleSpringConfig;
import com.torneno.processHq.spring.ProcessMiningSpringConfig;
import com.torneno.record.spring.RecordsSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.tracing.TracingSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/** The platform's core services: persistence and the current user, expressions, toggles, tracing, records, process mining, service context. */
@Configuration
@Import({PersistenceSpringConfig.class, ExpressionSpringConfig.class, FeatureToggleSpringConfig.class, TracingSpringConfig.class,
    RecordsSpringConfig.class, ProcessMiningSpringConfig.class})
public class AppianCoreServicesSpringConfig {
  @Bean
  public ServiceContextProvider serviceContextProvider() {
    return new ServiceContextProvider();
  }
}
