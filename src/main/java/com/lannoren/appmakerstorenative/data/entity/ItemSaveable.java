package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;

import com.lannoren.appmakerstorenative.data.DataStore;

import java.util.List;

/**
 * A row parsed from the app content that ContentSaveableSaver can store: the saver writes
 * toValues() into getTableName(), links the row to its parent through getParentIdColumn(), puts
 * the gadget id into getGadgetIdColumn() and then stores getChildren() under this row.
 */
public interface ItemSaveable {
    /**
     * Column name meaning "this table has no such column".
     */
    String NO_PARENT = null;

    ContentValues toValues();

    /**
     * Gadgets shown in the sub-gadget strip of this row; null when there are none.
     */
    List<DataStore.SubGadget> getSubGadgetIds();

    String getGadgetIdColumn();

    String getParentIdColumn();

    String getTableName();

    /**
     * Rows stored under this one, each pointing at this row's _id through its own parent column;
     * null when there are none.
     */
    List<? extends ItemSaveable> getChildren();
}
