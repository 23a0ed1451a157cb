package com.telnetro.trivoly.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Authentication token of the web service
 */
public class AuthToken {
    /**
     * Stays null when the JSON has no "token" key, so readers must handle a null token.
     */
    @SerializedName("token")
    public String token;
}
