package com.torneno.enduserreporting.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.type.cdt.value.DesignerDtoRecordRelationshipCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes UI state params created by record binding function that correspond to columns & related fields and reorders columns to match the field selection view.
 */
public class ReorderColumnsStateToMatchFieldSelectionViewFunction extends Function {

  private static final String FN_NAME = "eur_vb_reorderColumnsStateToMatchFieldSelectionView";
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final String COLUMNS_STATE_PARAM_KEY = "columnsState";
  private static final String FIELDS_STATE_PARAM_KEY = "fieldsState";

  static final String RECORD_FIELD_REFERENCE_KEY = "recordFieldReference";
  static final String RECORD_TYPES_WITH_FIELD_METADATA_KEY = "recordTypesWithFieldMetadata";
  static final String SELECTION_STATE_LIST_KEY = "selectionStateList";
  static final String FIELDS_KEY = "fields";
  static final String RELATIONSHIP_CFGS_KEY = "relationshipCfgs";
  static final String UUID_KEY = "uuid";
  static final String TARGET_RECORD_TYPE_UUID_KEY = "targetRecordTypeUuid";

  // Used to avoid stack overflow
  static final int MAX_RELATIONSHIP_DEPTH = 5;

  private final KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(COLUMNS_STATE_PARAM_KEY)
      .requiredNotNull(FIELDS_STATE_PARAM_KEY)
      .build(this);

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordedMap = functionHelper.toKeywordedMap(args);
    ImmutableDictionary[] columnsState = (ImmutableDictionary[]) keywordedMap.getValue(COLUMNS_STATE_PARAM_KEY).getValue();
    ImmutableDictionary fieldsState = (ImmutableDictionary) keywordedMap.getValue(FIELDS_STATE_PARAM_KEY).getValue();

