package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model shared by the employee list, add, edit, delete and cleanup calls.
 */
public class PeoResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<Employee> data;

    /**
     * An absent deleted_count leaves the int at 0.
     */
    @SerializedName("deleted_count")
    private int deletedCount;

    /**
     * An absent status or message reads as an empty string, so callers compare without a null
     * check.
     */
    public String getStatus() { return status != null ? status : ""; }
    public String getMessage() { return message != null ? message : ""; }

    /**
     * Null when the response has no "data" field.
     */
    public List<Employee> getData() { return data; }

    public int getDeletedCount() { return deletedCount; }
}
