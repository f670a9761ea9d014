/*
 * Gson serialises this as the request body: the session token plus one item_id and quantity pair
 * per changed line, each built through the Item constructor.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON body of PUT take_away/cart.json: the new quantities of cart lines.
 */
public class TakeAwayUpdateCartEntity {
    @SerializedName("api_session_token")
    public String apiSessionToken;
    public List<Item> items;

    public static class Item {
        @SerializedName("item_id")
        public long itemId;
        public int quantity;

        public Item(long itemId, int quantity) {
            this.itemId = itemId;
            this.quantity = quantity;
        }
    }
}
