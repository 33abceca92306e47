// Stand-in for the host platform's record source name provider (the project implements it), written from the project's callers.
package com.torneno.record.sources.icons;

import java.util.List;

/** Names record sources for the catalog and reads the catalog's source-name filters. */
public interface RecordSourceNameProvider {

  /** The name shown for the source that {@code sourceIcon} stands for. */
  String getSourceNameForIcon(SourceIcon sourceIcon);

  /** Source-name filter values ("uuid1; uuid2", one string per chosen name) as single source uuids. */
  List<String> parseSourceNameFilters(String[] sourceNameFilters);
}
