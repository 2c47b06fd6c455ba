/*
 * Declares the user-side HTTP endpoints as a Retrofit interface, each path under
 * digitalsignaturecertificate/api/. Calls cover registration, login, profile, a three-step
 * password reset, employee records filtered by district, block and panchayat, KYC submission and
 * support tickets, and price, status and expiry lookups. @FormUrlEncoded methods send their @Field
 * values as a form body, while @Query parameters are appended to the URL, so the GET calls carry
 * no body. Each method only returns a Call; nothing is sent until the caller executes or enqueues
 * it.
 */
package com.jalrorix.dscsign;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Registration posts all seven profile and credential fields in one form; the reply is reduced
     * to a status and message.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/register.php")
    Call<BasicResponse> registerUser(
            @Field("name") String name,
            @Field("designation") String designation,
            @Field("office_name") String office_name,
            @Field("office_address") String office_address,
            @Field("mobile") String mobile,
            @Field("email") String email,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/login.php")
    Call<LoginResponse> loginUser(
            @Field("mobile") String mobile,
            @Field("password") String password
    );

    /**
     * This GET and the following POST share profile.php; the HTTP verb decides whether the server
     * reads the profile or takes a new office name.
     */
    @GET("digitalsignaturecertificate/api/profile.php")
    Call<ProfileResponse> getProfile(
            @Query("mobile") String mobile
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/profile.php")
    Call<BasicResponse> updateOfficeName(
            @Field("mobile") String mobile,
            @Field("office_name") String officeName
    );

    /**
     * Sends the record id together with the new district, block and panchayat as one form.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/transfer.php")
    Call<BasicResponse> transferUser(
            @Field("id") String id,
            @Field("district") String district,
            @Field("block") String block,
            @Field("panchayat") String panchayat
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/retire_user.php")
    Call<BasicResponse> retireUser(
            @Field("id") String id
    );

    /**
     * First of three reset calls; verifyOtp and resetPassword send the same mobile, and nothing in
     * this interface enforces that order.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/forgot_password.php")
    Call<BasicResponse> sendOtp(
            @Field("mobile") String mobile
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/verify_otp.php")
    Call<BasicResponse> verifyOtp(
            @Field("mobile") String mobile,
            @Field("otp") String otp
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/reset_password.php")
    Call<BasicResponse> resetPassword(
            @Field("mobile") String mobile,
            @Field("new_password") String newPassword
    );

    /**
     * The year is an int query parameter, sent as its decimal text, so 2 becomes year=2; the token
     * parameter carries the token type.
     */
    @GET("digitalsignaturecertificate/api/getoffer.php")
    Call<OfferResponse> getOffer(
            @Query("provider") String provider,
            @Query("class") String dscClass,
            @Query("year") int year,
            @Query("token") String tokenType
    );

    /**
     * Employee add, list, delete and edit all return PeoResponse, so callers read one reply shape
     * for every employee action.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/api_addpeo.php")
    Call<PeoResponse> addEmployee(
            @Field("name") String name,
            @Field("designation") String designation,
            @Field("mobile") String mobile,
            @Field("district") String district,
            @Field("block") String block,
            @Field("panchayat") String panchayat
    );

    /**
     * The three filters go into the query string; Retrofit leaves out a query parameter whose
     * value is null.
     */
    @GET("digitalsignaturecertificate/api/getpeo.php")
    Call<PeoResponse> getEmployees(
            @Query("district") String district,
            @Query("block") String block,
            @Query("panchayat") String panchayat
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/api_delpeo.php")
    Call<PeoResponse> deleteEmployee(@Field("id") String id);

    /**
     * Edit resends every field, not just the changed ones, keyed by the record id.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/api_editpeo.php")
    Call<PeoResponse> editEmployee(
            @Field("id") String id,
            @Field("name") String name,
            @Field("designation") String designation,
            @Field("mobile") String mobile,
            @Field("district") String district,
            @Field("block") String block,
            @Field("panchayat") String panchayat
    );

    /**
     * Posts with no form fields, so the request only triggers the endpoint.
     */
    @POST("digitalsignaturecertificate/api/del_run.php")
    Call<PeoResponse> cleanupDatabase();

    // ===== KYC =====
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/kyc_submit.php")
    Call<BasicResponse> submitKYC(
            @Field("mobile") String mobile,
            @Field("kyc_id") String kycId,
            @Field("year") String years
    );

    // ===== KYC SUPPORT APIs =====
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/send_idsign_support.php")
    Call<BasicResponse> sendIdsignSupport(
            @Field("kyc_id") String kycId,
            @Field("pan_number") String panNumber,
            @Field("mobile_number") String mobileNumber
    );

    /**
     * Like the other provider support calls, sends kyc_id, pan_number and mobile_number; only the
     * path changes.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/vsign_support.php")
    Call<BasicResponse> sendVsignSupport(
            @Field("kyc_id") String kycId,
            @Field("pan_number") String panNumber,
            @Field("mobile_number") String mobileNumber
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/emudra_support.php")
    Call<BasicResponse> sendEmudraSupport(
            @Field("kyc_id") String kycId,
            @Field("pan_number") String panNumber,
            @Field("mobile_number") String mobileNumber
    );

    /**
     * This support endpoint expects the keys pan and mobile instead of pan_number and
     * mobile_number.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/send_ncode_support.php")
    Call<BasicResponse> sendNcodeSupport(
            @Field("kyc_id") String kycId,
            @Field("pan") String pan,
            @Field("mobile") String mobile
    );

    /**
     * Reports a payment problem with the KYC id plus the tr_id and utr_no values.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/payment_issue.php")
    Call<BasicResponse> sendPaymentIssue(
            @Field("kyc_id") String kycId,
            @Field("tr_id") String trId,
            @Field("utr_no") String utrNo
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/send_pantagon_support.php")
    Call<BasicResponse> sendPantagonSupport(
            @Field("kyc_id") String kycId,
            @Field("pan_number") String panNumber,
            @Field("mobile_number") String mobileNumber
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/send_xtratrust_support.php")
    Call<BasicResponse> sendXtratrustSupport(
            @Field("kyc_id") String kycId,
            @Field("pan_number") String panNumber,
            @Field("mobile_number") String mobileNumber
    );

    /**
     * Takes only the KYC id and a state value, unlike the provider support calls.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/state_issue.php")
    Call<BasicResponse> sendStateIssue(
            @Field("kyc_id") String kycId,
            @Field("state") String state
    );

    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/video_issue.php")
    Call<BasicResponse> sendVideoIssue(
            @Field("kyc_id") String kycId
    );

    /**
     * Same four inputs as getOffer but under different query keys: dsc_class, validity_year and
     * token_type instead of class, year and token.
     */
    @GET("digitalsignaturecertificate/api/get_dsc_price.php")
    Call<PriceResponse> getDscPrice(
            @Query("provider") String provider,
            @Query("dsc_class") String dscClass,
            @Query("validity_year") int year,
            @Query("token_type") String tokenType
    );

    @GET("digitalsignaturecertificate/api/status.php")
    Call<StatusResponse> checkStatus(
            @Query("mobile") String mobile
    );

    /**
     * The block name and a type string are both query parameters on dsc_api.php.
     */
    @GET("digitalsignaturecertificate/api/dsc_api.php")
    Call<ExpiryResponse> getDscExpiry(
            @Query("block") String blockName,
            @Query("type") String type
    );

    /**
     * Posts a single code field and reads back only the basic status and message.
     */
    @FormUrlEncoded
    @POST("digitalsignaturecertificate/api/check_other.php")
    Call<BasicResponse> checkOther(
            @Field("code") String code
    );

}
