// Stand-in for the host platform's type system: the record, CDT and enumeration types this project names.
package com.torneno.core.expr.portable;

import java.util.Arrays;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsDashboardItemType;
import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsSupportedComponentType;

/**
 * Defines the platform's record, CDT and enumeration types (called once, when {@link Type} is loaded).
 * The qualified names are those the Java classes declare as QNAME (all in {@link Type#NAMESPACE}).
 */
final class HostTypes {

  private HostTypes() {
  }

  private static QName qn(String localPart) {
    return new QName(Type.NAMESPACE, localPart);
  }

  private static <E extends Enum<E>> Type<String> enumeration(QName qname, E[] constants) {
    return Type.defineEnumerationType(qname, Arrays.stream(constants).map(Enum::name).toArray(String[]::new));
  }

  static void registerAll() {
    // Paging (suiteapi.common.paging)
    Type<?> sortInfo = Type.defineRecordType(qn("SortInfo"), "field", Type.STRING, "ascending", Type.BOOLEAN);
    Type.defineRecordType(qn("PagingInfo"), "startIndex", Type.INTEGER, "batchSize", Type.INTEGER,
        "sort", sortInfo.getListType());
    Type.defineRecordType(qn("DataSubset"), "startIndex", Type.INTEGER, "batchSize", Type.INTEGER,
        "sort", sortInfo.getListType(), "totalCount", Type.INTEGER, "data", Type.LIST_OF_VARIANT,
        "identifiers", Type.LIST_OF_VARIANT);

    // Enumerations (core.expr.portable.cdt)
    Type<String> componentType = enumeration(SelfServiceAnalyticsSupportedComponentType.QNAME,
        SelfServiceAnalyticsSupportedComponentType.values());
    enumeration(SelfServiceAnalyticsDashboardItemType.QNAME, SelfServiceAnalyticsDashboardItemType.values());
    Type<String> timePeriod = enumeration(ProcessMiningFilterGroupAnalysisTimePeriod.QNAME,
        ProcessMiningFilterGroupAnalysisTimePeriod.values());

    // Role maps
    Type<?> roleMapEntry = Type.defineRecordType(qn("RoleMapEntry"), "roleName", Type.STRING,
        "userOrGroup", Type.VARIANT, "inherited", Type.BOOLEAN);
    Type.defineRecordType(qn("RoleMapDefinition"), "entries", roleMapEntry.getListType(),
        "inherit", Type.BOOLEAN, "defaultForAllUsers", Type.STRING);

    // Records
    Type.defineRecordType(qn("DesignerDtoRecordRelationshipCfg"), "uuid", Type.STRING,
        "relationshipName", Type.STRING, "targetRecordTypeUuid", Type.STRING);

    // Process mining
    Type<?> customKpi = Type.defineRecordType(qn("ProcessMiningCustomKpiDto"), "id", Type.INTEGER,
        "uuid", Type.STRING, "name", Type.STRING, "description", Type.STRING);
    Type<?> scope = Type.defineRecordType(qn("ProcessMiningScopeDto"), "id", Type.INTEGER,
        "uuid", Type.STRING, "name", Type.STRING, "miningProcessId", Type.INTEGER);
    Type<?> miningKpi = Type.defineRecordType(qn("SsaMiningKpiDto"), "id", Type.INTEGER, "uuid", Type.STRING,
        "name", Type.STRING, "description", Type.STRING, "miningKpi", customKpi, "miningScope", scope,
        "timePeriod", timePeriod, "showThreshold", Type.BOOLEAN, "createdBy", Type.STRING,
        "createdTs", Type.TIMESTAMP, "updatedBy", Type.STRING, "updatedTs", Type.TIMESTAMP);

    // Library objects
    Type.defineRecordType(qn("SsaReportCfgDto"), "id", Type.INTEGER, "uuid", Type.STRING, "name", Type.STRING,
        "description", Type.STRING, "recordTypeUuid", Type.STRING, "selectedComponent", componentType,
        "configJson", Type.STRING, "isPublished", Type.BOOLEAN, "createdBy", Type.STRING,
        "createdTs", Type.TIMESTAMP, "updatedBy", Type.STRING, "updatedTs", Type.TIMESTAMP);
    Type.defineRecordType(qn("SsaDashboardCfgDto"), "id", Type.INTEGER, "uuid", Type.STRING, "name", Type.STRING,
        "description", Type.STRING, "configJson", Type.STRING, "isPublished", Type.BOOLEAN,
        "relatedReportIds", Type.LIST_OF_INTEGER, "dashboardItemDecorators", miningKpi.getListType(),
        "createdBy", Type.STRING, "createdTs", Type.TIMESTAMP, "updatedBy", Type.STRING,
        "updatedTs", Type.TIMESTAMP);
  }
}
