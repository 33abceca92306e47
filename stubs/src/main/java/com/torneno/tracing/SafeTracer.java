// Stand-in for the host platform: only what the project calls.
package com.torneno.tracing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Creates spans that only measure: each logs its name and duration at debug level when closed. */
public class SafeTracer {
  private static final Logger LOG = LoggerFactory.getLogger(SafeTracer.class);

  public CloseableSpan createDebugCloseableSpan(String name) {
    return new MeasuringSpan(name);
  }

  private static final class MeasuringSpan implements CloseableSpan {
    private final String name;
    private final long start = System.nanoTime();
    private long end = -1;

    private MeasuringSpan(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public long getDurationNanos() {
      return (end < 0 ? System.nanoTime() : end) - start;
    }

    @Override
    public void close() {
      if (end < 0) {
        end = System.nanoTime();
        if (LOG.isDebugEnabled()) {
          LOG.debug("span {} took {} us", name, getDurationNanos() / 1000);
        }
      }
    }
  }
}
