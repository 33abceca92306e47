// Stand-in for the host platform: only what the project calls.
package com.torneno.services.spring;

import java.util.Locale;

/** The service context: the locale from the system property {@code eur.locale} (default en-US). */
public class ServiceContextProvider {
  public static final String LOCALE_PROPERTY = "eur.locale";

  public ServiceContext get() {
    return new ServiceContext(Locale.forLanguageTag(System.getProperty(LOCALE_PROPERTY, "en-US")));
  }
}
