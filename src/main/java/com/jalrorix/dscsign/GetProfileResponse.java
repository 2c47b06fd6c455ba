/*
 * Maps a profile reply through Gson's @SerializedName keys into private fields that are read only
 * through getters. Every String getter turns a missing or null value into an empty string, so
 * callers can use the result directly. getProfile is the exception and returns null when the reply
 * has no profile object.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class GetProfileResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("profile")
    private Profile profile;

    /**
     * This outer status is separate from Profile.getStatus, which reads the profile's own status
     * key.
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Snake_case keys such as office_name map to camelCase fields, and id stays 0 when the reply
     * has no id key.
     */
    public static class Profile {

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("designation")
        private String designation;

        @SerializedName("office_name")
        private String officeName;

        @SerializedName("office_address")
        private String officeAddress;

        @SerializedName("mobile")
        private String mobile;

        @SerializedName("email")
        private String email;

        @SerializedName("status")
        private String status;

        @SerializedName("created_at")
        private String createdAt;

        public int getId() {
            return id;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getDesignation() {
            return designation == null ? "" : designation;
        }

        public String getOfficeName() {
            return officeName == null ? "" : officeName;
        }

        public String getOfficeAddress() {
            return officeAddress == null ? "" : officeAddress;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public String getEmail() {
            return email == null ? "" : email;
        }

        public String getStatus() {
            return status == null ? "" : status;
        }

        public String getCreatedAt() {
            return createdAt == null ? "" : createdAt;
        }
    }
}
