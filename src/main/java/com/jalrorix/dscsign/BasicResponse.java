/*
 * Holds a reply's status and message; each getter turns a missing or null value into an empty
 * string, so {"message":"ok"} yields status "".
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class BasicResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status != null ? status : "";
    }

    public String getMessage() {
        return message != null ? message : "";
    }
}
