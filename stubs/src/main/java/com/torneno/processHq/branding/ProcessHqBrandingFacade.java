// Stand-in for the host platform's process-insights branding, written from the project's callers.
package com.torneno.processHq.branding;

/**
 * The branding of the process-insights pages. Whether they use the dark theme is the setting (system
 * property) {@value #DARK_THEME_SETTING}: "true" or "false", off when unset.
 */
public class ProcessHqBrandingFacade {

  public static final String DARK_THEME_SETTING = "processHq.darkTheme";

  public boolean shouldUseDarkThemeForPhq() {
    return Boolean.parseBoolean(System.getProperty(DARK_THEME_SETTING, "false").trim());
  }
}
