/*
 * Callback contract for a request's outcomes: success with parsed JSON, failure, no connection,
 * expired session, and loading changes.
 */
package com.jalrorix.dscsign;

import org.json.JSONObject;

public interface ApiListener {
    void onSuccess(JSONObject response, String message);
    void onFailed(String error, String apiName);
    void onNoInternet(String apiName);
    void onSessionExpired(String apiName);
    void onLoading(boolean isLoading);
}
