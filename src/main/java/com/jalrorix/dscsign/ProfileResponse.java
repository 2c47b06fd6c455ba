/*
 * Holds a JSON reply parsed with Gson: a top-level status plus a nested Data object with one
 * account's details. Gson fills the private fields by the keys in @SerializedName, so a field can
 * be renamed in Java as long as its key stays the same. Every String getter returns "" in place of
 * null. getData(), though, returns null when the reply has no data object, so callers check it
 * first, as the profile search does.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private Data data;

    /**
     * A missing status becomes "", so equality checks on it never meet null.
     */
    public String getStatus() { return status != null ? status : ""; }
    public Data getData() { return data; }

    public static class Data {
        @SerializedName("id")
        private String id;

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

        @SerializedName("status")
        private String status;

        @SerializedName("created_at")
        private String created_at;

        public String getId() { return id != null ? id : ""; }
        public String getName() { return name != null ? name : ""; }
        public String getDesignation() { return designation != null ? designation : ""; }
        public String getOffice_name() { return office_name != null ? office_name : ""; }
        public String getOffice_address() { return office_address != null ? office_address : ""; }
        public String getMobile() { return mobile != null ? mobile : ""; }
        public String getEmail() { return email != null ? email : ""; }
        public String getStatus() { return status != null ? status : ""; }
        public String getCreated_at() { return created_at != null ? created_at : ""; }
    }
}
