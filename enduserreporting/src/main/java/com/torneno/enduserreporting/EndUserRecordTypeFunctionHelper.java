package com.torneno.enduserreporting;

import com.torneno.record.sources.icons.ConnectedSystemDatabaseIcon;
import com.torneno.record.sources.icons.RecordDatabaseSourceIcon;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class EndUserRecordTypeFunctionHelper implements RecordSourceNameProvider {
  
  private static final String JDBC_DELIMITER = "/";
  /**
   * Splits on a semicolon and absorbs the spaces around it, so "a ; b;c" gives "a", "b", "c".
   */
  private static final String SOURCE_UUID_DELIMITER = "\\s*;\\s*";
  
  private final ServiceContextProvider serviceContextProvider;
  
  public EndUserRecordTypeFunctionHelper(ServiceContextProvider serviceContextProvider) {
    this.serviceContextProvider = serviceContextProvider;
  }
  

  /**
   * RDBMS tables without a connected-system icon take their name from the source key their icon
   * carries; every other case uses the icon's localized display name.
   */
  @Override
  public String getSourceNameForIcon(SourceIcon sourceIcon) {
    Locale locale = serviceContextProvider.get().getLocale();
    
    if (sourceIcon instanceof RecordDatabaseSourceIcon && !(sourceIcon instanceof ConnectedSystemDatabaseIcon)) {
      return getDatasourceName(((RecordDatabaseSourceIcon) sourceIcon).getSourceSystemKey());
    }
    return sourceIcon.getDisplayName(locale);
  }

  /**
   * For example, "x/y/z" gives "y" and "/y" gives "y". "abc" and "abc/" have one segment after the
   * split and come back whole.
   */
  private static String getDatasourceName(String dataSourceUuid) {
    String[] splitDatasource = dataSourceUuid.split(JDBC_DELIMITER);
    // Use the second segment of the key when it has one, otherwise the whole key
    if (splitDatasource.length > 1) {
      return splitDatasource[1];
    }
    return dataSourceUuid;
  }
  
  /**
   * Expects source name filter to be in format uuid1; uuid2; uuid3 .
   * @return list of individual uuids
   */
  @Override
  public List<String> parseSourceNameFilters(String[] sourceNameFilterStrings) {
    List<String> sourceNameFilter = new ArrayList<>();
    
    for (String sourceNameFilterString : sourceNameFilterStrings) {
      // Trimming first keeps the outer spaces off the first and last uuid. An empty string still
      // adds one empty entry.
      String[] sourceUuids = sourceNameFilterString.trim().split(SOURCE_UUID_DELIMITER);
      Collections.addAll(sourceNameFilter, sourceUuids);
    }
    return sourceNameFilter;
  }
  
}
