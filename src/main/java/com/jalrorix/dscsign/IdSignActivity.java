/*
 * Runs a four-step application form: PAN and Aadhaar numbers, then contact and address, then name,
 * mobile and bank details, then four document images. Each step is a container that is shown or
 * hidden; a Next button moves forward only after its step validates, and Back moves backward
 * before leaving the screen. A document is attached either by picking it, which copies it into the
 * cache, or by taking a camera shot into a temp file whose path waits in currentPhotoPath. Both
 * routes store the result in one of four File fields, chosen by a type code from 1 to 4. Those
 * fields and the pending path are kept through activity recreation via the saved-state bundle, and
 * submit passes everything to SubmitDSC.
 */
package com.jalrorix.dscsign;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IdSignActivity extends AppCompatActivity {

    private static final String TAG = "IdSignActivity";
    /**
     * Text inputs are always read through getTextValue, so the values that are validated and
     * submitted are trimmed.
     */
    private TextInputEditText etPan, etAadhaar, etEmail, etAddress, etPin;
    private TextInputEditText etName, etMobile, etAccount, etIfsc;

    /**
     * Navigation hides one container and shows the next, and the back handler checks them from
     * step 4 downward to find the visible one.
     */
    private LinearLayout step1Container, step2Container, step3Container, step4Container;
    private ProgressBar progressBar;
    private MaterialButton btnSubmit;

    /**
     * Holds the brand extra in upper case; it drives the title text and the banner choice and is
     * sent with the submission.
     */
    private String currentBrand = "IDSIGN"; // Dynamic based on intent

    /**
     * Each stays null until its document is attached; validateStep4 refuses to submit while any of
     * the four is null.
     */
    private File panFile, aadhaarFront, aadhaarBack, photoFile;
    /**
     * Path of the latest temp image from createImageFile, shared by all four camera launchers, so
     * only the most recent capture's path is kept.
     */
    private String currentPhotoPath;

    // Centralized loading dialog
    private LoadingDialog loadingDialog;

    // Pending launcher for permission result
    private ActivityResultLauncher<Intent> pendingLauncher;

    // ================= LAUNCHERS =================

    private final ActivityResultLauncher<Intent> panPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handlePickerResult(result.getResultCode(), result.getData(), 1));

    /**
     * Every picker launcher passes a fixed type code (1 PAN, 2 Aadhaar front, 3 Aadhaar back, 4
     * photo) that assignFile maps to a field; registering in field initializers happens before the
     * activity starts, which the result API requires.
     */
    private final ActivityResultLauncher<Intent> aadhaarPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handlePickerResult(result.getResultCode(), result.getData(), 2));

    private final ActivityResultLauncher<Intent> aadhaarBackPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handlePickerResult(result.getResultCode(), result.getData(), 3));

    private final ActivityResultLauncher<Intent> photoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handlePickerResult(result.getResultCode(), result.getData(), 4));

    /**
     * Camera launchers ignore the returned Intent because EXTRA_OUTPUT makes the camera write to
     * the file at currentPhotoPath; only the result code is checked.
     */
    private final ActivityResultLauncher<Intent> panCameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleCameraResult(result.getResultCode(), 1));

    private final ActivityResultLauncher<Intent> aadhaarCameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleCameraResult(result.getResultCode(), 2));

    private final ActivityResultLauncher<Intent> aadhaarBackCameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleCameraResult(result.getResultCode(), 3));

    private final ActivityResultLauncher<Intent> photoCameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleCameraResult(result.getResultCode(), 4));

    /**
     * Resumes the capture that checkCameraPermission deferred; pendingLauncher is not saved in the
     * bundle, so if the activity is rebuilt during the prompt it is null and nothing launches.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    if (pendingLauncher != null) dispatchTakePictureIntent(pendingLauncher);
                } else {
                    // A denial only shows a toast; pendingLauncher is left as it was.
                    Toast.makeText(this, "Camera permission required", Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Rebuilt (a rotation, or memory reclaimed) while the camera or picker was in front:
            // the pending capture and the files already attached carry on.
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            panFile = (File) savedInstanceState.getSerializable("panFile");
            aadhaarFront = (File) savedInstanceState.getSerializable("aadhaarFront");
            aadhaarBack = (File) savedInstanceState.getSerializable("aadhaarBack");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        setContentView(R.layout.activity_idsign);

        // The extra is optional; without it the brand stays "IDSIGN". Upper-casing lets the
        // contains checks below match any case, e.g. "vsign" becomes "VSIGN".
        String brand = getIntent().getStringExtra("brand");
        if (brand != null) {
            currentBrand = brand.toUpperCase();
        }

        TextView title = findViewById(R.id.idsignTitle);
        ImageView banner = findViewById(R.id.bannerIdsign);

        if (title != null) {
            String text = getString(R.string.apply_lic);
            // Every "LIC" in the string resource becomes the brand; if the resource has no "LIC",
            // the title shows it unchanged.
            title.setText(text.replace("LIC", currentBrand));
        }

        if (banner != null) {
            // The first matching keyword wins, so a brand containing both "PANTAGON" and "VSIGN"
            // gets the PANTAGON banner; any other brand, including the default, gets the IDSIGN
            // banner.
            if (currentBrand.contains("PANTAGON")) {
                banner.setImageResource(R.drawable.banner_dsign);
            } else if (currentBrand.contains("XTRATRUST")) {
                banner.setImageResource(R.drawable.banner_xtratrust);
            } else if (currentBrand.contains("VSIGN")) {
                banner.setImageResource(R.drawable.banner_vsign);
            } else {
                banner.setImageResource(R.drawable.banner_idsign);
            }
        }

        etPan = findViewById(R.id.etPan);
        etAadhaar = findViewById(R.id.etAadhaar);
        etEmail = findViewById(R.id.etEmail);
        etAddress = findViewById(R.id.etAddress);
        etPin = findViewById(R.id.etPin);
        etName = findViewById(R.id.etName);
        etMobile = findViewById(R.id.etMobile);
        etAccount = findViewById(R.id.etAccount);
        etIfsc = findViewById(R.id.etIfsc);

        step1Container = findViewById(R.id.step1Container);
        step2Container = findViewById(R.id.step2Container);
        step3Container = findViewById(R.id.step3Container);
        step4Container = findViewById(R.id.step4Container);

        progressBar = findViewById(R.id.progressBarIdSign);

        // Built once here and reused by submitData for every attempt.
        loadingDialog = new LoadingDialog(this);

        MaterialButton btnNext1 = findViewById(R.id.btnNext1);
        MaterialButton btnNext2 = findViewById(R.id.btnNext2);
        MaterialButton btnNext3 = findViewById(R.id.btnNext3);

        // Each document has a pair of buttons: "Select" opens the picker directly, and "Take" goes
        // through the camera-permission check first.
        findViewById(R.id.btnSelectPan).setOnClickListener(v -> openDocumentPicker(panPickerLauncher));
        findViewById(R.id.btnTakePan).setOnClickListener(v -> checkCameraPermission(panCameraLauncher));

        findViewById(R.id.btnSelectAadhaarFront).setOnClickListener(v -> openDocumentPicker(aadhaarPickerLauncher));
        findViewById(R.id.btnTakeAadhaarFront).setOnClickListener(v -> checkCameraPermission(aadhaarCameraLauncher));

        findViewById(R.id.btnSelectAadhaarBack).setOnClickListener(v -> openDocumentPicker(aadhaarBackPickerLauncher));
        findViewById(R.id.btnTakeAadhaarBack).setOnClickListener(v -> checkCameraPermission(aadhaarBackCameraLauncher));

        findViewById(R.id.btnSelectPhoto).setOnClickListener(v -> openDocumentPicker(photoPickerLauncher));
        findViewById(R.id.btnTakePhoto).setOnClickListener(v -> checkCameraPermission(photoCameraLauncher));

        btnSubmit = findViewById(R.id.btnSubmitIdSign);

        // On failure the validator has already set "Required" on the first empty field, and the
        // step stays visible.
        btnNext1.setOnClickListener(v -> {
            if (validateStep1()) {
                step1Container.setVisibility(View.GONE);
                step2Container.setVisibility(View.VISIBLE);
            }
        });

        btnNext2.setOnClickListener(v -> {
            if (validateStep2()) {
                step2Container.setVisibility(View.GONE);
                step3Container.setVisibility(View.VISIBLE);
            }
        });

        btnNext3.setOnClickListener(v -> {
            if (validateStep3()) {
                step3Container.setVisibility(View.GONE);
                step4Container.setVisibility(View.VISIBLE);
            }
        });

        btnSubmit.setOnClickListener(v -> {
            if (validateStep4()) {
                submitData();
            }
        });

        setupBannerAnimation();

        // Walks the steps backward. On step 1 the callback disables itself and then re-dispatches
        // so the default back action runs; while it is still enabled, re-dispatching would just
        // call this same callback again.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (step4Container.getVisibility() == View.VISIBLE) {
                    step4Container.setVisibility(View.GONE);
                    step3Container.setVisibility(View.VISIBLE);
                } else if (step3Container.getVisibility() == View.VISIBLE) {
                    step3Container.setVisibility(View.GONE);
                    step2Container.setVisibility(View.VISIBLE);
                } else if (step2Container.getVisibility() == View.VISIBLE) {
                    step2Container.setVisibility(View.GONE);
                    step1Container.setVisibility(View.VISIBLE);
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the attached documents survive recreation along with the
        // pending capture path.
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putSerializable("panFile", panFile);
        outState.putSerializable("aadhaarFront", aadhaarFront);
        outState.putSerializable("aadhaarBack", aadhaarBack);
        outState.putSerializable("photoFile", photoFile);
    }

    /**
     * Entrance animations for the banner, logo card and title; each view is optional and is
     * skipped if the layout lacks it.
     */
    private void setupBannerAnimation() {
        View banner = findViewById(R.id.bannerIdsign);
        View logoCard = findViewById(R.id.logoCardIdsign);
        View title = findViewById(R.id.idsignTitle);

        if (banner != null) {
            banner.setAlpha(0f);
            banner.setScaleX(0.7f);
            banner.setScaleY(0.7f);

            banner.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(800)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .start();
        }

        if (logoCard != null) {
            logoCard.setAlpha(0f);
            logoCard.setRotationY(-180f);
            // A large camera distance softens the perspective of the Y-axis flip, so the card does
            // not stretch oversize mid-rotation.
            logoCard.setCameraDistance(12000f);

            logoCard.animate()
                    .alpha(1f)
                    .rotationY(0f)
                    .setDuration(1200)
                    .setStartDelay(300)
                    .setInterpolator(new OvershootInterpolator(1.4f))
                    .start();

            // Moves the card up and down between -15 and 15 pixels, 2.5 s each way, reversing with
            // no end.
            ObjectAnimator float_anim = ObjectAnimator.ofFloat(logoCard, "translationY", -15f, 15f);
            float_anim.setDuration(2500);
            float_anim.setRepeatMode(ObjectAnimator.REVERSE);
            float_anim.setRepeatCount(ObjectAnimator.INFINITE);
            float_anim.start();
        }

        if (title != null) {
            title.setAlpha(0f);
            title.setTranslationY(60f);

            title.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(900)
                    .setStartDelay(500)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Each validator checks its fields in order and stops at the first one that is empty after
     * trimming; only emptiness is checked, not format.
     */
    private boolean validateStep1() {
        if (getTextValue(etPan).isEmpty()) {
            etPan.setError("Required");
            return false;
        }
        if (getTextValue(etAadhaar).isEmpty()) {
            etAadhaar.setError("Required");
            return false;
        }
        return true;
    }

    private boolean validateStep2() {
        if (getTextValue(etEmail).isEmpty()) {
            etEmail.setError("Required");
            return false;
        }
        if (getTextValue(etAddress).isEmpty()) {
            etAddress.setError("Required");
            return false;
        }
        if (getTextValue(etPin).isEmpty()) {
            etPin.setError("Required");
            return false;
        }
        return true;
    }

    private boolean validateStep3() {
        if (getTextValue(etName).isEmpty()) {
            etName.setError("Required");
            return false;
        }
        if (getTextValue(etMobile).isEmpty()) {
            etMobile.setError("Required");
            return false;
        }
        if (getTextValue(etAccount).isEmpty()) {
            etAccount.setError("Required");
            return false;
        }
        if (getTextValue(etIfsc).isEmpty()) {
            etIfsc.setError("Required");
            return false;
        }
        return true;
    }

    /**
     * Checks the attached files rather than text, and its toast names the first missing document.
     */
    private boolean validateStep4() {
        if (panFile == null) {
            Toast.makeText(this, "Upload PAN", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (aadhaarFront == null) {
            Toast.makeText(this, "Upload Aadhaar Front", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (aadhaarBack == null) {
            Toast.makeText(this, "Upload Aadhaar Back", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (photoFile == null) {
            Toast.makeText(this, "Upload Photo", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // ================= FILE SELECTION =================

    private void openDocumentPicker(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeTypes = {"image/*", "application/pdf"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        launcher.launch(intent);
    }

    /**
     * If permission is already granted the camera opens at once; otherwise the launcher is
     * remembered so the permission callback can continue the capture.
     */
    private void checkCameraPermission(ActivityResultLauncher<Intent> launcher) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent(launcher);
        } else {
            this.pendingLauncher = launcher;
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * The local photoFile is only the capture target, not the field of the same name; that field
     * is set later in handleCameraResult. The FileProvider authority must match the provider
     * declared as the package name plus ".fileprovider".
     */
    private void dispatchTakePictureIntent(ActivityResultLauncher<Intent> launcher) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = createImageFile();
            Uri photoURI = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            launcher.launch(takePictureIntent);
        } catch (IOException ex) {
            // If the temp file cannot be created, the error is logged and no camera is opened.
            Log.e(TAG, "Error creating file", ex);
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile adds its own random part to the name, so two captures in the same second
        // still get different files in the app's external Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        // Set as a side effect so handleCameraResult can find the file once the camera returns.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * A cancelled picker or empty result changes nothing.
     */
    private void handlePickerResult(int resultCode, Intent data, int type) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Copied into the cache as "doc_" plus the type, e.g. an Aadhaar front becomes doc_2;
            // picking again for the same slot overwrites that file, and the original extension is
            // dropped.
            File file = getFileFromUri(uri, "doc_" + type);
            // A failed copy gives null; the slot then keeps what it had.
            if (file != null) assignFile(file, type);
            else Toast.makeText(this, "Failed to attach file", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCameraResult(int resultCode, int type) {
        // On cancel the slot keeps its old file; the type comes from the launcher and the path
        // from the latest capture.
        if (resultCode == RESULT_OK && currentPhotoPath != null) {
            File file = new File(currentPhotoPath);
            assignFile(file, type);
        }
    }

    /**
     * Callers pass only codes 1 to 4, matching the launchers.
     */
    private void assignFile(File file, int type) {
        if (type == 1) panFile = file;
        else if (type == 2) aadhaarFront = file;
        else if (type == 3) aadhaarBack = file;
        else if (type == 4) photoFile = file;

        Toast.makeText(this, "File Attached", Toast.LENGTH_SHORT).show();
    }

    private File getFileFromUri(Uri uri, String name) {
        try {
            File file = new File(getCacheDir(), name);
            // The output file is opened before the null check on the input stream, so a null
            // stream leaves an empty cache file and the method returns null.
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 FileOutputStream outputStream = new FileOutputStream(file)) {
                if (inputStream == null) return null;
                // Copies the whole stream in 1 KB chunks; any exception is logged and gives null.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "Error getting file from URI", e);
            return null;
        }
    }

    private String getTextValue(TextInputEditText tv) {
        // A missing view or null text gives "", so callers can treat it like an empty field.
        return (tv != null && tv.getText() != null) ? tv.getText().toString().trim() : "";
    }

    // ================= SUBMIT API (CENTRALIZED) =================

    private void submitData() {
        // The dialog, progress bar and disabled button block a second submit until the callback
        // runs.
        loadingDialog.show("Submitting Application...");
        progressBar.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);

        // The arguments follow SubmitDSC's order: bank and contact details first, then the PAN and
        // Aadhaar numbers, then the four files.
        SubmitDSC.submitApplication(this, currentBrand,
                getTextValue(etName), getTextValue(etMobile), getTextValue(etAccount), getTextValue(etIfsc),
                getTextValue(etEmail), getTextValue(etAddress), getTextValue(etPin),
                getTextValue(etPan), getTextValue(etAadhaar),
                panFile, aadhaarFront, aadhaarBack, photoFile,
                success -> {
                    // The UI is restored whatever the outcome; only success closes the screen, so
                    // after a failure the filled form stays for another try.
                    loadingDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    btnSubmit.setEnabled(true);
                    if (success) {
                        finish();
                    }
                });
    }
}
