// Stand-in for the host platform's expression function ids: only what this project (and the start) calls.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Objects;

/** The id of a function: a domain and a name (names compare case-insensitively, as the expression language does). */
public final class Id implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Domain domain;
  private final String name;

  public Id(Domain domain, String name) {
    this.domain = Objects.requireNonNull(domain, "domain");
    this.name = Objects.requireNonNull(name, "name");
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Id && domain == ((Id) o).domain && name.equalsIgnoreCase(((Id) o).name);
  }

  @Override
  public int hashCode() {
    return 31 * domain.hashCode() + name.toLowerCase(java.util.Locale.ROOT).hashCode();
  }

  /** "domain!name", e.g. "sys!getSsaReportByUuid". */
  @Override
  public String toString() {
    return domain.name().toLowerCase(java.util.Locale.ROOT) + "!" + name;
  }
}
