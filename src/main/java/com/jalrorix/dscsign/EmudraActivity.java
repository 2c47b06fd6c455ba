/*
 * Runs a four-step form for an application sent as "EMUDRA". The first three steps collect
 * identity, contact and bank details, and the fourth fills four document slots by picking a
 * document or taking a photo. Each Next button checks only its own step before swapping the
 * visible container, and the back callback walks the steps in reverse before the activity may
 * close. Picked documents are copied into the cache directory, while a camera capture writes into
 * a file created before the camera opens, whose path is kept in currentPhotoPath. Submit hands
 * every value and file to SubmitDSC.submitApplication and finishes the activity only on success.
 */
package com.jalrorix.dscsign;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class EmudraActivity extends AppCompatActivity {

    private static final String TAG = "EmudraActivity";

    private LinearLayout step1Container, step2Container, step3Container, step4Container;
    private ProgressBar progressBar;
    private MaterialButton btnSubmit;

    private TextInputEditText etPan, etAadhaar, etEmail, etAddress, etPin,
            etName, etMobile, etAccount, etIfsc;

    /**
     * One file per document slot, numbered 1 to 4 (PAN, Aadhaar front, Aadhaar back, photo)
     * consistently across the launchers, the two result handlers and assignFile; each stays null
     * until attached, which is what validateStep4 checks.
     */
    private File panFile, aadhaarFront, aadhaarBack, photoFile;

    // Loading Dialog
    private LoadingDialog loadingDialog;

    // Camera Permission Handling
    private ActivityResultLauncher<Intent> pendingLauncher;
    /**
     * Set by createImageFile each time a capture starts and read by handleCameraResult; all four
     * camera launchers share it, so a result always refers to the capture file created last.
     */
    private String currentPhotoPath;

    /**
     * The int given to the handler (1 to 4) selects the slot in assignFile; launchers are
     * registered as fields because registerForActivityResult must be called before the activity
     * reaches the started state.
     */
    private final ActivityResultLauncher<Intent> panPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handlePickerResult(result.getResultCode(), result.getData(), 1)
    );

    private final ActivityResultLauncher<Intent> aadhaarPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handlePickerResult(result.getResultCode(), result.getData(), 2)
    );

    private final ActivityResultLauncher<Intent> aadhaarBackPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handlePickerResult(result.getResultCode(), result.getData(), 3)
    );

    private final ActivityResultLauncher<Intent> photoPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handlePickerResult(result.getResultCode(), result.getData(), 4)
    );

    /**
     * No intent data is passed on: with EXTRA_OUTPUT set, the camera writes the image to the given
     * URI rather than returning it in the result.
     */
    private final ActivityResultLauncher<Intent> panCameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleCameraResult(result.getResultCode(), 1)
    );

    private final ActivityResultLauncher<Intent> aadhaarCameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleCameraResult(result.getResultCode(), 2)
    );

    private final ActivityResultLauncher<Intent> aadhaarBackCameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleCameraResult(result.getResultCode(), 3)
    );

    private final ActivityResultLauncher<Intent> photoCameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleCameraResult(result.getResultCode(), 4)
    );

    /**
     * On grant this resumes the capture that checkCameraPermission deferred by storing its
     * launcher in pendingLauncher; on denial no camera is opened and the slot keeps its current
     * file.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    if (pendingLauncher != null) dispatchTakePictureIntent(pendingLauncher);
                } else {
                    Toast.makeText(this, "Camera permission required", Toast.LENGTH_SHORT).show();
                }
            }
    );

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
        setContentView(R.layout.activity_emudra);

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
        progressBar = findViewById(R.id.progressBarEmudra);
        loadingDialog = new LoadingDialog(this);

        MaterialButton btnNext1 = findViewById(R.id.btnNext1);
        MaterialButton btnNext2 = findViewById(R.id.btnNext2);
        MaterialButton btnNext3 = findViewById(R.id.btnNext3);

        findViewById(R.id.btnSelectPan).setOnClickListener(v -> openDocumentPicker(panPickerLauncher));
        findViewById(R.id.btnTakePan).setOnClickListener(v -> checkCameraPermission(panCameraLauncher));

        findViewById(R.id.btnSelectAadhaar).setOnClickListener(v -> openDocumentPicker(aadhaarPickerLauncher));
        findViewById(R.id.btnTakeAadhaar).setOnClickListener(v -> checkCameraPermission(aadhaarCameraLauncher));

        findViewById(R.id.btnSelectAadhaarBack).setOnClickListener(v -> openDocumentPicker(aadhaarBackPickerLauncher));
        findViewById(R.id.btnTakeAadhaarBack).setOnClickListener(v -> checkCameraPermission(aadhaarBackCameraLauncher));

        findViewById(R.id.btnSelectPhoto).setOnClickListener(v -> openDocumentPicker(photoPickerLauncher));
        findViewById(R.id.btnTakePhoto).setOnClickListener(v -> checkCameraPermission(photoCameraLauncher));

        btnSubmit = findViewById(R.id.btnSubmitEmudra);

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
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Steps are tested from last to first, so with step 3 visible one back press hides
                // it and shows step 2; only on step 1 does back leave the screen.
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
                    // The callback is disabled first so the dispatcher skips it and runs the
                    // default back handling, which finishes the activity instead of calling this
                    // method again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    /**
     * The keys here must match the ones read in onCreate; File is Serializable, so the four slots
     * can be stored directly.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putSerializable("panFile", panFile);
        outState.putSerializable("aadhaarFront", aadhaarFront);
        outState.putSerializable("aadhaarBack", aadhaarBack);
        outState.putSerializable("photoFile", photoFile);
    }

    /**
     * Entrance animation for the header; each view is null-checked, so a layout without one just
     * skips it. Start delays stagger the views: banner at 0 ms, logo at 300 ms, title at 500 ms.
     */
    private void setupBannerAnimation() {
        View banner = findViewById(R.id.bannerEmudra);
        View logo = findViewById(R.id.logoCardEmudra);
        View title = findViewById(R.id.emudraTitle);

        // 1. Banner Animation: Pop Out (Scale and Fade)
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

        // 2. Logo Animation: Rotate and Fade
        if (logo != null) {
            logo.setAlpha(0f);
            logo.setRotationY(-180f);
            // A larger camera distance keeps the Y-axis flip from looking stretched as the logo
            // turns from -180 to 0 degrees.
            logo.setCameraDistance(12000);
            logo.animate()
                    .alpha(1f)
                    .rotationY(0f)
                    .setDuration(1200)
                    .setStartDelay(300)
                    .setInterpolator(new OvershootInterpolator(1.4f))
                    .start();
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
     * Only emptiness after trimming is checked; the first empty field gets the error and ends the
     * check, so later fields show no error until earlier ones are filled.
     */
    private boolean validateStep1() {
        if (getTextValue(etPan).isEmpty()) { etPan.setError("Required"); return false; }
        if (getTextValue(etAadhaar).isEmpty()) { etAadhaar.setError("Required"); return false; }
        return true;
    }

    private boolean validateStep2() {
        if (getTextValue(etEmail).isEmpty()) { etEmail.setError("Required"); return false; }
        if (getTextValue(etAddress).isEmpty()) { etAddress.setError("Required"); return false; }
        if (getTextValue(etPin).isEmpty()) { etPin.setError("Required"); return false; }
        return true;
    }

    private boolean validateStep3() {
        if (getTextValue(etName).isEmpty()) { etName.setError("Required"); return false; }
        if (getTextValue(etMobile).isEmpty()) { etMobile.setError("Required"); return false; }
        if (getTextValue(etAccount).isEmpty()) { etAccount.setError("Required"); return false; }
        if (getTextValue(etIfsc).isEmpty()) { etIfsc.setError("Required"); return false; }
        return true;
    }

    /**
     * Slots are checked in order and the toast names only the first missing one.
     */
    private boolean validateStep4() {
        if (panFile == null) { Toast.makeText(this, "Upload PAN", Toast.LENGTH_SHORT).show(); return false; }
        if (aadhaarFront == null) { Toast.makeText(this, "Upload Aadhaar Front", Toast.LENGTH_SHORT).show(); return false; }
        if (aadhaarBack == null) { Toast.makeText(this, "Upload Aadhaar Back", Toast.LENGTH_SHORT).show(); return false; }
        if (photoFile == null) { Toast.makeText(this, "Upload Photo", Toast.LENGTH_SHORT).show(); return false; }
        return true;
    }

    private void openDocumentPicker(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeTypes = {"image/*", "application/pdf"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        launcher.launch(intent);
    }

    private void checkCameraPermission(ActivityResultLauncher<Intent> launcher) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent(launcher);
        } else {
            // Remembers which slot asked for the camera so the permission callback can launch that
            // same capture after the user grants access.
            this.pendingLauncher = launcher;
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * The output file is created first and shared through a FileProvider content URI so the camera
     * app can write into it; the authority must match the provider declared as package name plus
     * ".fileprovider". If creating the file throws, the error is only logged and no camera opens.
     */
    private void dispatchTakePictureIntent(ActivityResultLauncher<Intent> launcher) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = createImageFile();
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            launcher.launch(takePictureIntent);
        } catch (IOException ex) {
            Log.e(TAG, "Error creating file", ex);
        }
    }

    /**
     * createTempFile inserts random digits before ".jpg", so two captures within the same second
     * still get distinct names of the form "JPEG_" + timestamp + "_" + digits + ".jpg".
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // App-specific storage needs no storage permission; if getExternalFilesDir returns null,
        // createTempFile falls back to the default temporary-file directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        // Side effect that handleCameraResult depends on once the camera returns.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void handlePickerResult(int resultCode, Intent data, int type) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = getFileFromUri(data.getData(), "doc_" + type);
            // getFileFromUri returns null when the copy fails; the slot then keeps what it had.
            if (file != null) assignFile(file, type);
            else Toast.makeText(this, "Failed to attach file", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCameraResult(int resultCode, int type) {
        // A cancelled capture leaves the slot with whatever file it had before.
        if (resultCode == RESULT_OK && currentPhotoPath != null) {
            File file = new File(currentPhotoPath);
            assignFile(file, type);
        }
    }

    private void assignFile(File file, int type) {
        switch (type) {
            case 1: panFile = file; break;
            case 2: aadhaarFront = file; break;
            case 3: aadhaarBack = file; break;
            case 4: photoFile = file; break;
        }
        // Shown even when the type is not one of 1 to 4.
        Toast.makeText(this, "File Attached", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the picked content into the cache under a fixed name per slot, e.g. slot 2 becomes
     * "doc_2", so picking again for the same slot overwrites the earlier copy and the slot file
     * always reflects the latest pick.
     */
    private File getFileFromUri(Uri uri, String fileName) {
        File file = new File(getCacheDir(), fileName);
        try (InputStream is = getContentResolver().openInputStream(uri);
             FileOutputStream fos = new FileOutputStream(file)) {
            // try-with-resources accepts a null resource and skips closing it; the output file was
            // already opened above, so it can exist empty when null is returned here.
            if (is == null) return null;
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) { fos.write(buffer, 0, read); }
            fos.flush();
            return file;
        } catch (Exception e) {
            Log.e(TAG, "Error getting file from URI", e);
            return null;
        }
    }

    /**
     * Returns "" for a missing view or null text and trims the rest, so a field holding only
     * spaces fails the step validators.
     */
    private String getTextValue(TextInputEditText et) {
        return (et != null && et.getText() != null) ? et.getText().toString().trim() : "";
    }

    /**
     * The submit button is disabled while the request is pending so repeated taps cannot send
     * duplicates; the callback re-enables it, so after a failure the same filled form can be sent
     * again.
     */
    private void submitData() {
        // Show loading with custom message
        loadingDialog.show("Submitting Application...");
        progressBar.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);
        SubmitDSC.submitApplication(this, "EMUDRA", getTextValue(etName), getTextValue(etMobile), getTextValue(etAccount),
                getTextValue(etIfsc), getTextValue(etEmail), getTextValue(etAddress), getTextValue(etPin),
                getTextValue(etPan), getTextValue(etAadhaar), panFile, aadhaarFront, aadhaarBack, photoFile,
                success -> {
                    // Hide loading after submission
                    loadingDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    btnSubmit.setEnabled(true);

                    // On failure nothing is cleared; the form and attached files stay as they
                    // were.
                    if (success) {
                        finish();
                    }
                });
    }
}
