// Stand-in for the host platform: only what the project calls.
package com.torneno.tracing;

/** A span that is open until closed; closing records how long it was open. */
public interface CloseableSpan extends AutoCloseable {
  String getName();

  /** Nanoseconds since the span opened (until it closed, once closed). */
  long getDurationNanos();

  @Override
  void close();
}
