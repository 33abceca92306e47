/*
 * Builds the SsaReportCfgDto form of a report configuration, either from values set one at a time
 * or by copying a stored SsaReportCfg. The copying factory flattens the entity's AuditInfo into
 * created and updated user and timestamp fields. It also renders the type as text and maps the
 * component back to the DTO's enum. The ExtendedTypeService given to either factory is held in the
 * builder and passed to the DTO constructor in build().
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsSupportedComponentType;
import com.torneno.security.audit.AuditInfo;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.cdt.SsaReportCfgDto;

import java.sql.Timestamp;

public class SsaReportCfgDtoBuilder {
    private Long id;
    private String uuid;
    private String name;
    private String description;
    private String type;
    private String recordTypeUuid;
    private SelfServiceAnalyticsSupportedComponentType selectedComponent;
    private String configJson;
    /**
     * Boxed Boolean, unlike the primitive in SsaReportCfgBuilder, so a value never set reaches the
     * DTO as null rather than false.
     */
    private Boolean isPublished;
    private String createdBy;
    private Timestamp createdTs;
    private String updatedBy;
    private Timestamp updatedTs;
    /**
     * Set only through the private constructor, so the two static builder() methods are the only
     * entry points and every built DTO receives this service.
     */
    private ExtendedTypeService typeService;

    private SsaReportCfgDtoBuilder(ExtendedTypeService typeService) {
        this.typeService = typeService;
    }

    public static SsaReportCfgDtoBuilder builder(ExtendedTypeService typeService){
        return new SsaReportCfgDtoBuilder(typeService);
    }

    /**
     * Precondition: the entity's audit info, type and selected component must all be non-null,
     * because each is dereferenced during the copy and none is checked first.
     */
    public static SsaReportCfgDtoBuilder builder(ExtendedTypeService typeService, SsaReportCfg ssaReportCfg) {
        SsaReportCfgDtoBuilder builder = new SsaReportCfgDtoBuilder(typeService);

        AuditInfo auditInfo = ssaReportCfg.getAuditInfo();

        // The type is stored as its toString() text, and the component is found through
        // fromValue() using getComponentName(), the reverse of SsaReportCfgBuilder's match by
        // constant name.
        return builder.id(ssaReportCfg.getId())
            .uuid(ssaReportCfg.getUuid())
            .name(ssaReportCfg.getName())
            .description(ssaReportCfg.getDescription())
            .type(ssaReportCfg.getType().toString())
            .recordTypeUuid(ssaReportCfg.getRecordTypeUuid())
            .selectedComponent(SelfServiceAnalyticsSupportedComponentType.fromValue(ssaReportCfg.getSelectedComponent().getComponentName()))
            .configJson(ssaReportCfg.getConfigJson())
            .isPublished(ssaReportCfg.getIsPublished())
            .createdBy(auditInfo.getCreatedByUsername())
            .createdTs(auditInfo.getCreatedTs())
            .updatedBy(auditInfo.getUpdatedByUsername())
            .updatedTs(auditInfo.getUpdatedTs());
    }


    public SsaReportCfgDtoBuilder id(Long id) {
        this.id = id;
        return this;
    }

    public SsaReportCfgDtoBuilder uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public SsaReportCfgDtoBuilder name(String name) {
        this.name = name;
        return this;
    }

    public SsaReportCfgDtoBuilder description(String description) {
        this.description = description;
        return this;
    }

    public SsaReportCfgDtoBuilder type(String type) {
        this.type = type;
        return this;
    }

    public SsaReportCfgDtoBuilder recordTypeUuid(String recordTypeUuid) {
        this.recordTypeUuid = recordTypeUuid;
        return this;
    }

    public SsaReportCfgDtoBuilder selectedComponent(SelfServiceAnalyticsSupportedComponentType selectedComponent) {
        this.selectedComponent = selectedComponent;
        return this;
    }

    public SsaReportCfgDtoBuilder isPublished(Boolean isPublished) {
        this.isPublished = isPublished;
        return this;
    }

    public SsaReportCfgDtoBuilder configJson(String configJson) {
        this.configJson = configJson;
        return this;
    }

    public SsaReportCfgDtoBuilder createdBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    public SsaReportCfgDtoBuilder createdTs(Timestamp createdTs) {
        this.createdTs = createdTs;
        return this;
    }

    public SsaReportCfgDtoBuilder updatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
        return this;
    }

    public SsaReportCfgDtoBuilder updatedTs(Timestamp updatedTs) {
        this.updatedTs = updatedTs;
        return this;
    }

    /**
     * Copies every field into a new DTO whether set or not, so any field the caller skipped
     * arrives as null.
     */
    public SsaReportCfgDto build() {
        SsaReportCfgDto ssaReportCfgDto = new SsaReportCfgDto(typeService);

        ssaReportCfgDto.setId(id);
        ssaReportCfgDto.setUuid(uuid);
        ssaReportCfgDto.setName(name);
        ssaReportCfgDto.setDescription(description);
        ssaReportCfgDto.setType(type);
        ssaReportCfgDto.setRecordTypeUuid(recordTypeUuid);
        ssaReportCfgDto.setSelectedComponent(selectedComponent);
        ssaReportCfgDto.setConfigJson(configJson);
        ssaReportCfgDto.setIsPublished(isPublished);
        ssaReportCfgDto.setCreatedBy(createdBy);
        ssaReportCfgDto.setCreatedTs(createdTs);
        ssaReportCfgDto.setUpdatedBy(updatedBy);
        ssaReportCfgDto.setUpdatedTs(updatedTs);

        return ssaReportCfgDto;
    }
}
