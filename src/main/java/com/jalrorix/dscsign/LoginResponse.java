/*
 * Gson maps the login reply onto status, message and a nested user. The getters turn missing
 * string fields into "" so callers need no null checks, but getUser returns null when the reply
 * has no user object.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("user")
    private User user;

    public String getStatus() {
        return status == null ? "" : status;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public User getUser() {
        return user;
    }

    /**
     * Profile fields of the user; the JSON key office_name maps to officeName, and each getter
     * gives "" in place of null.
     */
    public static class User {
        @SerializedName("id")   // API field name
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("email")
        private String email;

        @SerializedName("mobile")
        private String mobile;

        @SerializedName("office_name")
        private String officeName;

        public String getId() {
            return id == null ? "" : id;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getEmail() {
            return email == null ? "" : email;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public String getOfficeName() {
            return officeName == null ? "" : officeName;
        }
    }
}
