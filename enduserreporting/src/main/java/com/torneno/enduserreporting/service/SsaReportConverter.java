/*
 * Converts report configurations between the report DTO and the persisted library-object entity,
 * and turns a report's stored config JSON into a dictionary for expression callers. The JSON is
 * parsed into a map. For the keys in CONFIG_MAP_FIELDS_WITH_QUERY_INFOS, each value is a list of
 * maps, and any "fieldQueryInfo" string inside those maps is replaced by a record field reference
 * and an isFieldVisible flag computed for the logged-in user. All other keys pass through
 * untouched. addAdditionalValuesToDictionary then adds entity-level values such as record type,
 * component, publish and sharing flags, and the caller's permission level.
 */
package com.torneno.enduserreporting.service;

import com.torneno.config.xsd.TypeQNameUtil;
import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsSupportedComponentType;
import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.enduserreporting.entities.SsaLibraryObjectCfgImpl;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.entities.SsaReportType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaSupportedComponentType;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.rdbms.ImmutableDictionaryBuilder;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityService;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.streamingjson.JsonParseException;
import com.torneno.type.cdt.value.SsaReportCfgDto;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Serves the SsaReportCfgDto type through the base converter; getDtoClass and getSsaObjectType
 * tell callers which DTO class and object type this converter handles.
 */
public class SsaReportConverter extends AbstractSsaLibraryObjectConverter<SsaReportCfgDto> {
  private static final Logger LOG = Logger.getLogger(SsaReportConverter.class);

  private final SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils;

  private final PortableRecordFieldDataSupplier recordFieldDataSupplier;
  private final FromJson19r3Function fromJsonFunction;
  private final FieldSecurityServiceFactory fieldSecurityServiceFactory;

  /**
   * Top-level config keys whose values are treated as lists of maps that may hold a fieldQueryInfo
   * entry. The value of any listed key is cast to a list of maps; keys not listed are copied as
   * they are.
   */
  private static final List<String> CONFIG_MAP_FIELDS_WITH_QUERY_INFOS = Arrays.asList("columns", "dataFilters", "sorts", "linksConfig", "userFiltersConfig");

  public SsaReportConverter(PortableRecordFieldDataSupplier recordFieldDataSupplier, FromJson19r3Function fromJsonFunction, FieldSecurityServiceFactory fieldSecurityServiceFactory, SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
    this.recordFieldDataSupplier = recordFieldDataSupplier;
    this.fromJsonFunction = fromJsonFunction;
    this.fieldSecurityServiceFactory = fieldSecurityServiceFactory;
    this.ssaLibraryObjectSecurityUtils = ssaLibraryObjectSecurityUtils;
  }

  public Class<SsaReportCfgDto> getDtoClass() {
    return SsaReportCfgDto.class;
  }

  public SsaObjectType getSsaObjectType() {
    return SsaReportType.REPORT_TYPE;
  }

  @Override
  public ImmutableDictionary getConfigJsonAsDictionary(SsaLibraryObjectCfg ssaLibraryObjectCfg, AppianScriptContext context) throws JsonParseException {
      // Passes the entity's record type uuid along so that every field reference in the config
      // resolves against that record type.
      return convertConfigJsonToConfigDictionary(ssaLibraryObjectCfg.getConfigJson(), ssaLibraryObjectCfg.getRecordTypeUuid(), context);
  }

