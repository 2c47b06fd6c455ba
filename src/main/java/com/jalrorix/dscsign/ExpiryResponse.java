/*
 * Gson models for an expiry-list reply: a top-level status, type and total, with a list of
 * per-person records under "data". String getters turn a missing or null field into "", which lets
 * ExpiryAdapter lowercase and compare them without null checks; int fields stay 0 when the key is
 * absent.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpiryResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

    @SerializedName("total")
    private int total;

    @SerializedName("data")
    private List<ExpiryData> data;

    /**
     * Unlike the string getters, this returns null when the reply has no "data" key, so callers
     * must check it.
     */
    public List<ExpiryData> getData() {
        return data;
    }

    public String getStatus() { return status != null ? status : ""; }
    public String getType() { return type != null ? type : ""; }
    public int getTotal() { return total; }

    public static class ExpiryData {

        @SerializedName("district")
        private String district;

        @SerializedName("block")
        private String block;

        @SerializedName("panchayat")
        private String panchayat;

        @SerializedName("name")
        private String name;

        @SerializedName("expiry_date")
        private String expiryDate;

        @SerializedName("days_left")
        private int daysLeft;

        @SerializedName("status")
        private String status;

        @SerializedName("color")
        private String color;

        public String getDistrict() { return district != null ? district : ""; }
        public String getBlock() { return block != null ? block : ""; }
        public String getPanchayat() { return panchayat != null ? panchayat : ""; }
        public String getName() { return name != null ? name : ""; }
        public String getExpiryDate() { return expiryDate != null ? expiryDate : ""; }
        /**
         * Shown as is in the days-left text; nothing here limits its range, so any count the reply
         * carries is displayed unchanged.
         */
        public int getDaysLeft() { return daysLeft; }
        public String getStatus() { return status != null ? status : ""; }
        public String getColor() { return color != null ? color : ""; }
    }
}
