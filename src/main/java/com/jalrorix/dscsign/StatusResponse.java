/*
 * Holds the status reply, with Gson filling each field from the JSON key named in its annotation.
 * Each getter turns a missing or null value into an empty string, so callers can use string
 * methods without null checks.
 */
package com.jalrorix.dscsign;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("provider")
    private String provider;
    @SerializedName("application_status")
    private String applicationStatus;
    @SerializedName("message")
    private String message;

    @NonNull
    public String getStatus() { return status != null ? status : ""; }
    @NonNull
    public String getProvider() { return provider != null ? provider : ""; }
    @NonNull
    public String getApplicationStatus() { return applicationStatus != null ? applicationStatus : ""; }
    @NonNull
    public String getMessage() { return message != null ? message : ""; }
}
