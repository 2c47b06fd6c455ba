/*
 * Gson-mapped body of an offer reply, carrying status and message along with the offer's provider,
 * class, validity year, token type, original price, discount percent, final price and end. Every
 * field is kept as a string. Only getStatus and getMessage turn a missing value into an empty
 * string; the other eight getters can return null.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class OfferResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("provider")
    private String provider;

    /**
     * The JSON key "class" is a Java keyword, so it maps to dscClass instead.
     */
    @SerializedName("class")
    private String dscClass;

    @SerializedName("validity_year")
    private String validityYear;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("original_price")
    private String originalPrice;

    @SerializedName("discount_percent")
    private String discountPercent;

    @SerializedName("final_price")
    private String finalPrice;

    @SerializedName("offer_end")
    private String offerEnd;

    public String getStatus() {
        return status != null ? status : "";
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public String getProvider() {
        return provider;
    }

    public String getDscClass() {
        return dscClass;
    }

    public String getValidityYear() {
        return validityYear;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public String getOfferEnd() {
        return offerEnd;
    }
}
