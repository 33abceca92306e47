// Stand-in for the host platform's settings: only what this project calls.
package com.torneno.core.expr.portable.environment;

/**
 * The platform's settings. The suite base URI is the system property {@code eur.suiteBaseUri}
 * (default {@code http://localhost:8080/suite}), or the one given to the constructor.
 */
public class SettingsProvider {

  public static final String SUITE_BASE_URI_PROPERTY = "eur.suiteBaseUri";
  public static final String DEFAULT_SUITE_BASE_URI = "http://localhost:8080/suite";

  private final String suiteBaseUri;

  /** Reads the suite base URI from the system property. */
  public SettingsProvider() {
    this(System.getProperty(SUITE_BASE_URI_PROPERTY, DEFAULT_SUITE_BASE_URI));
  }

  public SettingsProvider(String suiteBaseUri) {
    this.suiteBaseUri = suiteBaseUri;
  }

  /** The base URI of the suite's web interface, without a trailing slash. */
  public String getSuiteBaseUri() {
    return suiteBaseUri.endsWith("/") ? suiteBaseUri.substring(0, suiteBaseUri.length() - 1) : suiteBaseUri;
  }
}
