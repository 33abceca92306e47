// Stand-in for the host platform: only what the project calls.
package com.torneno.services.spring;

import java.util.Locale;

/** The context of a service call: the caller's locale. */
public class ServiceContext {
  private final Locale locale;

  public ServiceContext(Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }
}
