/*
 * Gson model for a paged history reply: page, total and total_pages describe paging, and "data"
 * holds one entry per item with id, number, amount, status and date. Fields are public and have no
 * defaults, so absent strings stay null.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("page")
    public int page;

    @SerializedName("total")
    public int total;

    @SerializedName("total_pages")
    public int totalPages;

    @SerializedName("data")
    public List<HistoryData> data;

    public static class HistoryData {
        @SerializedName("id")
        public int id;
        @SerializedName("number")
        public String number;
        @SerializedName("amount")
        public String amount;
        @SerializedName("status")
        public String status;
        @SerializedName("date")
        public String date;
    }
}
