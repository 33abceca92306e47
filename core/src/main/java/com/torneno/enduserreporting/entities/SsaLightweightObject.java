package com.torneno.enduserreporting.entities;

import com.torneno.security.audit.AuditInfo;

import java.sql.Timestamp;

/**
 * <p>
 *     Represents a lightweight SSA object, i.e. one without the
 *     configuration data that SsaObject carries.
 * </p>
 *
 */
public interface SsaLightweightObject
{
    Long getId();

    void setId(Long id);

    String getUuid();

    void setUuid(String uuid);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    AuditInfo getAuditInfo();

    void setAuditInfo(AuditInfo auditInfo);

    /**
     * Creator and last-update values have no setters in this interface; setAuditInfo is the only
     * write path it offers.
     */
    String getCreatedByUsername();

    Timestamp getCreatedTs();

    String getUpdatedByUsername();

    Timestamp getLastUpdatedTs();
}