  @Override
  public void addAdditionalValuesToDictionary(SsaLibraryObjectCfg ssaLibraryObjectCfg, AppianScriptContext context, ImmutableDictionaryBuilder dictionaryBuilder) {
    dictionaryBuilder.put("recordTypeUuid", Type.STRING.valueOf(ssaLibraryObjectCfg.getRecordTypeUuid()));
    // The stored component name is wrapped as a value of the supported-component CDT type, looked
    // up by that class's qualified name.
    dictionaryBuilder.put("selectedComponent", Type.getType(TypeQNameUtil.getQName(SelfServiceAnalyticsSupportedComponentType.class)).valueOf(ssaLibraryObjectCfg.getSelectedComponentName()));
    // Entity flags are mapped to the platform's boolean constants before being wrapped as BOOLEAN
    // values; the sharing flag on the next line is handled the same way.
    dictionaryBuilder.put("isPublished", Type.BOOLEAN.valueOf(ssaLibraryObjectCfg.getIsPublished() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
    dictionaryBuilder.put("isSharedWithPhq", Type.BOOLEAN.valueOf(ssaLibraryObjectCfg.getIsSharedWithPhq() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
    // The permission level is computed for the current user, so the same entity can yield
    // different dictionaries for different callers.
    dictionaryBuilder.put("permissionLevel", Type.STRING.valueOf(ssaLibraryObjectSecurityUtils.getUserPermissionLevelForBuilders(ssaLibraryObjectCfg)));
  }

  @Override
  public SsaLibraryObjectCfg convertFromDto(SsaReportCfgDto ssaReportCfgDto) {
    SsaLibraryObjectCfg ssaLibraryObjectCfg = new SsaLibraryObjectCfgImpl();
    // Common fields go through the base helper, and the object type is always REPORT_TYPE whatever
    // the DTO holds.
    setCommonFieldsOnEntity(
        ssaLibraryObjectCfg,
        ssaReportCfgDto.getId(),
        ssaReportCfgDto.getUuid(),
        ssaReportCfgDto.getName(),
        ssaReportCfgDto.getDescription(),
        SsaReportType.REPORT_TYPE,
        ssaReportCfgDto.isIsPublished(),
        ssaReportCfgDto.getConfigJson());

    String recordTypeUuid = ssaReportCfgDto.getRecordTypeUuid();
    SelfServiceAnalyticsSupportedComponentType selectedComponentCdt = ssaReportCfgDto.getSelectedComponent();

    // An empty record type uuid or a missing component rejects the DTO before any report-specific
    // field is set on the new entity.
    if (recordTypeUuid.isEmpty() || null == selectedComponentCdt) {
      throw new FunctionException("An expected key in the input map was not found. The following inputs are required: recordTypeUuid, selectedComponent");
    }

    // Maps the CDT enum to the persistence component type by constant name, so both enums must use
    // matching names.
    SsaSupportedComponentType selectedComponent = SsaSupportedComponentType.getComponentTypeByName(selectedComponentCdt.name());
    ssaLibraryObjectCfg.setRecordTypeUuid(recordTypeUuid);
    ssaLibraryObjectCfg.setSelectedComponent(selectedComponent);

    return ssaLibraryObjectCfg;
  }

  @Override
  public SsaReportCfgDto convertFromEntity(SsaLibraryObjectCfg ssaLibraryObjectCfg) {
    SsaReportCfgDto ssaReportCfgDto = new SsaReportCfgDto();
    ssaReportCfgDto.setId(ssaLibraryObjectCfg.getId());
    ssaReportCfgDto.setUuid(ssaLibraryObjectCfg.getUuid());
    ssaReportCfgDto.setName(ssaLibraryObjectCfg.getName());
    ssaReportCfgDto.setDescription(ssaLibraryObjectCfg.getDescription());
    ssaReportCfgDto.setRecordTypeUuid(ssaLibraryObjectCfg.getRecordTypeUuid());
    // This is the reverse of the mapping in convertFromDto: the stored component name is turned
    // back into the CDT enum via fromValue.
    ssaReportCfgDto.setSelectedComponent(SelfServiceAnalyticsSupportedComponentType.fromValue(ssaLibraryObjectCfg.getSelectedComponentName()));
    ssaReportCfgDto.setConfigJson(ssaLibraryObjectCfg.getConfigJson());
    ssaReportCfgDto.setIsPublished(ssaLibraryObjectCfg.getIsPublished());
    // Audit fields come from the entity's usernames and timestamps; convertFromDto never sets
    // these, so they do not round-trip from a DTO.
    ssaReportCfgDto.setCreatedBy(ssaLibraryObjectCfg.getCreatedByUsername());
    ssaReportCfgDto.setCreatedTs(ssaLibraryObjectCfg.getCreatedTs());
    ssaReportCfgDto.setUpdatedBy(ssaLibraryObjectCfg.getUpdatedByUsername());
    ssaReportCfgDto.setUpdatedTs(ssaLibraryObjectCfg.getLastUpdatedTs());

    return ssaReportCfgDto;
  }

  protected ImmutableDictionary convertConfigJsonToConfigDictionary(String configJson, String recordTypeUuid, AppianScriptContext context) throws JsonParseException {
    // Parses the JSON text to a value and casts it to a map; the top-level JSON is therefore
    // expected to be an object.
    ImmutableDictionary oldConfigDictionary = Type.MAP.castStorage(fromJsonFunction.convertFromJsonToValue(configJson, context), context);
    ImmutableDictionaryBuilder dictionaryBuilder = ImmutableDictionaryBuilder.builder();

    // Builds a new dictionary key by key and leaves the parsed dictionary unmodified.
    for (String key : oldConfigDictionary.getKeys()) {
      if (CONFIG_MAP_FIELDS_WITH_QUERY_INFOS.contains(key)) {
        // For example, {"columns":[{"fieldQueryInfo":"q","label":"A"}],"name":"R"} becomes a
        // columns list whose single map holds recordFieldReference, isFieldVisible and label,
        // while name is copied unchanged.
        ImmutableDictionary[] listOfDictionariesWithQueryInfos = Type.LIST_OF_MAP.castStorage(oldConfigDictionary.get(key), context);
        ImmutableDictionary[] listOfDictionariesWithRecordFields = convertDictionariesToHaveRecordFieldRefsAndIsFieldVisible(listOfDictionariesWithQueryInfos, recordTypeUuid, context);
        dictionaryBuilder.put(key, Type.LIST_OF_MAP.valueOf(listOfDictionariesWithRecordFields));
      } else {
        dictionaryBuilder.put(key, oldConfigDictionary.get(key));
      }
    }

    return dictionaryBuilder.build();
  }

  private ImmutableDictionary[] convertDictionariesToHaveRecordFieldRefsAndIsFieldVisible(ImmutableDictionary[] oldDictionaryList, String recordTypeUuid, AppianScriptContext context) {
    // The output has the same length and order as the input, so an empty list yields an empty
    // array.
    ImmutableDictionary[] newDictionaryList = new ImmutableDictionary[oldDictionaryList.length];

    for (int i = 0; i < oldDictionaryList.length; i++) {
      ImmutableDictionary oldDictionary = oldDictionaryList[i];
      ImmutableDictionary newDictionary = convertDictionaryToHaveRecordFieldRefsAndIsFieldVisible(oldDictionary, recordTypeUuid, context);
      newDictionaryList[i] = newDictionary;
    }

    return newDictionaryList;
  }

  protected ImmutableDictionary convertDictionaryToHaveRecordFieldRefsAndIsFieldVisible(ImmutableDictionary oldDictionary, String recordTypeUuid, AppianScriptContext context) {
    ImmutableDictionaryBuilder dictionaryBuilder = ImmutableDictionaryBuilder.builder();

    for (String key : oldDictionary.getKeys()) {
      // Only the fieldQueryInfo key is replaced. It is dropped and two keys take its place, so a
      // map without it is copied with no isFieldVisible added.
      if (("fieldQueryInfo").equals(key)) {
        String queryInfo = Type.STRING.castStorage(oldDictionary.get(key), context);
        // Both helpers receive the same raw query info string and write into the same builder.
        addFieldReference(recordTypeUuid, queryInfo, dictionaryBuilder);
        addIsFieldVisible(recordTypeUuid, queryInfo, dictionaryBuilder);
      } else {
        dictionaryBuilder.put(key, oldDictionary.get(key));
      }
    }

    return dictionaryBuilder.build();
  }

  private void addIsFieldVisible(String recordTypeUuid, String queryInfo, ImmutableDictionaryBuilder dictionaryBuilder) {
    boolean fieldVisibleForLoggedInUser;

    try {
      // Visibility is checked against the current user's field security for the given record type
      // and query info.
      FieldSecurityService fieldSecurityService = fieldSecurityServiceFactory.getWithPrecedentQtcfValidation(false);
      fieldVisibleForLoggedInUser = fieldSecurityService.isFieldVisibleForLoggedInUser(recordTypeUuid, queryInfo);
    } catch (InsufficientPrivilegesException e) {
      LOG.debug(String.format("Insufficient privileges to the record type definition [uuid=%s] while calculating record field security", recordTypeUuid));
      fieldVisibleForLoggedInUser = false;
    } catch (ObjectNotFoundException e) {
      LOG.debug(String.format("Failed to find the record type definition [uuid=%s] while calculating record field security", recordTypeUuid));
      fieldVisibleForLoggedInUser = true;
    }

    dictionaryBuilder.put("isFieldVisible", Type.BOOLEAN.valueOf(fieldVisibleForLoggedInUser ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
  }

  private void addFieldReference(String recordTypeUuid, String queryInfo, ImmutableDictionaryBuilder dictionaryBuilder) {
    // Parses the query info into the field's uuid and the relationship path leading to it.
    RecordPropertyQueryInfo queryInfoObject = new RecordPropertyQueryInfo(queryInfo);
    String fieldUuid = queryInfoObject.getRecordPropertyUuid();
    List<String> relationshipPath = queryInfoObject.getRelationshipPathToProperty();
    // A field that sits directly on the record type has an empty path, which is passed as null
    // rather than as an empty list.
    RecordField recordField = new RecordField(fieldUuid, recordTypeUuid, recordFieldDataSupplier, relationshipPath.isEmpty() ? null : relationshipPath);
    dictionaryBuilder.put("recordFieldReference", Type.RECORD_FIELD.valueOf(recordField));
  }
}
