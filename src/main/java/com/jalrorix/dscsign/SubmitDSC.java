/*
 * Uploads a certificate application as one multipart form POST, choosing the endpoint from the
 * provider name. Text fields always go in, with null turned into an empty string, while each image
 * part is added only when its file exists. OkHttp sends the request on its own threads. Both
 * outcomes are moved to the main looper, where they show a toast and report success or failure
 * through SubmitCallback.
 */
package com.jalrorix.dscsign;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SubmitDSC {
    
    /**
     * Called on the main thread, with true only for a 2xx reply. It is not called when the
     * provider matches no endpoint.
     */
    public interface SubmitCallback {
        void onResult(boolean success);
    }

    public static void submitApplication(
            Context context,
            String provider,
            String name,
            String mobile,
            String account,
            String ifsc,
            String email,
            String address,
            String pinCode,
            String panNumber,
            String aadhaarNumber,
            File panFile,
            File aadhaarFront,
            File aadhaarBack,
            File photoFile,
            SubmitCallback callback
    ) {

        String url = "";

        // Select API based on provider
        switch (provider) {
            case "VSIGN":
                url = "https://dsc-portal.example/digitalsignaturecertificate/api/vsign.php";
                break;
            case "NCODE":
                url = "https://dsc-portal.example/digitalsignaturecertificate/api/ncode.php";
                break;
            case "EMUDRA":
                url = "https://dsc-portal.example/digitalsignaturecertificate/api/emudra.php";
                break;
            case "IDSIGN":
                url = "https://dsc-portal.example/digitalsignaturecertificate/api/idsign.php";
                break;
            case "XTRATRUST":
                url = "https://dsc-portal.example/digitalsignaturecertificate/api/xtratrust.php";
                break;
            case "PANTAGON SIGN":
                url = "https://dsc-portal.example/digitalsignaturecertificate/api/pantagon.php";
                break;
        }

        // For an unknown provider this returns with no request, no toast and no callback.
        if (url.isEmpty()) return;

        // A new client is built for each submission.
        OkHttpClient client = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // 🔹 Add form fields (null-safe)
        builder.addFormDataPart("name", name != null ? name : "");
        // Every text key is sent even when its value is empty, so the server always receives the
        // full set of field names.
        builder.addFormDataPart("mobile", mobile != null ? mobile : "");
        builder.addFormDataPart("account_number", account != null ? account : "");
        builder.addFormDataPart("ifsc_code", ifsc != null ? ifsc : "");
        builder.addFormDataPart("email", email != null ? email : "");
        builder.addFormDataPart("address", address != null ? address : "");
        builder.addFormDataPart("pin_code", pinCode != null ? pinCode : "");
        builder.addFormDataPart("pan_number", panNumber != null ? panNumber : "");
        builder.addFormDataPart("aadhaar_number", aadhaarNumber != null ? aadhaarNumber : "");

        // 🔹 Media type for images
        MediaType imageType = MediaType.parse("image/*");

        // 🔹 Add image files (if exist)
        if (panFile != null && panFile.exists())
            builder.addFormDataPart("pan_file", "pan.jpg", RequestBody.create(panFile, imageType));

        // Part names and fixed file names such as "front.jpg" are sent whatever the real file is
        // called. A null or missing file drops only that part, and the upload still goes ahead.
        if (aadhaarFront != null && aadhaarFront.exists())
            builder.addFormDataPart("aadhaar_front", "front.jpg", RequestBody.create(aadhaarFront, imageType));

        if (aadhaarBack != null && aadhaarBack.exists())
            builder.addFormDataPart("aadhaar_back", "back.jpg", RequestBody.create(aadhaarBack, imageType));

        if (photoFile != null && photoFile.exists())
            builder.addFormDataPart("photo_file", "photo.jpg", RequestBody.create(photoFile, imageType));

        // 🔹 Build request
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // 🔹 Execute asynchronously
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread, while Toast and the caller's callback
                // need the main thread, so both are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context, "Upload Failed", Toast.LENGTH_LONG).show();
                    if (callback != null) callback.onResult(false);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Only the HTTP status decides the result; the response body is never read.
                    if (response.isSuccessful()) {
                        Toast.makeText(context, "Application Submitted Successfully", Toast.LENGTH_LONG).show();
                        if (callback != null) callback.onResult(true);
                    } else {
                        Toast.makeText(context, "Upload Failed", Toast.LENGTH_LONG).show();
                        if (callback != null) callback.onResult(false);
                    }
                    // Closing releases the connection back to the client, and it happens after the
                    // status has been read.
                    response.close();
                });
            }
        });
    }
}
