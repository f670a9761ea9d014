package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON body of take_away/cart/items.json: one product, its chosen size and sub-products.
 */
public class TakeAwayAddToCartEntity {
    @SerializedName("api_session_token")
    public String apiSessionToken;
    public Item item = new Item();

    public static class Item {
        @SerializedName("product_id")
        public long productId;
        /**
         * remote_id of the chosen take_away_item_price row.
         */
        @SerializedName("priced_size_id")
        public long pricedSizeId;
        @SerializedName("sub_product_ids")
        public List<Integer> subProductIds;
    }
}
