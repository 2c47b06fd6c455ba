/*
 * Declares the admin HTTP endpoints as a Retrofit interface: admin login and logout, listing and
 * deleting users, approving or rejecting wallet requests, adjusting a wallet by hand, and reading
 * recharge history and marking entries succeeded or failed. Paths carry no directory, so they
 * resolve against whatever base URL the Retrofit instance built for this interface uses.
 */
package com.jalrorix.dscsign;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AdminApi {

    @FormUrlEncoded
    @POST("admin_reject_wallet.php")
    Call<ApiResponse<Object>> rejectWallet(
            @Field("request_id") String requestId
    );

    @FormUrlEncoded
    @POST("admin_approve_wallet.php")
    Call<ApiResponse<Object>> approveWallet(
            @Field("request_id") String requestId
    );

    @POST("admin_logout.php")
    Call<ApiResponse<Object>> adminLogout();

    @GET("admin_get_wallet_requests.php")
    Call<WalletRequestResponse> getWalletRequests();

    /**
     * All four values go as text form fields, so the amount's format and the accepted action words
     * are left to the caller and the server.
     */
    @FormUrlEncoded
    @POST("admin_wallet_update.php")
    Call<ApiResponse<Object>> walletUpdate(
            @Field("user_id") String userId,
            @Field("amount") String amount,
            @Field("action") String action,
            @Field("reason") String reason
    );

    @FormUrlEncoded
    @POST("admin_login.php")
    Call<ApiResponse<ApiResponse.AdminData>> adminLogin(
            @Field("mobile") String mobile,
            @Field("password") String password
    );

    @GET("admin_get_recharge_history.php")
    Call<RechargeHistoryResponse> getRechargeHistory();

    /**
     * Sends the recharge entry under the form key id, not request_id as the wallet calls do.
     */
    @FormUrlEncoded
    @POST("admin_recharge_mark_success.php")
    Call<ApiResponse<Object>> markRechargeSuccess(@Field("id") String requestId);

    @FormUrlEncoded
    @POST("admin_recharge_mark_failed.php")
    Call<ApiResponse<Object>> markRechargeFailed(@Field("id") String requestId);

    @FormUrlEncoded
    @POST("admin_delete_user.php")
    Call<ApiResponse<Object>> deleteUser(@Field("user_id") String userId);

    @GET("admin_get_users.php")
    Call<AdminUsersResponse> getUsers();
}
