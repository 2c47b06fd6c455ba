/*
 * Collects an application over four on-screen steps and submits it with the type "NCODE". Steps 1
 * to 3 are text fields and step 4 holds four attached documents. Which step is showing is the only
 * progress state: Next buttons validate and swap containers forward, and the back callback swaps
 * them backward. Each document slot, numbered 1 to 4, is filled either by copying a picked file
 * into the cache or by a camera capture written to a file from createImageFile, and both routes
 * end in assignFile. The slot files and the pending photo path survive recreation through the
 * saved instance state, and submitData hands everything to SubmitDSC.submitApplication.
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

public class NcodeActivity extends AppCompatActivity {

    private static final String TAG = "NcodeActivity";

    private TextInputEditText etPan, etAadhaar, etEmail, etAddress, etPin;
    private TextInputEditText etName, etMobile, etAccount, etIfsc;
    /**
     * The current step is not held in a field; it is whichever of these containers is visible, and
     * both the Next listeners and the back callback read and change that visibility.
     */
    private LinearLayout step1Container, step2Container, step3Container, step4Container;
    private LoadingDialog loadingDialog;
    private MaterialButton btnSubmit;
    private ProgressBar progressBar;

    // Attached document files
    private File panFile, aadhaarFront, aadhaarBack, photoFile;
    /**
     * Absolute path of the file most recently made by createImageFile. handleCameraResult reads it
     * for whichever camera slot returns, so it must be set before the capture intent is launched.
     */
    private String currentPhotoPath;

    // Camera launcher waiting for the permission result
    private ActivityResultLauncher<Intent> pendingLauncher;

    // ✅ Launchers for gallery/file picker
    private final ActivityResultLauncher<Intent> panPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handlePickerResult(result.getResultCode(), result.getData(), 1)
    );
    /**
     * Each launcher passes a fixed slot number to the shared handler: 1 PAN, 2 Aadhaar front, 3
     * Aadhaar back, 4 photo, the same numbering assignFile uses. They are field initializers
     * because registerForActivityResult must be called before the activity reaches the started
     * state.
     */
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

    // ✅ Launchers for camera
    private final ActivityResultLauncher<Intent> panCameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleCameraResult(result.getResultCode(), 1)
    );
    /**
     * Camera launchers pass only the result code, since the image location was already chosen by
     * createImageFile and stored in currentPhotoPath.
     */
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

    // ✅ Permission launcher
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // On grant, the capture that was asked for resumes, using the camera launcher that
                // checkCameraPermission stored in pendingLauncher.
                if (isGranted) {
                    if (pendingLauncher != null) {
                        dispatchTakePictureIntent(pendingLauncher);
                    }
                } else {
                    // On denial nothing is launched, and pendingLauncher keeps its value until the
                    // next request overwrites it.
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
            // A slot saved as null reads back as null, so a slot that was empty before recreation
            // stays empty and validateStep4 still catches it.
            panFile = (File) savedInstanceState.getSerializable("panFile");
            aadhaarFront = (File) savedInstanceState.getSerializable("aadhaarFront");
            aadhaarBack = (File) savedInstanceState.getSerializable("aadhaarBack");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.activity_ncode);

        // Initialize Views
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
        progressBar = findViewById(R.id.progressBarNcode);

        // Created once here and reused by submitData for every submission attempt.
        loadingDialog = new LoadingDialog(this);

        MaterialButton btnNext1 = findViewById(R.id.btnNext1);
        MaterialButton btnNext2 = findViewById(R.id.btnNext2);
        MaterialButton btnNext3 = findViewById(R.id.btnNext3);
        View btnSelectPan = findViewById(R.id.btnSelectPan);
        View btnTakePan = findViewById(R.id.btnTakePan);
        View btnSelectAadhaarFront = findViewById(R.id.btnSelectAadhaarFront);
        View btnTakeAadhaarFront = findViewById(R.id.btnTakeAadhaarFront);
        View btnSelectAadhaarBack = findViewById(R.id.btnSelectAadhaarBack);
        View btnTakeAadhaarBack = findViewById(R.id.btnTakeAadhaarBack);
        View btnSelectPhoto = findViewById(R.id.btnSelectPhoto);
        View btnTakePhoto = findViewById(R.id.btnTakePhoto);
        btnSubmit = findViewById(R.id.btnSubmitNcode);

        // Step Navigation
        btnNext1.setOnClickListener(v -> {
            // On failure the step stays showing, with the error set on the first empty field only.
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

        // Document Pickers
        btnSelectPan.setOnClickListener(v -> openDocumentPicker(panPickerLauncher));
        // Only the Take buttons go through the camera permission check; the Select buttons open
        // the system picker, which needs no permission.
        btnTakePan.setOnClickListener(v -> checkCameraPermission(panCameraLauncher));
        btnSelectAadhaarFront.setOnClickListener(v -> openDocumentPicker(aadhaarPickerLauncher));
        btnTakeAadhaarFront.setOnClickListener(v -> checkCameraPermission(aadhaarCameraLauncher));
        btnSelectAadhaarBack.setOnClickListener(v -> openDocumentPicker(aadhaarBackPickerLauncher));
        btnTakeAadhaarBack.setOnClickListener(v -> checkCameraPermission(aadhaarBackCameraLauncher));
        btnSelectPhoto.setOnClickListener(v -> openDocumentPicker(photoPickerLauncher));
        btnTakePhoto.setOnClickListener(v -> checkCameraPermission(photoCameraLauncher));

        // Submit
        btnSubmit.setOnClickListener(v -> {
            // Only the four attachments are checked here, because steps 1 to 3 were already
            // validated when leaving them.
            if (validateStep4()) submitData();
        });

        // Runs after setContentView so the banner, logo and title views exist to animate.
        setupBannerAnimation();

        // Override system back button
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Checked from step 4 down, so the first visible container decides which step back
                // returns to.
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
                    // On step 1 the callback disables itself before re-dispatching, so the
                    // dispatcher passes the press to the next handler instead of calling this one
                    // again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onCreate; File is Serializable, so each slot
        // is stored as is.
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putSerializable("panFile", panFile);
        outState.putSerializable("aadhaarFront", aadhaarFront);
        outState.putSerializable("aadhaarBack", aadhaarBack);
        outState.putSerializable("photoFile", photoFile);
    }

    /**
     * Each view starts transparent and animates to its rest state, and a null check lets the
     * layout leave out any of the three. Timings are staggered: the banner runs 0 to 800 ms, the
     * title 500 to 1400 ms and the logo 300 to 1500 ms, so the logo flip ends last.
     */
    private void setupBannerAnimation() {
        View banner = findViewById(R.id.bannerNcode);
        View logoCard = findViewById(R.id.logoCardNcode);
        View title = findViewById(R.id.ncodeTitle);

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
            // A larger camera distance keeps the Y-axis flip from -180 to 0 degrees from looking
            // stretched as the card turns.
            logoCard.setCameraDistance(12000);
            logoCard.animate()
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

    // --- Validation ---
    private boolean validateStep1() {
        // Checks stop at the first empty field, so only one error shows at a time. getTextValue
        // trims, so input made only of spaces counts as empty.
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

    private boolean validateStep4() {
        // Slots are checked in a fixed order, and the toast names only the first missing document.
        if (panFile == null) { Toast.makeText(this, "Upload PAN", Toast.LENGTH_SHORT).show(); return false; }
        if (aadhaarFront == null) { Toast.makeText(this, "Upload Aadhaar Front", Toast.LENGTH_SHORT).show(); return false; }
        if (aadhaarBack == null) { Toast.makeText(this, "Upload Aadhaar Back", Toast.LENGTH_SHORT).show(); return false; }
        if (photoFile == null) { Toast.makeText(this, "Upload Photo", Toast.LENGTH_SHORT).show(); return false; }
        return true;
    }

    // --- Document picker ---
    private void openDocumentPicker(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        launcher.launch(intent);
    }

    // --- Camera ---
    private void checkCameraPermission(ActivityResultLauncher<Intent> launcher) {
        // With permission already held, capture starts at once; otherwise the launcher is parked
        // in pendingLauncher for the permission callback to start.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent(launcher);
        } else {
            this.pendingLauncher = launcher;
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * If the file cannot be created, the error is only logged, the camera is not opened and no
     * slot changes.
     */
    private void dispatchTakePictureIntent(ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = createImageFile();
            // The authority is the package name plus ".fileprovider", which must match the
            // FileProvider declared for the app. Passing EXTRA_OUTPUT makes the camera write the
            // full image into this file.
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            launcher.launch(intent);
        } catch (IOException e) {
            Log.e(TAG, "Error creating file", e);
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile adds generated digits after the prefix JPEG_<timestamp>_, so two captures
        // within the same second still get distinct files ending in .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // If getExternalFilesDir returns null, createTempFile falls back to the system temporary
        // directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The copy is named "doc_" plus the slot number in the cache directory, so picking again for
     * the same slot overwrites the earlier copy. If copying fails, the slot keeps what it had.
     */
    private void handlePickerResult(int result, Intent data, int type) {
        // A cancelled picker, or one that returns no URI, leaves the slot unchanged and shows no
        // message.
        if (result == RESULT_OK && data != null && data.getData() != null) {
            File file = getFileFromUri(data.getData(), "doc_" + type);
            if (file != null) assignFile(file, type);
            else Toast.makeText(this, "Failed to attach file", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCameraResult(int result, int type) {
        // A cancelled capture leaves the slot unchanged, so a document attached earlier to that
        // slot stays attached.
        if (result == RESULT_OK && currentPhotoPath != null) {
            assignFile(new File(currentPhotoPath), type);
        }
    }

    /**
     * A later attach for the same slot replaces the earlier File reference. For example, taking
     * the PAN photo again sets panFile to the newest capture path.
     */
    private void assignFile(File file, int type) {
        if (type == 1) panFile = file;
        else if (type == 2) aadhaarFront = file;
        else if (type == 3) aadhaarBack = file;
        else if (type == 4) photoFile = file;
        // Shown even when the type is outside 1 to 4.
        Toast.makeText(this, "File Attached", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the content behind the URI into a cache file of the given name, truncating any
     * earlier copy. It returns null on any failure so the caller can show its failure toast, and
     * try-with-resources closes both streams on every path.
     */
    private File getFileFromUri(Uri uri, String name) {
        File file = new File(getCacheDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null for some providers, which is reported as a failed
            // copy.
            if (in == null) return null;
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "Error getting file from URI", e);
            return null;
        }
        return file;
    }

    // Helper for safe text retrieval
    private String getTextValue(TextInputEditText editText) {
        // A missing view or null Editable becomes an empty string, which every validator treats as
        // a missing value.
        if (editText == null || editText.getText() == null) return "";
        return editText.getText().toString().trim();
    }

    // --- API call ---
    private void submitData() {
        // The dialog and progress bar both show, and Submit is disabled so a second tap cannot
        // start another submission while this one runs.
        loadingDialog.show("Submitting Application...");
        progressBar.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);

        // Text values are read and trimmed at the moment of submission, so later edits to a field
        // cannot change what was sent.
        SubmitDSC.submitApplication(
                this,
                "NCODE",
                getTextValue(etName),
                getTextValue(etMobile),
                getTextValue(etAccount),
                getTextValue(etIfsc),
                getTextValue(etEmail),
                getTextValue(etAddress),
                getTextValue(etPin),
                getTextValue(etPan),
                getTextValue(etAadhaar),
                panFile,
                aadhaarFront,
                aadhaarBack,
                photoFile,
                success -> {
                    // The UI is restored on either outcome, but only success finishes the
                    // activity; a failure leaves the filled form in place for another try.
                    loadingDialog.dismiss();
                    progressBar.setVisibility(View.GONE);
                    btnSubmit.setEnabled(true);
                    if (success) finish();
                }
        );
    }
}
