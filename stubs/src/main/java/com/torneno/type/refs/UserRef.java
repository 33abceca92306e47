// Stand-in for the host platform's user references: only what this project (and the stand-ins) call.
package com.torneno.type.refs;

/** A reference to a user: table id, uuid and username (any may be unknown, i.e. null). */
public interface UserRef {

  Long getId();

  String getUuid();

  String getUsername();
}
