/*
 * When Gson is given this adapter for DataStore.Tag, each tag element becomes a new Tag with only
 * its title set; an object element makes getAsString throw, which ends the parse.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * A tag comes as a bare string, its title.
 */
public class TagDeserializer implements JsonDeserializer<DataStore.Tag> {
    @Override
    public DataStore.Tag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        DataStore.Tag tag = new DataStore.Tag();
        tag.setTitle(json.getAsString());
        return tag;
    }
}
