package com.lannoren.appmakerstorenative.data.entity;

/**
 * Answer of sign-in and sign-up: the token that later requests send as
 * "Authorization: Token token=<token>".
 */
public class LoginUserTokenResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
