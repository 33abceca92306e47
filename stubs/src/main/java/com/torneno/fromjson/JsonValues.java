// Stand-in for the host platform's JSON <-> value conversion: only what this project (and the start) calls.
package com.torneno.fromjson;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.reference.RecordFieldData;
import com.torneno.streamingjson.JsonParseException;

/**
 * Converts between JSON and expression values (with Jackson).
 * <p>
 * JSON to value: text - Text, integral number - Integer (Decimal when it does not fit an int), other
 * number - Decimal, true/false - Boolean, null - the null value, array - a list typed by its items (a
 * list of variants when they differ), object - Map. When {@code typed}, an object with an "@type" member
 * is instead: {@code {"@type":"User","value":"bob"}} a username, {@code {"@type":"Group","value":3}} a
 * group, {@code {"@type":"Timestamp","value":"2024-01-31T10:00:00Z"}} a timestamp (ISO text or epoch
 * milliseconds), {@code {"@type":"Date","value":"2024-01-31"}} a date,
 * {@code {"@type":"RecordField","recordTypeUuid":"..","queryInfo":"rel/field"}} a record field reference,
 * {@code {"@type":"<enumeration type>","value":"GRID"}} an enumeration value, and
 * {@code {"@type":"<record type>", ...fields}} a record of that type (e.g. PagingInfo, SortInfo,
 * RoleMapEntry).
 * <p>
 * Value to JSON: the same forms back; timestamps and dates as ISO text, variants as the value they hold.
 */
public final class JsonValues {

  /** The member naming the type of a typed JSON object. */
  public static final String TYPE_MEMBER = "@type";

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

  private JsonValues() {
  }

  /** Parses JSON text into a value (see the class comment; {@code typed} honours "@type" objects). */
  public static Value<?> parse(String json, boolean typed) throws JsonParseException {
    return toValue(readTree(json), typed);
  }

  private static JsonNode readTree(String json) throws JsonParseException {
    if (json == null) {
      throw new JsonParseException("No JSON text");
    }
    JsonNode node;
    try {
      node = MAPPER.readTree(json);
    } catch (IOException e) {
      String message = e instanceof com.fasterxml.jackson.core.JsonProcessingException
          ? ((com.fasterxml.jackson.core.JsonProcessingException) e).getOriginalMessage() : e.getMessage();
      throw new JsonParseException("Invalid JSON: " + message, e);
    }
    if (node == null || node.isMissingNode()) {
      throw new JsonParseException("No JSON text");
    }
    return node;
  }

