/*
 * Records how long the dataset catalog's fetch and icon lookups take, as Prometheus histograms.
 * Seven static histograms are built once, when the class loads, through getFetchTimes, and all
 * share one namespace, one subsystem and one set of bucket bounds. Each log method takes a
 * duration in microseconds, turns it into seconds and observes it into one histogram.
 * logSourceIconProviderFetchTime picks among three histograms by the runtime type of the icon.
 * Because the histograms are static, every instance of this class writes into the same series.
 */
package com.torneno.enduserreporting.metrics;

import com.torneno.record.sources.icons.ConnectedSystemDatabaseIcon;
import com.torneno.record.sources.icons.RecordDatabaseSourceIcon;
import com.torneno.record.sources.icons.SourceIcon;

import io.prometheus.client.Histogram;

public class DatasetCatalogPrometheusMetrics {

  /**
   * Upper bucket bounds in seconds, from 1 ms to 5 s. For example, 250000 microseconds is observed
   * as 0.25 and falls in the 0.5 bucket, since buckets count values at or below their bound; the
   * client also adds a +Inf bucket.
   */
  private static final double[] TIME_BUCKETS = new double[]{.001, .01, .1, .5, 1, 5};
  private static final String APPIAN_NAMESPACE = "appian";
  private static final String EUR_DATASET_CATALOG_SUBSYSTEM = "eur_dataset_catalog";

  /**
   * Registered in the default registry when the class loads. Registering the same full name twice
   * in that registry fails, so each name passed to getFetchTimes must stay unique.
   */
  private static final Histogram recordTypeFetchTimes = getFetchTimes(
          "fetch_duration_seconds",
          "Time it takes to fetch the batch of record types for the Self Service Analytics Dataset Catalog"
  );

  private static final Histogram recordTypeCountFetchTimes = getFetchTimes(
          "record_type_count_seconds",
          "Time it takes to fetch the record type count for the Self Service Analytics Dataset Catalog"
  );

  private static final Histogram recordSourceMetadataFetchTimes = getFetchTimes(
          "filter_dropdown_fetch_duration_seconds",
          "Time it takes to fetch the record source metadata in the filter dropdowns for the Self Service Analytics Dataset Catalog"
  );

  private static final Histogram otherSourceIconProviderFetchTimes = getFetchTimes(
          "other_source_icon_provider_duration_seconds",
          "Time it takes to get the other source icons for the Self Service Analytics Dataset Catalog"
  );

  private static final Histogram recordDatabaseSourceIconProviderFetchTimes = getFetchTimes(
          "record_database_source_icon_provider_duration_seconds",
          "Time it takes to get the record database source icons for the Self Service Analytics Dataset Catalog"
  );

  private static final Histogram connectedSystemDatabaseIconProviderFetchTimes = getFetchTimes(
          "connected_system_database_source_icon_provider_duration_seconds",
          "Time it takes to get the connected system database source icons for the Self Service Analytics Dataset Catalog"
  );

  private static final Histogram recordSourceMetadataLoopTimes = getFetchTimes(
          "record_source_metadata_loop_duration_seconds",
          "Time it takes to loop through the record source metadata to update the filters for the Self Service Analytics Dataset Catalog"
  );

  /**
   * The exported name joins namespace, subsystem and name with underscores, for example
   * appian_eur_dataset_catalog_fetch_duration_seconds, and help becomes the metric's HELP text.
   */
  private static Histogram getFetchTimes(String serviceName, String description) {
    return Histogram.build()
            .namespace(APPIAN_NAMESPACE)
            .subsystem(EUR_DATASET_CATALOG_SUBSYSTEM)
            .buckets(TIME_BUCKETS)
            .name(serviceName)
            .help(description)
            .register();
  }

  /**
   * Dividing by the double 1e6 keeps the fraction: 1500 microseconds becomes 0.0015, where integer
   * division would give 0.
   */
  public void logRecordTypeFetchTime(long recordTypeFetchTimeMicros){
    // convert microseconds to seconds
    recordTypeFetchTimes.observe(recordTypeFetchTimeMicros / 1e6);
  }

  public void logRecordTypeCountFetchTime(long recordTypeCountFetchTimeMicros){
    // convert microseconds to seconds
    recordTypeCountFetchTimes.observe(recordTypeCountFetchTimeMicros / 1e6);
  }

  public void logRecordSourceMetadataFetchTime(long recordSourceMetadataTimeMicros){
    // convert microseconds to seconds
    recordSourceMetadataFetchTimes.observe(recordSourceMetadataTimeMicros / 1e6);
  }

  /**
   * The checks run in order and stop at the first match. A null icon fails both instanceof tests
   * and is counted in the other-icons histogram.
   */
  public void logSourceIconProviderFetchTime(long sourceIconProviderTimeMicros, SourceIcon sourceIcon){
    // convert microseconds to seconds
    if(sourceIcon instanceof ConnectedSystemDatabaseIcon){
      connectedSystemDatabaseIconProviderFetchTimes.observe(sourceIconProviderTimeMicros / 1e6);
    }
    else if(sourceIcon instanceof RecordDatabaseSourceIcon){
      recordDatabaseSourceIconProviderFetchTimes.observe(sourceIconProviderTimeMicros / 1e6);
    }
    else{
      otherSourceIconProviderFetchTimes.observe(sourceIconProviderTimeMicros / 1e6);
    }
  }

  /**
   * Same conversion as the other log methods; this histogram times the whole metadata loop rather
   * than a single fetch.
   */
  public void logRecordSourceMetadataLoopTime(long recordSourceMetadataLoopTimeMicros){
    // convert microseconds to seconds
    recordSourceMetadataLoopTimes.observe(recordSourceMetadataLoopTimeMicros / 1e6);
  }

}
