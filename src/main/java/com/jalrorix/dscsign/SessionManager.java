/*
 * Stores the signed-in user's details and some project and payment values in one private
 * SharedPreferences file, and reads them back. Each writer method puts its keys through the one
 * Editor made in the constructor and commits at once, so values are on disk before it returns.
 * Getters return "" for keys never written or cleared, and isLoggedIn() reads the flag that only
 * createLoginSession() sets. logoutUser() wipes the whole file and opens MainActivity.
 */
package com.jalrorix.dscsign;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SessionManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "WORK_MASTER_RA_BILL";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "is_login";

    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String MOBILE = "mobile";
    private static final String EMAIL = "email";
    private static final String USER_TYPE = "user_type";
    private static final String PROJECT_ID = "project_id";
    private static final String WORK_CODE = "work_code";
    private static final String BILL_NO = "bill_no";
    private static final String PAYMENT_ID = "payment_id";
    private static final String PAYMENT_STATUS = "payment_status";

    /**
     * The editor is made once and reused; every method commits before returning, so no staged
     * change carries over to the next call.
     */
    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    // Create login session
    public void createLoginSession(String userId, String userName, String mobile, String email, String userType) {
        // Setting this flag makes isLoggedIn() return true from now on, even after the app
        // restarts, until logoutUser() clears the file.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(USER_ID, userId);
        editor.putString(USER_NAME, userName);
        editor.putString(MOBILE, mobile);
        editor.putString(EMAIL, email);
        editor.putString(USER_TYPE, userType);
        editor.commit();
    }

    // Save project data
    public void saveProjectSession(String projectId, String workCode, String billNo) {
        editor.putString(PROJECT_ID, projectId);
        editor.putString(WORK_CODE, workCode);
        editor.putString(BILL_NO, billNo);
        editor.commit();
    }

    // Save payment session
    public void savePaymentSession(String paymentId, String paymentStatus) {
        editor.putString(PAYMENT_ID, paymentId);
        editor.putString(PAYMENT_STATUS, paymentStatus);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // False when no login session was ever created or after a logout.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void logoutUser() {
        // clear() removes every key, project and payment values included, not just the login ones.
        editor.clear();
        editor.commit();
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets startActivity() work when the stored context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    // Getters
    public String getUserId() { return pref.getString(USER_ID, ""); }
    public String getUserName() { return pref.getString(USER_NAME, ""); }
    public String getMobile() { return pref.getString(MOBILE, ""); }
    public String getEmail() { return pref.getString(EMAIL, ""); }
    public String getUserType() { return pref.getString(USER_TYPE, ""); }
    public String getProjectId() { return pref.getString(PROJECT_ID, ""); }
    public String getWorkCode() { return pref.getString(WORK_CODE, ""); }
    public String getBillNo() { return pref.getString(BILL_NO, ""); }
    public String getPaymentId() { return pref.getString(PAYMENT_ID, ""); }
    public String getPaymentStatus() { return pref.getString(PAYMENT_STATUS, ""); }

    public void clearProjectSession() {
        // Removes only the project keys; the login session and payment values stay.
        editor.remove(PROJECT_ID);
        editor.remove(WORK_CODE);
        editor.remove(BILL_NO);
        editor.commit();
    }

    public void clearPaymentSession() {
        editor.remove(PAYMENT_ID);
        editor.remove(PAYMENT_STATUS);
        editor.commit();
    }
}