  /**
   * Keyword arguments from a JSON object ({@code {"name": value, ...}}), in order, each converted as
   * {@link #parse} does with "@type" objects honoured.
   */
  public static LinkedHashMap<String, Value> parseKeywordArguments(String jsonObject) throws JsonParseException {
    JsonNode node = readTree(jsonObject);
    if (!node.isObject()) {
      throw new JsonParseException("Keyword arguments must be a JSON object");
    }
    LinkedHashMap<String, Value> arguments = new LinkedHashMap<>();
    for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> field = it.next();
      arguments.put(field.getKey(), toValue(field.getValue(), true));
    }
    return arguments;
  }

  /**
   * Positional arguments from a JSON array ({@code [value, ...]}), each converted as {@link #parse} does
   * with "@type" objects honoured.
   */
  public static Value[] parseArguments(String jsonArray) throws JsonParseException {
    JsonNode node = readTree(jsonArray);
    if (!node.isArray()) {
      throw new JsonParseException("Arguments must be a JSON array");
    }
    Value[] arguments = new Value[node.size()];
    for (int i = 0; i < arguments.length; i++) {
      arguments[i] = toValue(node.get(i), true);
    }
    return arguments;
  }

  /** Converts a parsed JSON node into a value (see the class comment). */
  public static Value<?> toValue(JsonNode node, boolean typed) throws JsonParseException {
    if (node == null || node.isNull() || node.isMissingNode()) {
      return Type.NULL.nullValue();
    }
    if (node.isTextual()) {
      return Type.STRING.valueOf(node.textValue());
    }
    if (node.isBoolean()) {
      return Type.BOOLEAN.valueOf(node.booleanValue() ? 1 : 0);
    }
    if (node.isIntegralNumber() && node.canConvertToInt()) {
      return Type.INTEGER.valueOf(node.intValue());
    }
    if (node.isNumber()) {
      return Type.DECIMAL.valueOf(node.doubleValue());
    }
    if (node.isArray()) {
      Object[] items = new Object[node.size()];
      for (int i = 0; i < items.length; i++) {
        items[i] = toValue(node.get(i), typed);
      }
      return Value.listOf(items);
    }
    if (node.isObject()) {
      if (typed && node.has(TYPE_MEMBER)) {
        return typedObject((ObjectNode) node);
      }
      LinkedHashMap<String, Value<?>> entries = new LinkedHashMap<>();
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
        Map.Entry<String, JsonNode> field = it.next();
        entries.put(field.getKey(), toValue(field.getValue(), typed));
      }
      return Type.MAP.valueOf(ImmutableDictionary.of(entries));
    }
    throw new JsonParseException("Unsupported JSON: " + node);
  }

  private static Value<?> typedObject(ObjectNode node) throws JsonParseException {
    String typeName = node.get(TYPE_MEMBER).asText();
    JsonNode inner = node.get("value");
    try {
      switch (typeName) {
        case "User":
          return Type.USERNAME.cast(toValue(inner, true), null);
        case "Group":
          return Type.GROUP.cast(toValue(inner, true), null);
        case "Timestamp":
          return Type.TIMESTAMP.cast(toValue(inner, true), null);
        case "Date":
          return Type.DATE.cast(toValue(inner, true), null);
        case "RecordField":
          return recordField(node);
        default:
          break;
      }
      Type<?> type = Type.getTypeByName(typeName);
      if (type == null) {
        throw new JsonParseException("Unknown type: " + typeName);
      }
      if (type.getKind() == Type.Kind.ENUMERATION) {
        return type.cast(toValue(inner, true), null);
      }
      if (!type.isRecordType()) {
        return type.cast(toValue(inner, true), null);
      }
      LinkedHashMap<String, Value<?>> fields = new LinkedHashMap<>();
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
        Map.Entry<String, JsonNode> field = it.next();
        if (!TYPE_MEMBER.equals(field.getKey())) {
          fields.put(field.getKey(), toValue(field.getValue(), true));
        }
      }
      @SuppressWarnings("unchecked")
      Type<Record> recordType = (Type<Record>) type;
      return Record.fromFields(recordType, fields, null).toValue();
    } catch (RuntimeException e) {
      throw new JsonParseException("Invalid " + typeName + " value: " + e.getMessage(), e);
    }
  }

  private static Value<?> recordField(ObjectNode node) throws JsonParseException {
    JsonNode recordTypeUuid = node.get("recordTypeUuid");
    JsonNode queryInfo = node.get("queryInfo");
    if (recordTypeUuid == null || !recordTypeUuid.isTextual() || queryInfo == null || !queryInfo.isTextual()) {
      throw new JsonParseException("A RecordField needs the texts recordTypeUuid and queryInfo");
    }
    List<String> parts = new ArrayList<>(Arrays.asList(queryInfo.textValue().split("/")));
    String fieldUuid = parts.remove(parts.size() - 1);
    return Type.RECORD_FIELD.valueOf(new RecordField(fieldUuid, recordTypeUuid.textValue(), null, parts));
  }

  /** The JSON text of a value (see the class comment). */
  public static String toJson(Value<?> value) {
    try {
      return MAPPER.writeValueAsString(toJsonNode(value));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The JSON node of a value (see the class comment). */
  public static JsonNode toJsonNode(Value<?> value) {
    if (value == null) {
      return NODES.nullNode();
    }
    Value<?> runtime = value.getRuntimeValue();
    Type<?> type = runtime.getType();
    Object storage = runtime.getValue();
    if (storage == null) {
      return NODES.nullNode();
    }
    if (type.isListType()) {
      ArrayNode array = NODES.arrayNode();
      for (Object item : (Object[]) storage) {
        array.add(toJsonNode(Value.of(type.getItemType(), item)));
      }
      return array;
    }
    if (type == Type.BOOLEAN) {
      return NODES.booleanNode(((Integer) storage) != 0);
    }
    if (type == Type.INTEGER) {
      return NODES.numberNode((Integer) storage);
    }
    if (type == Type.DECIMAL) {
      double d = (Double) storage;
      return Double.isNaN(d) || Double.isInfinite(d) ? NODES.textNode(String.valueOf(d)) : NODES.numberNode(java.math.BigDecimal.valueOf(d));
    }
    if (type == Type.TIMESTAMP) {
      return NODES.textNode(Instant.ofEpochMilli(Math.round((Double) storage)).toString());
    }
    if (type == Type.DATE) {
      return NODES.textNode(LocalDate.ofEpochDay((Integer) storage).toString());
    }
    if (type == Type.USERNAME) {
      return NODES.objectNode().put(TYPE_MEMBER, "User").put("value", (String) storage);
    }
    if (type == Type.GROUP) {
      return NODES.objectNode().put(TYPE_MEMBER, "Group").put("value", (Long) storage);
    }
    if (type == Type.RECORD_FIELD) {
      RecordField field = (RecordField) storage;
      return NODES.objectNode().put(TYPE_MEMBER, "RecordField").put("recordTypeUuid", field.getRecordTypeUuid())
          .put("queryInfo", RecordFieldData.queryInfoOf(field.getRelationshipPath(), field.getFieldUuid()));
    }
    if (storage instanceof ImmutableDictionary) {
      ObjectNode object = NODES.objectNode();
      ((ImmutableDictionary) storage).asMap().forEach((key, item) -> object.set(key, toJsonNode(item)));
      return object;
    }
    if (storage instanceof Record) {
      Record record = (Record) storage;
      ObjectNode object = NODES.objectNode();
      object.put(TYPE_MEMBER, record.getType().getName());
      record.getFields().forEach((key, item) -> object.set(key, toJsonNode(item)));
      return object;
    }
    if (storage instanceof String) {
      return NODES.textNode((String) storage);
    }
    return NODES.textNode(runtime.toString());
  }
}