    // If there are no columns in the columns state, then the order is irrelevant
    if (columnsState.length > 0) {
      // Each columns-state entry is keyed by the queryInfo of its record field, so it can be
      // matched while walking the field metadata.
      Map<String, ImmutableDictionary> queryInfoToColumnsStateEntry = getQueryInfoToColumnsStateEntryMap(columnsState);
      List<ImmutableDictionary> sortedColumnsStateEntries = sortColumnsStateEntries(fieldsState, queryInfoToColumnsStateEntry);
      // Only entries whose queryInfo is reached by the walk are returned. Columns beyond the depth
      // limit, or under a record type without metadata, are left out of the result.
      return Type.LIST_OF_MAP.valueOf(sortedColumnsStateEntries.toArray(new ImmutableDictionary[0]));
    } else {
      return Type.LIST_OF_MAP.valueOf(columnsState);
    }
  }

  // Extracts the queryInfo path from columnsState and maps it to the columnsStateEntry
  private Map<String, ImmutableDictionary> getQueryInfoToColumnsStateEntryMap(ImmutableDictionary[] columnsState) {
    // The key is a bare field uuid for top-level fields. For related fields it is the relationship
    // uuids joined by "/" followed by the field uuid, for example "relA/relB/fieldX".
    Map<String, ImmutableDictionary> queryInfoToColumnsStateEntry = new HashMap<>();
    for (ImmutableDictionary columnsStateEntry : columnsState) {
      RecordField recordField = (RecordField) columnsStateEntry.get(RECORD_FIELD_REFERENCE_KEY).getValue();
      String queryInfo = recordField.getRecordFieldData().getQueryInfo();
      // A later entry with the same queryInfo replaces an earlier one, so duplicate columns
      // collapse to one.
      queryInfoToColumnsStateEntry.put(queryInfo, columnsStateEntry);
    }
    return queryInfoToColumnsStateEntry;
  }

  /**
   * Uses the field selection metadata to order the columns state entries, starting from the top-level record type.
   * Goes through the fields of a record first and then through its relationships (i.e. gets all fields for the record & then looks at its related records).
   * So if you have nested relationships at different levels, they'll be returned in this order:
   * // Record > top-level field, top-level field, related record, field of related record, related record, field of related record
   */
  private List<ImmutableDictionary> sortColumnsStateEntries(ImmutableDictionary fieldsState, Map<String, ImmutableDictionary> queryInfoToColumnsStateEntry) {
    ImmutableDictionary[] selectionStateList = (ImmutableDictionary[]) fieldsState.get(SELECTION_STATE_LIST_KEY).getValue();
    // selectionStateList must have at least one entry. Its first entry supplies the root record
    // type.
    String topLevelRecordTypeUuid = selectionStateList[0].get(TARGET_RECORD_TYPE_UUID_KEY).toString();

    // If results are successfully sorted, then their number should match queryInfoToColumnsStateEntry
    List<ImmutableDictionary> columnsStateEntriesInOrder = new ArrayList<>(queryInfoToColumnsStateEntry.size());

    // Depth 0 with a null path marks the root record, whose fields match on their bare uuid.
    traverseNestedRelationships(fieldsState, queryInfoToColumnsStateEntry, topLevelRecordTypeUuid, 0, null, columnsStateEntriesInOrder);

    return columnsStateEntriesInOrder;
  }

  /**
   * Recursively travels down different branches of record relationships.
   * Used to capture details for leaf fields.
   */
  private void traverseNestedRelationships(ImmutableDictionary fieldsState, Map<String, ImmutableDictionary> queryInfoToColumnsStateEntry, String currentRecordTypeUuid, int currentDepth, String currentRelationshipPath, List<ImmutableDictionary> columnsStateEntriesInOrder) {
    // Stop when the depth limit is exceeded or all columns have already been placed
    if (currentDepth > MAX_RELATIONSHIP_DEPTH || columnsStateEntriesInOrder.size() == queryInfoToColumnsStateEntry.size()) {
      return;
    }

    // Depth runs from 0 at the root up to MAX_RELATIONSHIP_DEPTH inclusive, so at most six levels
    // of records are read.
    ImmutableDictionary recordTypesWithFieldMetadata = (ImmutableDictionary) fieldsState.get(RECORD_TYPES_WITH_FIELD_METADATA_KEY).getValue();
    Value recordTypeWithFieldMetadata = recordTypesWithFieldMetadata.get(currentRecordTypeUuid);
    // A record type absent from the metadata adds no columns, and its relationships are not
    // followed.
    if (recordTypeWithFieldMetadata != null) {
      ImmutableDictionary metadataMapForThisRecordType = (ImmutableDictionary) recordTypeWithFieldMetadata.getValue();
      // For each field of this record, record if this field is included in the query (i.e. is it a column?)
      ImmutableDictionary[] fieldMapsForThisRecordType =  (ImmutableDictionary[]) metadataMapForThisRecordType.get(FIELDS_KEY).getValue();
      for (ImmutableDictionary fieldMap : fieldMapsForThisRecordType) {
        String queryInfo;
        if (currentRelationshipPath == null) {
          queryInfo = fieldMap.get(UUID_KEY).toString();
        } else {
          queryInfo = currentRelationshipPath + "/" + fieldMap.get(UUID_KEY).toString();
        }
        if (queryInfoToColumnsStateEntry.containsKey(queryInfo)) {
          // Fields are appended in metadata order, so a record's own fields always come before
          // those of its related records.
          columnsStateEntriesInOrder.add(queryInfoToColumnsStateEntry.get(queryInfo));
        }
      }
      // For each relationship of this record, travel down its branches
      Record[] relationships =  (Record[]) metadataMapForThisRecordType.get(RELATIONSHIP_CFGS_KEY).getValue();
      Type relationshipCfgType = Type.getType(DesignerDtoRecordRelationshipCfgConstants.QNAME);
      for (Record relationship : relationships) {
        // Each relationship Record is wrapped as a typed cfg to read its uuid and target record
        // type.
        DesignerDtoRecordRelationshipCfg designerDtoRecordRelationshipCfg = new DesignerDtoRecordRelationshipCfg(relationshipCfgType.valueOf(relationship));
        String relationshipUuid = designerDtoRecordRelationshipCfg.getUuid();
        String newRelationshipPath;
        // An empty path is treated like null here, so a nested path never starts with "/".
        if (currentRelationshipPath == null || currentRelationshipPath.isEmpty()) {
          newRelationshipPath = relationshipUuid;
        } else {
          newRelationshipPath = currentRelationshipPath + "/" + relationshipUuid;
        }
        // Depth-first: a relationship's whole subtree is appended before the next sibling. A
        // record type reached through several paths is visited once per path, so cycles end only
        // at the depth limit or once every column is placed.
        traverseNestedRelationships(
            fieldsState,
            queryInfoToColumnsStateEntry,
            designerDtoRecordRelationshipCfg.getTargetRecordTypeUuid(),
            currentDepth + 1,
            newRelationshipPath,
            columnsStateEntriesInOrder);
      }
    }
  }
}
