/*
 * Gson-mapped price reply holding status, message, provider, class, validity year, token type and
 * price, all as strings. Every getter returns an empty string in place of null, so callers can
 * compare or display values without null checks.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class PriceResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("provider")
    private String provider;

    /**
     * Here the JSON key is "dsc_class", while OfferResponse reads "class".
     */
    @SerializedName("dsc_class")
    private String dscClass;

    @SerializedName("validity_year")
    private String validityYear;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("price")
    private String price;

    public String getStatus() {
        return status != null ? status : "";
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public String getProvider() {
        return provider != null ? provider : "";
    }

    public String getDscClass() {
        return dscClass != null ? dscClass : "";
    }

    public String getValidityYear() {
        return validityYear != null ? validityYear : "";
    }

    public String getTokenType() {
        return tokenType != null ? tokenType : "";
    }

    public String getPrice() {
        return price != null ? price : "";
    }
}
