package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of PUT take_away/cart.json.
 */
public class TakeAwayUpdateCartEntity {
    @SerializedName("api_session_token")
    public String apiSessionToken;
}
