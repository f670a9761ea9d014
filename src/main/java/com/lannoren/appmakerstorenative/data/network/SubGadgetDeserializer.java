package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * An entry of "sub_gadget_ids" is the bare id of the gadget shown as a sub-gadget.
 */
public class SubGadgetDeserializer implements JsonDeserializer<DataStore.SubGadget> {
    @Override
    public DataStore.SubGadget deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        DataStore.SubGadget subGadget = new DataStore.SubGadget();
        subGadget.setGadgetId(json.getAsLong());
        return subGadget;
    }
}
