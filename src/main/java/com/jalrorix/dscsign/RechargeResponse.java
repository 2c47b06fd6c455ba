/*
 * Holds a recharge reply from Gson: status, message, both transaction ids, number and amount, all
 * kept as Strings.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

public class RechargeResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("txid")
    public String txid;

    @SerializedName("provider_txid")
    public String providerTxid;

    @SerializedName("number")
    public String number;

    @SerializedName("amount")
    public String amount;
}
