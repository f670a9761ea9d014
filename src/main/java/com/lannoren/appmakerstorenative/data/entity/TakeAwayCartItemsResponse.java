package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The take-away cart as the server keeps it: its lines, each with the chosen size and
 * sub-products, and the total.
 */
public class TakeAwayCartItemsResponse {
    @SerializedName("total_price")
    public String totalPrice;
    public List<Item> items;

    /**
     * A cart line. Sub-product lines use the same type, with subProduct set instead of product.
     */
    public static class Item {
        @SerializedName("item_id")
        public long itemId;
        public int quantity;
        public float price;
        public Size size;
        public Product product;
        @SerializedName("sub_products")
        public List<Item> subProducts;
        @SerializedName("sub_product")
        public SubProduct subProduct;
    }

    public static class Size {
        public String name;
        public float price;
    }

    public static class Product {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class SubProduct {
        public String name;
    }
}
