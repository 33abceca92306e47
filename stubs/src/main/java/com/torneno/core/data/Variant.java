// Stand-in for the host platform's expression values: only what this project (and the start) calls.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** The value of type VARIANT: it holds a value of any type ({@link #getRuntimeValue()}). */
public final class Variant extends Value<Variant> implements Comparable<Variant> {

  private final Value<?> held;

  public Variant(Value<?> value) {
    super(Type.VARIANT, null);
    this.held = value == null ? Type.NULL.nullValue() : value;
  }

  /** The storage of a variant value is the variant itself. */
  @Override
  public Variant getValue() {
    return this;
  }

  @Override
  public boolean isNull() {
    return held.isNull();
  }

  /** The held value (through nested variants). */
  @Override
  public Value<?> getRuntimeValue() {
    return held.getRuntimeValue();
  }

  @Override
  public String toString() {
    return held.toString();
  }

  /** Orders variants by the values they hold (see {@link Value#compare}). */
  @Override
  public int compareTo(Variant other) {
    return Value.compare(this, other);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Variant && getRuntimeValue().equals(((Variant) o).getRuntimeValue());
  }

  @Override
  public int hashCode() {
    return getRuntimeValue().hashCode();
  }
}
