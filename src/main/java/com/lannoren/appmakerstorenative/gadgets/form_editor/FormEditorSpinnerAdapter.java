package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Shows the titles of a select field's options; an item's id is the option's _id.
 */
public class FormEditorSpinnerAdapter extends SimpleCursorAdapter {

    public FormEditorSpinnerAdapter(Context context, Cursor c) {
        super(context, android.R.layout.simple_spinner_item, c, new String[]{"title"},
                new int[]{android.R.id.text1}, 0);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
