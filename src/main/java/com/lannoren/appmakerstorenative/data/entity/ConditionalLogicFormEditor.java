package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;

import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import java.util.ArrayList;

/**
 * Table "form_editor_conditional_logic": when the field with this id is shown. The JSON object
 * "conditional-logic" of a form gadget maps field ids to these; every rule becomes one row.
 */
@Table(ConditionalLogicFormEditor.TABLE_NAME)
public class ConditionalLogicFormEditor {
    public static final String TABLE_NAME = "form_editor_conditional_logic";

    private String id;
    /**
     * "show" shows the field when the rules hold, anything else hides it.
     */
    @SerializedName("action_type")
    private String actionType;
    /**
     * "any" needs one rule to hold, anything else needs all of them.
     */
    @SerializedName("logic_type")
    private String logicType;
    private ArrayList<Rules> rules;

    public ConditionalLogicFormEditor(String id, String actionType, String logicType) {
        this.id = id;
        this.actionType = actionType;
        this.logicType = logicType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActionType() {
        return actionType;
    }

    public String getLogicType() {
        return logicType;
    }

    public ArrayList<Rules> getRules() {
        return rules;
    }

    public void setRules(ArrayList<Rules> rules) {
        this.rules = rules;
    }

    /**
     * Replaces the stored logic of every gadget with the logic of the given content. The table has
     * no key, so all rows are deleted first.
     */
    public static void toValues(Context context, AppContent appContent) {
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        for (DataStore.Gadget gadget : appContent.getGadgets()) {
            if (gadget.getConditionalLogicFormEditorArrayList() != null) {
                for (ConditionalLogicFormEditor logic : gadget.getConditionalLogicFormEditorArrayList()) {
                    for (Rules rule : logic.rules) {
                        ContentValues values = new ContentValues();
                        values.put("parent_id", gadget.getId());
                        values.put("field_id", logic.id);
                        values.put("action_type", logic.actionType);
                        values.put("logic_type", logic.logicType);
                        values.put("rules_field", rule.field);
                        values.put("rules_operator", rule.operator);
                        values.put("rules_input", rule.input);
                        valuesList.add(values);
                    }
                }
            }
        }
        context.getContentResolver().delete(AppProvider.contentUriNoNotify(TABLE_NAME), null, null);
        context.getContentResolver().bulkInsert(AppProvider.contentUri(TABLE_NAME),
                valuesList.toArray(new ContentValues[valuesList.size()]));
    }

    /**
     * One condition: the select field "field" has ("is") or has not the option "input" chosen.
     */
    public static class Rules {
        private long field;
        private String operator;
        private long input;

        public Rules(long field, String operator, long input) {
            this.field = field;
            this.operator = operator;
            this.input = input;
        }

        public long getField() {
            return field;
        }

        public String getOperator() {
            return operator;
        }

        public long getInput() {
            return input;
        }
    }
}
