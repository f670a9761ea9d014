/*
 * Holds one form field's definition and the user's current answer to it, plus a nested row model
 * for answers kept after a submit. FormEditorItem gets its metadata from the constructor.
 * Depending on its type, it carries one of these: a multiselect map, a selected choice id, an
 * image path, a date or input text. Every setter is a plain assignment with no checks.
 * FormEditorItemKeep uses AnnotatedSQL annotations to declare the form_editor_keep_after_submit
 * table and its columns. It also turns one stored answer into ContentValues for insertion.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.content.ContentValues;
import android.view.View;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;

import java.util.HashMap;

public class FormEditorItem {

    private long id;

    private String title;

    private String titleHelp;

    /**
     * Nothing in this class reads type; callers use it to decide which of the answer fields below
     * is meaningful.
     */
    private String type;

    /**
     * This is stored as given, and no ordering or range is enforced here.
     */
    private int position;

    /**
     * These flags are only stored and returned; no logic in this class acts on them.
     */
    private boolean isMandatory;

    private boolean isAddress;

    private boolean isConditionalLogic;

    private boolean isShow;

    private boolean isKeepAfterSubmit;

    /**
     * This is any View, despite the name, and stays null until setLinearLayout is called, so the
     * item can keep a reference to the view that renders it.
     */
    private View linearLayout;

    //#Multiselect
    //<objectId, selected>
    private HashMap<Long, Boolean> multiselect;

    //#Multichoice
    private long selected = -1;

    //#Picture
    private String imagePath;

    //#Date
    private String date;

    //#Input, #Textarea
    private String input;

    /**
     * isKeepAfterSubmit comes before isShow in the parameter list, though the fields are declared
     * the other way round; swapping the arguments silently flips both flags.
     */
    public FormEditorItem(long id, String title, String titleHelp, String type, int position,
                          boolean isMandatory, boolean isAddress, boolean isConditionalLogic,
                          boolean isKeepAfterSubmit, boolean isShow) {
        this.id = id;
        this.title = title;
        this.titleHelp = titleHelp;
        this.type = type;
        this.position = position;
        this.isMandatory = isMandatory;
        this.isAddress = isAddress;
        this.isConditionalLogic = isConditionalLogic;
        this.isShow = isShow;
        this.isKeepAfterSubmit = isKeepAfterSubmit;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleHelp() {
        return titleHelp;
    }

    public void setTitleHelp(String titleHelp) {
        this.titleHelp = titleHelp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public boolean isAddress() {
        return isAddress;
    }

    public void setAddress(boolean address) {
        isAddress = address;
    }

    public boolean isConditionalLogic() {
        return isConditionalLogic;
    }

    public void setConditionalLogic(boolean conditionalLogic) {
        isConditionalLogic = conditionalLogic;
    }

    public View getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(View linearLayout) {
        this.linearLayout = linearLayout;
    }

    /**
     * This returns the stored map itself, so changes a caller makes show up in this item; it is
     * null until setMultiselect is called.
     */
    public HashMap<Long, Boolean> getMultiselect() {
        return multiselect;
    }

    public void setMultiselect(HashMap<Long, Boolean> multiselect) {
        this.multiselect = multiselect;
    }

    /**
     * This returns -1 until setSelected is called.
     */
    public long getSelected() {
        return selected;
    }

    public void setSelected(long selected) {
        this.selected = selected;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isKeepAfterSubmit() {
        return isKeepAfterSubmit;
    }

    public void setKeepAfterSubmit(boolean keepAfterSubmit) {
        isKeepAfterSubmit = keepAfterSubmit;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    @Table(FormEditorItemKeep.TABLE_NAME)
    public static class FormEditorItemKeep {

        public static final String TABLE_NAME = "form_editor_keep_after_submit";

        /**
         * The URI path reuses the table name.
         */
        @URI
        public static final String CONTENT_URI = FormEditorItemKeep.TABLE_NAME;

        @Column(type = Column.Type.INTEGER)
        public static final String GADGET_ID = "gadget_id";

        @Column(type = Column.Type.TEXT)
        public static final String TOKEN = "token";

        @Column(type = Column.Type.INTEGER)
        public static final String FIELD_ID = "field_id";

        @Column(type = Column.Type.TEXT)
        public static final String TYPE = "type";

        @Column(type = Column.Type.TEXT)
        public static final String VALUE = "value";


        /**
         * There is one field per column; no setters are provided, so the values are fixed at
         * construction.
         */
        private long gadgetId;
        private String token;
        private long fieldId;
        private String type;
        private String value;

        public FormEditorItemKeep(long gadgetId, String token, long fieldId, String type, String value) {
            this.gadgetId = gadgetId;
            this.token = token;
            this.fieldId = fieldId;
            this.type = type;
            this.value = value;
        }

        public long getGadgetId() {
            return gadgetId;
        }

        public String getToken() {
            return token;
        }

        public long getFieldId() {
            return fieldId;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        /**
         * Each field goes under its column constant, so the result can be inserted straight into
         * the annotated table; a null token, type or value is stored as SQL null.
         */
        public ContentValues toValues() {
            ContentValues values = new ContentValues(4);
            values.put(GADGET_ID, gadgetId);
            values.put(TOKEN, token);
            values.put(FIELD_ID, fieldId);
            values.put(TYPE, type);
            values.put(VALUE, value);
            return values;
        }
    }
}
