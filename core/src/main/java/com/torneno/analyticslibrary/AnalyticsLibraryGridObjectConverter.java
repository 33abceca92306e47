/*
 * Declares one conversion that turns a list of library object configurations into an array of
 * immutable dictionaries.
 */
package com.torneno.analyticslibrary;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;

import java.util.List;

public interface AnalyticsLibraryGridObjectConverter
{
    ImmutableDictionary[] convertToDictionaryArray(List<SsaLibraryObjectCfg> objectsList);
}
