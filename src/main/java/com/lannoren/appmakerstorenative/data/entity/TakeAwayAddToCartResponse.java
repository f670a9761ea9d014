package com.lannoren.appmakerstorenative.data.entity;

/**
 * Answer of take_away/cart/items.json; only success or failure matters.
 */
public class TakeAwayAddToCartResponse {
}
