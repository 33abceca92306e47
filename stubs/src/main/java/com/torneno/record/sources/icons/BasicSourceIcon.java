// Stand-in for the host platform: the icon of a source that is not a database (web service, connected system).
package com.torneno.record.sources.icons;

import java.util.Locale;

/** A fixed icon with one name; {@code darkVariant} tells whether the image has a dark-theme variant. */
final class BasicSourceIcon implements SourceIcon {

  static final BasicSourceIcon EXPRESSION = new BasicSourceIcon("expression_source", true, "Web service");
  static final BasicSourceIcon CONNECTED_SYSTEM = new BasicSourceIcon("salesforce_source", false, "Salesforce");

  private final String baseName;
  private final boolean darkVariant;
  private final String name;

  private BasicSourceIcon(String baseName, boolean darkVariant, String name) {
    this.baseName = baseName;
    this.darkVariant = darkVariant;
    this.name = name;
  }

  @Override
  public String getUri(boolean darkTheme) {
    return SourceIcon.iconUri(baseName, darkTheme && darkVariant);
  }

  @Override
  public String getCaption(Locale locale) {
    return name;
  }

  @Override
  public String getDisplayName(Locale locale) {
    return name;
  }
}
