/*
 * Maps between SSA entities and their generated CDT forms, and renders an entity as a
 * SAIL-friendly map value. Each implementation names its entity class, DTO class and object type.
 * The default can-convert checks test against those classes, so a caller can pick a matching
 * converter before the typed conversion call. The map builder writes the common fields, then calls
 * the two per-type hooks in a fixed order.
 */
package com.torneno.enduserreporting.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.enduserreporting.entities.SsaObject;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.rdbms.ImmutableDictionaryBuilder;
import com.torneno.security.audit.AuditInfo;
import com.torneno.streamingjson.JsonParseException;
import com.torneno.type.cdt.value.GeneratedCdt;

public interface SsaObjectConverter<T extends SsaObject, K extends GeneratedCdt> {

    Class<T> getEntityClass();

    Class<K> getDtoClass();

    SsaObjectType getSsaObjectType();

    /**
     * Class.isInstance returns false for null, so a null DTO is never reported as convertible.
     */
    default boolean canConvertFromDto(GeneratedCdt ssaDto) {
        return getDtoClass().isInstance(ssaDto);
    }
    T convertFromDto(K ssaDto);

    /**
     * Same check as canConvertFromDto, against the entity class instead.
     */
    default boolean canConvertFromEntity(SsaObject ssaObject) {
        return getEntityClass().isInstance(ssaObject);
    }
    K convertFromEntity(T ssaObject);

    /**
     * This method builds a SAIL friendly map from the common fields of the {@link SsaObject}, any additional values
     * added by addAdditionalValuesToDictionary, and the config map returned by getConfigJsonAsDictionary.
     */
    default Value<ImmutableDictionary> convertToSailFriendlyMapValue(T ssaObject, AppianScriptContext appianScriptContext) throws JsonParseException {
        ImmutableDictionaryBuilder dictionaryBuilder = ImmutableDictionaryBuilder.builder();

        // intValue() is called on the id, so a null id throws NullPointerException before any
        // entry is written.
        dictionaryBuilder.put("id", Type.INTEGER.valueOf(ssaObject.getId().intValue()));
        dictionaryBuilder.put("uuid", Type.STRING.valueOf(ssaObject.getUuid()));
        dictionaryBuilder.put("name", Type.STRING.valueOf(ssaObject.getName()));
        dictionaryBuilder.put("description", Type.STRING.valueOf(ssaObject.getDescription()));

        // All four audit entries read from this one AuditInfo; a null AuditInfo throws here.
        AuditInfo auditInfo = ssaObject.getAuditInfo();
        dictionaryBuilder.put("createdBy", Type.STRING.valueOf(auditInfo.getCreatedByUsername()));
        dictionaryBuilder.put("createdTs", Type.TIMESTAMP.valueOf(Cast.toKTimestamp(auditInfo.getCreatedTs())));
        dictionaryBuilder.put("updatedBy", Type.STRING.valueOf(auditInfo.getUpdatedByUsername()));
        dictionaryBuilder.put("updatedTs", Type.TIMESTAMP.valueOf(Cast.toKTimestamp(auditInfo.getUpdatedTs())));

        // Runs after the common fields and before configMap, so implementations add their keys
        // into the same builder.
        addAdditionalValuesToDictionary(ssaObject, appianScriptContext, dictionaryBuilder);

        // configMap is written last; a JsonParseException from the hook leaves this method and no
        // map is returned.
        dictionaryBuilder.put("configMap", Type.MAP.valueOf(getConfigJsonAsDictionary(ssaObject, appianScriptContext)));

        return Type.MAP.valueOf(dictionaryBuilder.build());
    }

    /**
     * Writes into the shared builder instead of returning its own map.
     */
    void addAdditionalValuesToDictionary(T ssaObject, AppianScriptContext appianScriptContext, ImmutableDictionaryBuilder dictionaryBuilder);

    ImmutableDictionary getConfigJsonAsDictionary(T ssaObject, AppianScriptContext appianScriptContext) throws JsonParseException;

}
