// Stand-in for the host platform: only what the project calls.
package com.torneno.security.acl;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/** Stores a {@link Role} as its numeric id (the {@code role_id} columns). */
@Converter(autoApply = true)
public class RoleConverter implements AttributeConverter<Role, Long> {
  @Override
  public Long convertToDatabaseColumn(Role role) {
    return role == null ? null : role.getId();
  }

  @Override
  public Role convertToEntityAttribute(Long id) {
    return id == null ? null : Role.getRoleById(id);
  }
}
