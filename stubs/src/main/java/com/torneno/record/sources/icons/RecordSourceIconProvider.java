// Stand-in for the host platform's per-source-type icon provider, written from the project's callers.
package com.torneno.record.sources.icons;

/** Gives the icon of a source of one source type. */
public interface RecordSourceIconProvider {

  /**
   * The icon of the source with this uuid. A uuid that cannot be read gives the {@link UnavailableSourceIcon}
   * when {@code unavailableIfUnreadable} is true, and IllegalArgumentException otherwise.
   */
  SourceIcon get(String sourceUuid, boolean unavailableIfUnreadable);
}
