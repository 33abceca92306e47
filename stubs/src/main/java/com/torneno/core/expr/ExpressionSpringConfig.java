// Stand-in for the host platform's expression services wiring: the beans of this stand-in that the project's configs take.
package com.torneno.core.expr;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;

/** Declares the expression-layer services the project's functions take: settings, paging conversion, record field data. */
@Configuration
public class ExpressionSpringConfig {

  @Bean
  public SettingsProvider settingsProvider() {
    return new SettingsProvider();
  }

  @Bean
  public PagingInfoConverter pagingInfoConverter() {
    return new PagingInfoConverter();
  }

  @Bean
  public PortableRecordFieldDataSupplier portableRecordFieldDataSupplier() {
    return new PortableRecordFieldDataSupplier();
  }
}
