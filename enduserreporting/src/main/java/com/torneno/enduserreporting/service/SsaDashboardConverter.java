/*
 * Converts dashboards between SsaDashboardCfgDto and the shared library object entity, and exposes
 * a dashboard's config JSON as a dictionary. convertFromDto uses the base class's validation for
 * the common fields, then turns the DTO's related report ids into a set of Long ids on the entity.
 * convertFromEntity copies fields, audit data and child reference ids back into a new DTO.
 * addAdditionalValuesToDictionary adds the publish flag, the sharing flag and the permission level
 * from the security utilities, alongside the parsed config.
 */
package com.torneno.enduserreporting.service;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.enduserreporting.entities.SsaDashboardType;
import com.torneno.enduserreporting.entities.SsaLibraryObjectCfgImpl;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.rdbms.ImmutableDictionaryBuilder;
import com.torneno.streamingjson.JsonParseException;
import com.torneno.type.cdt.value.SsaDashboardCfgDto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SsaDashboardConverter extends AbstractSsaLibraryObjectConverter<SsaDashboardCfgDto> {

  private final SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils;
  private final FromJson19r3Function fromJsonFunction;

  public SsaDashboardConverter(FromJson19r3Function fromJsonFunction, SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
    this.fromJsonFunction = fromJsonFunction;
    this.ssaLibraryObjectSecurityUtils = ssaLibraryObjectSecurityUtils;
  }

  @Override
  public Class<SsaDashboardCfgDto> getDtoClass() {
    return SsaDashboardCfgDto.class;
  }

  @Override
  public SsaObjectType getSsaObjectType() {
    return SsaDashboardType.DASHBOARD_TYPE;
  }

  @Override
  public ImmutableDictionary getConfigJsonAsDictionary(SsaLibraryObjectCfg ssaLibraryObjectCfg, AppianScriptContext context) throws JsonParseException {
    // Type.MAP.castStorage gives the parsed config JSON as a dictionary, and throws if it does not
    // convert to one.
    return Type.MAP.castStorage(fromJsonFunction.convertFromJsonToValue(ssaLibraryObjectCfg.getConfigJson(), context), context);
  }

  @Override
  public void addAdditionalValuesToDictionary(SsaLibraryObjectCfg ssaLibraryObjectCfg, AppianScriptContext context, ImmutableDictionaryBuilder dictionaryBuilder) {
    // Each boolean is mapped to the Constants value and then wrapped as a typed BOOLEAN value.
    dictionaryBuilder.put("isPublished", Type.BOOLEAN.valueOf(ssaLibraryObjectCfg.getIsPublished() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
    dictionaryBuilder.put("isSharedWithPhq", Type.BOOLEAN.valueOf(ssaLibraryObjectCfg.getIsSharedWithPhq() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
    // The permission level comes from ssaLibraryObjectSecurityUtils and is stored as a STRING
    // value.
    dictionaryBuilder.put("permissionLevel", Type.STRING.valueOf(ssaLibraryObjectSecurityUtils.getUserPermissionLevelForBuilders(ssaLibraryObjectCfg)));
  }

  @Override
  public SsaLibraryObjectCfg convertFromDto(SsaDashboardCfgDto ssaDashboardCfgDto) {
    SsaLibraryObjectCfg ssaDashboard = new SsaLibraryObjectCfgImpl();
    // The object type is always DASHBOARD_TYPE, whatever the DTO holds. If validation fails, this
    // throws before any references are set.
    setCommonFieldsOnEntity(
            ssaDashboard,
            ssaDashboardCfgDto.getId(),
            ssaDashboardCfgDto.getUuid(),
            ssaDashboardCfgDto.getName(),
            ssaDashboardCfgDto.getDescription(),
            SsaDashboardType.DASHBOARD_TYPE,
            ssaDashboardCfgDto.isIsPublished(),
            ssaDashboardCfgDto.getConfigJson()
    );
    // The set removes duplicates across numeric types. For example, related ids [3, 3L, null, 7]
    // give {3, 7}, and null entries are skipped.
    Set<Long> idSet = new HashSet<>();
    for (Object id : ssaDashboardCfgDto.getRelatedReportIds()) {
      if (id != null) {
        idSet.add(getLongId(id));
      }
    }
    ssaDashboard.setSsaObjectReferencesByChildIds(idSet);
    return ssaDashboard;
  }

  @Override
  public SsaDashboardCfgDto convertFromEntity(SsaLibraryObjectCfg ssaLibraryObjectCfg) {
    SsaDashboardCfgDto ssaDashboardCfgDto = new SsaDashboardCfgDto();
    ssaDashboardCfgDto.setId(ssaLibraryObjectCfg.getId());
    ssaDashboardCfgDto.setUuid(ssaLibraryObjectCfg.getUuid());
    ssaDashboardCfgDto.setName(ssaLibraryObjectCfg.getName());
    ssaDashboardCfgDto.setDescription(ssaLibraryObjectCfg.getDescription());
    ssaDashboardCfgDto.setConfigJson(ssaLibraryObjectCfg.getConfigJson());
    ssaDashboardCfgDto.setCreatedBy(ssaLibraryObjectCfg.getCreatedByUsername());
    ssaDashboardCfgDto.setCreatedTs(ssaLibraryObjectCfg.getCreatedTs());
    ssaDashboardCfgDto.setUpdatedBy(ssaLibraryObjectCfg.getUpdatedByUsername());
    ssaDashboardCfgDto.setUpdatedTs(ssaLibraryObjectCfg.getLastUpdatedTs());
    // The list order follows the iteration order of whatever collection the entity returns.
    List<Long> ssaObjectReferenceIdsList = ssaLibraryObjectCfg.getSsaObjectReferenceChildIds().stream().toList();
    ssaDashboardCfgDto.setRelatedReportIds(ssaObjectReferenceIdsList);
    ssaDashboardCfgDto.setIsPublished(ssaLibraryObjectCfg.getIsPublished());
    return ssaDashboardCfgDto;
  }

  /**
   * Widens an Integer and returns a Long unchanged. Any other type, such as a String "5" or a
   * Short, throws IllegalArgumentException naming its class.
   */
  private static Long getLongId(Object refId) {
    if (refId instanceof Integer) {
      return (long) (int) refId;
    } else if (refId instanceof Long) {
      return (Long) refId;
    } else {
     throw new IllegalArgumentException("Unexpected element type in list: " + refId.getClass().getName());
    }
  }

}
