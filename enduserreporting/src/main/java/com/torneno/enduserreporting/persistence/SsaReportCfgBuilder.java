/*
 * Turns a report configuration DTO, or values set one at a time, into a new SsaReportCfgImpl
 * entity. The DTO factory uses the id/uuid pair to tell an update from a create and rejects
 * missing required fields. It maps the DTO's component constant onto SsaSupportedComponentType and
 * returns a builder whose build() copies each field into the entity. Audit info never comes from
 * the DTO, so a caller that wants it on the entity must call auditInfo() before build().
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsSupportedComponentType;
import com.torneno.enduserreporting.entities.SsaReportCfgImpl;
import com.torneno.security.audit.AuditInfo;
import com.torneno.type.cdt.SsaReportCfgDto;

public class SsaReportCfgBuilder {
    private Long id;
    private String uuid;
    private String name;
    private String description;
    private String recordTypeUuid;
    private SsaSupportedComponentType selectedComponent;
    private boolean isPublished;
    private String configJson;
    /**
     * Stays null unless auditInfo() is called; build() then skips the setter, so the new entity
     * keeps the audit info it was created with.
     */
    private AuditInfo auditInfo;

    public static SsaReportCfgBuilder builder(){
        return new SsaReportCfgBuilder();
    }

    /**
     * Validates the DTO and fills every field except auditInfo, throwing FunctionException rather
     * than returning a partly filled builder.
     */
    public static SsaReportCfgBuilder builder(SsaReportCfgDto ssaReportCfgDto) {
        SsaReportCfgBuilder builder = new SsaReportCfgBuilder();

        Long reportId = ssaReportCfgDto.getId();
        String reportUuid = ssaReportCfgDto.getUuid();
        boolean reportIdValueIsNull =  reportId == null;
        boolean reportUuidValueIsEmpty = reportUuid.isEmpty();

        // Both present means an update, so id and uuid are carried over. Both absent (null id,
        // empty uuid) means a create, and both stay null on the entity.
        if(!reportIdValueIsNull && !reportUuidValueIsEmpty) {
            builder.id(reportId).uuid(reportUuid);
        } else if(reportIdValueIsNull ^ reportUuidValueIsEmpty) {
            throw new FunctionException(
                "Only one of the following parameters was not null/empty: id, uuid." +
                " Either both should be provided for an update case, or neither should be provided for a create case.");
        }

        String reportName = ssaReportCfgDto.getName();
        String recordTypeUuid = ssaReportCfgDto.getRecordTypeUuid();
        SelfServiceAnalyticsSupportedComponentType selectedComponentCdt = ssaReportCfgDto.getSelectedComponent();
        String configJson = ssaReportCfgDto.getConfigJson();

        // Passes only when name, recordTypeUuid and configJson are non-empty and selectedComponent
        // is non-null; description and isPublished are copied without any check.
        if(!(reportName.isEmpty() || recordTypeUuid.isEmpty()) && !(null == selectedComponentCdt || configJson.isEmpty())) {

            // Matched by the enum constant's name(), so both enums must share constant names;
            // SsaReportCfgDtoBuilder maps back through getComponentName() instead.
            SsaSupportedComponentType selectedComponent = SsaSupportedComponentType.getComponentTypeByName(selectedComponentCdt.name());

            return builder.name(reportName)
                .description(ssaReportCfgDto.getDescription())
                .recordTypeUuid(recordTypeUuid)
                .selectedComponent(selectedComponent)
                .isPublished(ssaReportCfgDto.isIsPublished())
                .configJson(configJson);
        } else {
            throw new FunctionException("An expected key in the input map was not found. The following inputs are required: name, recordTypeUuid, selectedComponent, configJsonValue");
        }
    }

    public SsaReportCfgBuilder id(Long id) {
        this.id = id;
        return this;
    }

    public SsaReportCfgBuilder uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public SsaReportCfgBuilder name(String name) {
        this.name = name;
        return this;
    }

    public SsaReportCfgBuilder description(String description) {
        this.description = description;
        return this;
    }

    public SsaReportCfgBuilder recordTypeUuid(String recordTypeUuid) {
        this.recordTypeUuid = recordTypeUuid;
        return this;
    }

    public SsaReportCfgBuilder selectedComponent(SsaSupportedComponentType selectedComponent) {
        this.selectedComponent = selectedComponent;
        return this;
    }

    public SsaReportCfgBuilder isPublished(boolean isPublished) {
        this.isPublished = isPublished;
        return this;
    }

    public SsaReportCfgBuilder configJson(String configJson) {
        this.configJson = configJson;
        return this;
    }

    public SsaReportCfgBuilder auditInfo(AuditInfo auditInfo) {
        this.auditInfo = auditInfo;
        return this;
    }

    /**
     * Each call makes a fresh entity from the current field values, so one builder can yield
     * several independent entities.
     */
    public SsaReportCfg build() {
        SsaReportCfg ssaReportCfg = new SsaReportCfgImpl();

        ssaReportCfg.setId(id);
        ssaReportCfg.setUuid(uuid);
        ssaReportCfg.setName(name);
        ssaReportCfg.setDescription(description);
        ssaReportCfg.setRecordTypeUuid(recordTypeUuid);
        ssaReportCfg.setSelectedComponent(selectedComponent);
        ssaReportCfg.setIsPublished(isPublished);
        ssaReportCfg.setConfigJson(configJson);
        if(auditInfo != null) {
            ssaReportCfg.setAuditInfo(auditInfo);
        }

        return ssaReportCfg;
    }
}
