/*
 * Gson model of the web service's reply: a status string, a numeric code and an error message.
 */
package com.telnetro.trivoly.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Generic response of the web service
 */
public class ApiResponse {
    @SerializedName("status")
    public String status;

    @SerializedName("code")
    public int code;

    @SerializedName("errorMessage")
    public String errorMessage;
}
