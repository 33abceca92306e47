// Stand-in for the host platform's icon for a source that cannot be reached, written from the project's callers.
package com.torneno.record.sources.icons;

import java.util.Locale;

/** Shown instead of a source's own icon when the source (or its synced data) is not available. */
public final class UnavailableSourceIcon implements SourceIcon {

  private static final UnavailableSourceIcon INSTANCE = new UnavailableSourceIcon();

  private UnavailableSourceIcon() {
  }

  public static UnavailableSourceIcon getInstance() {
    return INSTANCE;
  }

  @Override
  public String getUri(boolean darkTheme) {
    return SourceIcon.iconUri("unavailable_source", darkTheme);
  }

  @Override
  public String getCaption(Locale locale) {
    return "Source unavailable";
  }

  @Override
  public String getDisplayName(Locale locale) {
    return "Unavailable";
  }
}
