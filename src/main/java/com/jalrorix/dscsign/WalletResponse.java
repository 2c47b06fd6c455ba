/*
 * Holds a wallet reply from Gson: status, the balance kept as a String, and the user's id, mobile
 * and name in a nested object.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class WalletResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("wallet_balance")
    public String wallet_balance;

    @SerializedName("user")
    public User user;

    public static class User {
        @SerializedName("id")
        public int id;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("name")
        public String name;
    }
}
