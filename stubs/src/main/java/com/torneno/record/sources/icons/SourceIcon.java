// Stand-in for the host platform's record source icon, written from the project's callers.
package com.torneno.record.sources.icons;

import java.util.Locale;

/** The icon and names shown for the source of a record type. */
public interface SourceIcon {

  /** Icon image path below the suite base URI; the dark theme has its own images. */
  String getUri(boolean darkTheme);

  /** Tooltip text for the icon. */
  String getCaption(Locale locale);

  /** Short name of the source. */
  String getDisplayName(Locale locale);

  /** Where the source icon images live, below the suite base URI. */
  String ICON_PATH = "/records/icons/sources/";

  /** The image path of {@code baseName}.svg, or of its {@code _darkMode} variant. */
  static String iconUri(String baseName, boolean darkTheme) {
    return ICON_PATH + baseName + (darkTheme ? "_darkMode" : "") + ".svg";
  }
}
