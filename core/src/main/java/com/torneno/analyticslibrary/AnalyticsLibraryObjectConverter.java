/*
 * Turns a list of analytics library objects into an array of ImmutableDictionary values.
 */
package com.torneno.analyticslibrary;

import com.torneno.core.data.ImmutableDictionary;

import java.util.List;

public interface AnalyticsLibraryObjectConverter {
  ImmutableDictionary[] convertToDictionaryArray(List<AnalyticsLibraryObject> analyticsLibraryObjects);
}
