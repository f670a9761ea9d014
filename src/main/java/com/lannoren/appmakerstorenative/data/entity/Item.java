/*
 * Abstract base for stored entities that holds the row id, parent gadget id, position and update
 * time and writes them as ContentValues under the column constants declared here. Gson fills
 * updatedAt and subGadgetIds from "updated_at" and "sub_gadget_ids". The constructor rejects any
 * subclass whose parent column name is neither null nor "parent_id".
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

abstract public class Item implements ItemSaveable {
    @Column(type = Column.Type.INTEGER)
    @PrimaryKey
    public static final String ID = BaseColumns._ID;
    @Column(type = Column.Type.INTEGER)
    public static final String PARENT_ID = "parent_id";
    @Column(type = Column.Type.INTEGER)
    public static final String UPDATED_AT = "updated_at";
    @Column(type = Column.Type.INTEGER)
    public static final String POSITION = "position";

    private long id;
    @SerializedName("updated_at")
    private long updatedAt;

    @Expose
    private long gadgetId;
    @SerializedName("sub_gadget_ids")
    private List<DataStore.SubGadget> subGadgetIds;

    private int position;

    /**
     * Runs the subclass's getParentIdColumn() before the subclass's own fields are initialized,
     * because Java dispatches overridden methods from a superclass constructor, so an override
     * must not depend on instance fields. A null column passes the check.
     */
    public Item() {
        if (getParentIdColumn() != null && !PARENT_ID.equals(getParentIdColumn())) {
            throw new IllegalArgumentException(getClass().getName() + " must have parent column name = " + PARENT_ID);
        }
    }

    /**
     * Builds a new ContentValues with exactly four keys on each call; gadgetId is stored under the
     * parent_id column.
     */
    @Override
    public ContentValues toValues() {
        ContentValues result = new ContentValues();
        result.put(ID, id);
        result.put(PARENT_ID, gadgetId);
        result.put(POSITION, position);
        result.put(UPDATED_AT, updatedAt);
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public List<DataStore.SubGadget> getSubGadgetIds() {
        return subGadgetIds;
    }

    public void setSubGadgetIds(List<DataStore.SubGadget> subGadgetIds) {
        this.subGadgetIds = subGadgetIds;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    /**
     * Returns ItemSaveable.NO_PARENT rather than PARENT_ID, even though toValues writes gadgetId
     * into PARENT_ID.
     */
    @Override
    public String getGadgetIdColumn() {
        return ItemSaveable.NO_PARENT;
    }

    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }
}
