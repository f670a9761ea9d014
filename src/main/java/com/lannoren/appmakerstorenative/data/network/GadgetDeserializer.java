/*
 * Turns one gadget JSON object into a DataStore.Gadget. Fixed fields are copied directly, and
 * sub_gadget_ids become SubGadget objects holding only an id. Each settings section named in
 * DataStore.Gadget.KEY_VALUE_SAVEABLE_KEYWORDS that is present is flattened into a tree of
 * KeyValueSaveable entries tagged with the gadget id. An optional conditional-logic object becomes
 * a list of ConditionalLogicFormEditor, and when GadgetLoader maps the gadget key to an item type,
 * the items array is deserialized to that type through the Gson context. A missing required field
 * throws NullPointerException, which is caught and printed, so the caller gets a partly filled
 * Gadget instead of an error.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.entity.Info;
import com.lannoren.appmakerstorenative.data.entity.ItemSaveable;
import com.lannoren.appmakerstorenative.gadgets.GadgetLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GadgetDeserializer implements JsonDeserializer<DataStore.Gadget> {

    private static ArrayList<DataStore.SubGadget> deserializeGadgetIds(JsonArray jsonSubGadgetIds)
            throws IllegalAccessException, InstantiationException {
        // Builds one SubGadget per array element, in order, holding only the id. An absent
        // sub_gadget_ids array arrives here as null, and the resulting NullPointerException is
        // caught in deserialize.
        ArrayList<DataStore.SubGadget> subGadgets = new ArrayList<>(jsonSubGadgetIds.size());
        for (JsonElement id: jsonSubGadgetIds) {
            DataStore.SubGadget subGadget = new DataStore.SubGadget();
            subGadget.setGadgetId(id.getAsInt());
            subGadgets.add(subGadget);
        }
        return subGadgets;
    }

    @Override
    public DataStore.Gadget deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        DataStore.Gadget gadget = new DataStore.Gadget();
        Type itemType;
        try {
            // Fetched first but only used at setSubGadgetIds, so a missing array keeps the fields
            // set before that call and skips everything after it.
            JsonArray jsonSubGadgetIds = jsonObject.getAsJsonArray("sub_gadget_ids");
            // A missing key makes get return null and throw here, before any field is set, so the
            // returned Gadget has nothing filled in.
            String gadgetKey = jsonObject.get("key").getAsString();
            // A null item type means the gadget has no typed items, and the items array is then
            // ignored.
            itemType = GadgetLoader.getItemTypeByGadgetKey(gadgetKey);

            gadget.setBlocked(jsonObject.get("blocked").getAsBoolean());
            gadget.setIcon(context.deserialize(jsonObject.get("icon"), Image.class));
            gadget.setPhoto(context.deserialize(jsonObject.get("photo"), Image.class));
            // The id must be set before the settings loop, because processJsonElement stamps every
            // entry with gadget.getId().
            gadget.setId(jsonObject.get("id").getAsLong());
            gadget.setKey(gadgetKey);
            gadget.setPosition(jsonObject.get("position").getAsInt());
            gadget.setSub(jsonObject.get("is_sub").getAsBoolean());
            gadget.setTitle(jsonObject.get("title").getAsString());
            gadget.setSubGadgetIds(deserializeGadgetIds(jsonSubGadgetIds));
            gadget.setInfo(context.deserialize(jsonObject.get("info"), Info.class));

            // Only sections present in the JSON are read, in keyword order, and each becomes
            // top-level entries because no root is passed.
            for (String key: DataStore.Gadget.KEY_VALUE_SAVEABLE_KEYWORDS) {
                if (jsonObject.has(key)) {
                    JsonObject jsonKeyValue = jsonObject.getAsJsonObject(key);
                    processJsonObject(jsonKeyValue, gadget, null);
                }
            }

            // Each entry's key becomes the editor's id, so {"f1": {...}, "f2": {...}} yields two
            // editors with ids f1 and f2, in that order.
            if (jsonObject.get("conditional-logic") != null) {
                Set<Map.Entry<String, JsonElement>> entries = jsonObject.get("conditional-logic").getAsJsonObject().entrySet();
                ArrayList<ConditionalLogicFormEditor> conditionalLogicFormEditorArrayList = new ArrayList<>(entries.size());

                for (Map.Entry<String, JsonElement> entry: entries) {
                    ConditionalLogicFormEditor conditionalLogicFormEditor = context.deserialize(entry.getValue(), ConditionalLogicFormEditor.class);
                    conditionalLogicFormEditor.setId(entry.getKey());
                    conditionalLogicFormEditorArrayList.add(conditionalLogicFormEditor);
                }

                gadget.setConditionalLogicFormEditorArrayList(conditionalLogicFormEditorArrayList);
            }

            if (itemType != null) {
                // If items is absent while an item type exists, size() throws, and the gadget
                // keeps no items.
                JsonArray jsonItems = jsonObject.getAsJsonArray("items");
                ArrayList<ItemSaveable> itemsList = new ArrayList<>(jsonItems.size());
                for (JsonElement jsonElement : jsonItems) {
                    ItemSaveable item = context.deserialize(jsonElement, itemType);
                    itemsList.add(item);
                }
                gadget.setItems(itemsList);
            }

        } catch (NullPointerException | InstantiationException | IllegalAccessException e) {
            // Failures are only printed; the partly filled gadget is still returned, so callers
            // see unset fields rather than an exception.
            e.printStackTrace();
        }

        return gadget;
    }

    /**
     * When rootSaveable is null the entries become top-level settings entries of the gadget;
     * otherwise they are appended to that parent's children.
     */
    private void processJsonObject(JsonObject jsonObject, DataStore.Gadget gadget,
                                   DataStore.KeyValueSaveable rootSaveable) {
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();

        // Entries are gathered first and attached in one batch at the end, in Gson's entry order,
        // which follows the JSON.
        ArrayList<DataStore.KeyValueSaveable> keyValueSavable = new ArrayList<>(entrySet.size());

        for (Map.Entry<String, JsonElement> entry: entrySet) {

            JsonElement value = entry.getValue();
            processJsonElement(gadget, keyValueSavable, entry.getKey(), value);
        }

        if (rootSaveable != null) {
            rootSaveable.getAsChildrenArray().addAll(keyValueSavable);
        } else {
            gadget.addKeyValueSaveables(keyValueSavable);
        }
    }

    private void processJsonElement(DataStore.Gadget gadget,
                                    ArrayList<DataStore.KeyValueSaveable> keyValueSavable,
                                    String key,
                                    JsonElement value) {
        // Every node, at any depth, is tagged with the owning gadget's id.
        long gadgetId = gadget.getId();
        DataStore.KeyValueSaveable obj = null;
        DataStore.KeyValueSaveable root;

        // A JSON null matches none of the three branches and is dropped without an entry.
        if (value.isJsonPrimitive()) {
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                obj = new DataStore.KeyValueSaveable(gadgetId, key, primitive.getAsBoolean(), DataStore.KeyValueSaveable.ValueType.BOOLEAN);
            } else if (primitive.isNumber()) {
                // Numbers that can't be read as an int are stored as floats
                try {
                    // Gson's getAsInt would truncate 2.5 to 2 and wrap values outside int range,
                    // so the exact conversion throws for those and they fall through to FLOAT.
                    obj = new DataStore.KeyValueSaveable(gadgetId, key, primitive.getAsBigDecimal().intValueExact(), DataStore.KeyValueSaveable.ValueType.INTEGER);
                } catch (NumberFormatException | ArithmeticException e) {
                    // For example, 2.0 still becomes INTEGER 2 because its fraction is zero, while
                    // 2.5 and 3000000000 land here as FLOAT.
                    obj = new DataStore.KeyValueSaveable(gadgetId, key, primitive.getAsFloat(), DataStore.KeyValueSaveable.ValueType.FLOAT);
                }
            } else if (primitive.isString()) {
                obj = new DataStore.KeyValueSaveable(gadgetId, key, primitive.getAsString(), DataStore.KeyValueSaveable.ValueType.STRING);
            }

            keyValueSavable.add(obj);
        } else if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            int size = array.size();
            ArrayList<DataStore.KeyValueSaveable> keyValueSavableArray = new ArrayList<>(size);
            // Array elements recurse with the array's own key, so "sizes": [1, 2] gives an ARRAY
            // node sizes whose two INTEGER children are also keyed sizes.
            root = new DataStore.KeyValueSaveable(gadgetId, key, keyValueSavableArray, DataStore.KeyValueSaveable.ValueType.ARRAY);
            for(int i = 0; i < size; i++) {
                JsonElement element = array.get(i);
                processJsonElement(gadget, keyValueSavableArray, key, element);
            }
            // The ARRAY node joins the list only after its children are built, and an empty array
            // still adds a node with no children.
            keyValueSavable.add(root);
        } else if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            ArrayList<DataStore.KeyValueSaveable> keyValueSavableArray = new ArrayList<>(object.entrySet().size());
            // The OBJECT node is added first, and then processJsonObject fills its children with
            // this node as root, nesting to any depth.
            root = new DataStore.KeyValueSaveable(gadgetId, key, keyValueSavableArray, DataStore.KeyValueSaveable.ValueType.OBJECT);
            keyValueSavable.add(root);
            processJsonObject(object, gadget, root);
        }
    }
}
