package com.lannoren.appmakerstorenative.data.network.util;

import android.content.ContentProviderOperation;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.Item;
import com.lannoren.appmakerstorenative.data.entity.ItemSaveable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns parsed content into provider operations; the caller applies them in one batch. A row
 * stored under another (a child item, a sub-gadget, a settings entry) takes its parent's _id
 * through a back reference to the parent's insert, so parents without an id of their own work
 * too.
 */
public class ContentSaveableSaver {

    /**
     * Every table the app content fills. The content is the whole truth, so each refresh empties
     * them first; otherwise removed gadgets would stay and AUTOINCREMENT rows would pile up.
     */
    private static final String[] CONTENT_TABLES = {
            "app_content", "gadget", "sub_gadget", "key_value_saveable",
            "about_us_item", "booking_item", "flickr_item", "form_editor_item", "form_editor_select_options",
            "goods_item", "gotoweb_item", "information_item", "tags", "contacts_and_socials", "links_item",
            "news_gadget_item", "photo_item", "poi_item", "qr_code_item", "radio_item", "stamp_item",
            "take_away_item", "take_away_item_price", "take_away_item_subproduct"};

    public void saveItemToOperations(AppContent appContent, ArrayList<ContentProviderOperation> operations) {
        for (String table : CONTENT_TABLES) {
            operations.add(ContentProviderOperation.newDelete(AppProvider.contentUriNoNotify(table)).build());
        }
        operations.add(ContentProviderOperation.newInsert(AppProvider.contentUri("app_content"))
                .withValues(appContent.toValues()).build());

        for (DataStore.Gadget gadget : appContent.getGadgets()) {
            int gadgetIndex = operations.size();
            operations.add(ContentProviderOperation.newInsert(AppProvider.contentUri("gadget"))
                    .withValues(gadget.toValues()).build());
            addSubGadgetOperations(gadget.getSubGadgetIds(), gadget.getId(), gadgetIndex, operations);
            addKeyValueOperations(gadget.getKeyValueSaveables(), -1, operations);
            if (gadget.getItems() != null) {
                addItemOperations(gadget.getItems(), gadget.getId(), -1, operations);
            }
        }
    }

    /**
     * Stores items of the gadget gadgetId, first deleting the rows they replace: the rows of
     * their tables under gadgetId and, level by level, the rows under those.
     */
    public void saveItemsToOperations(List<? extends ItemSaveable> items, long gadgetId,
                                      ArrayList<ContentProviderOperation> operations) {
        addDeleteOperations(items, "?", new String[]{String.valueOf(gadgetId)}, operations);
        addItemOperations(items, gadgetId, -1, operations);
    }

    /**
     * parentIds is SQL giving the ids of the parents, bound to args. Deeper rows are deleted
     * first, while the rows they are found through still exist.
     */
    private void addDeleteOperations(List<? extends ItemSaveable> items, String parentIds, String[] args,
                                     ArrayList<ContentProviderOperation> operations) {
        Map<String, List<ItemSaveable>> byTable = new LinkedHashMap<>();
        for (ItemSaveable item : items) {
            List<ItemSaveable> children = byTable.get(item.getTableName());
            if (children == null) {
                children = new ArrayList<>();
                byTable.put(item.getTableName(), children);
            }
            if (item.getChildren() != null) {
                children.addAll(item.getChildren());
            }
        }
        for (ItemSaveable item : items) {
            List<ItemSaveable> children = byTable.remove(item.getTableName());
            if (children != null) {
                String selection = item.getParentIdColumn() + " IN (" + parentIds + ")";
                addDeleteOperations(children, "SELECT _id FROM " + item.getTableName() + " WHERE " + selection,
                        args, operations);
                operations.add(ContentProviderOperation.newDelete(AppProvider.contentUriNoNotify(item.getTableName()))
                        .withSelection(selection, args).build());
            }
        }
    }

    /**
     * Top-level items (parentIndex -1) get the gadget as parent and their list position; children
     * get the row inserted at parentIndex.
     */
    private void addItemOperations(List<? extends ItemSaveable> items, long gadgetId, int parentIndex,
                                   ArrayList<ContentProviderOperation> operations) {
        for (int i = 0; i < items.size(); i++) {
            ItemSaveable item = items.get(i);
            if (item instanceof Item) {
                ((Item) item).setGadgetId(gadgetId);
                ((Item) item).setPosition(i);
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(AppProvider.contentUri(item.getTableName()))
                    .withValues(item.toValues());
            if (item.getGadgetIdColumn() != null) {
                builder.withValue(item.getGadgetIdColumn(), gadgetId);
            }
            if (parentIndex >= 0) {
                builder.withValueBackReference(item.getParentIdColumn(), parentIndex);
            }
            int index = operations.size();
            operations.add(builder.build());

            addSubGadgetOperations(item.getSubGadgetIds(), gadgetId, index, operations);
            if (item.getChildren() != null) {
                addItemOperations(item.getChildren(), gadgetId, index, operations);
            }
        }
    }

    /**
     * parent_id is the row inserted at parentIndex: the gadget itself or one of its items.
     */
    private void addSubGadgetOperations(List<DataStore.SubGadget> subGadgets, long gadgetId, int parentIndex,
                                        ArrayList<ContentProviderOperation> operations) {
        if (subGadgets != null) {
            for (DataStore.SubGadget subGadget : subGadgets) {
                operations.add(ContentProviderOperation.newInsert(AppProvider.contentUri("sub_gadget"))
                        .withValues(subGadget.toValues(gadgetId))
                        .withValueBackReference("parent_id", parentIndex)
                        .build());
            }
        }
    }

    /**
     * Each entry goes in before its children, which point at it through parent_id.
     */
    private void addKeyValueOperations(List<DataStore.KeyValueSaveable> entries, int parentIndex,
                                       ArrayList<ContentProviderOperation> operations) {
        for (DataStore.KeyValueSaveable entry : entries) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(AppProvider.contentUri("key_value_saveable"))
                    .withValues(entry.toValues());
            if (parentIndex >= 0) {
                builder.withValueBackReference("parent_id", parentIndex);
            }
            int index = operations.size();
            operations.add(builder.build());
            if (entry.getAsChildrenArray() != null) {
                addKeyValueOperations(entry.getAsChildrenArray(), index, operations);
            }
        }
    }
}
