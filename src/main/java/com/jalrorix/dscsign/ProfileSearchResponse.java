/*
 * Holds a Gson-parsed JSON reply with a status and a nested Data object carrying a person's name,
 * designation, office, mobile and email, with no id, account status or creation time. The String
 * getters turn missing keys into "", while getData() returns null when the reply lacks a data
 * object.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class ProfileSearchResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private Data data;

    public String getStatus() { return status != null ? status : ""; }
    public Data getData() { return data; }

    /**
     * Keys absent from the JSON leave these fields null, which the getters below hide by returning
     * "".
     */
    public static class Data {

        @SerializedName("name")
        private String name;

        @SerializedName("designation")
        private String designation;

        @SerializedName("office_name")
        private String office_name;

        @SerializedName("office_address")
        private String office_address;

        @SerializedName("mobile")
        private String mobile;

        @SerializedName("email")
        private String email;

        public String getName() { return name != null ? name : ""; }
        public String getDesignation() { return designation != null ? designation : ""; }
        public String getOffice_name() { return office_name != null ? office_name : ""; }
        public String getOffice_address() { return office_address != null ? office_address : ""; }
        public String getMobile() { return mobile != null ? mobile : ""; }
        public String getEmail() { return email != null ? email : ""; }
    }
}
