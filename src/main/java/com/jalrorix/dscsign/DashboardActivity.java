/*
 * Serves as the signed-in home screen: it resolves a mobile value from the launching intent or the
 * session, then wires tiles that open per-brand application screens, support-request dialogs, a
 * price and offer calculator and a code-gated options menu. Every server call goes through the one
 * Retrofit ApiService built in onCreate and runs with enqueue, so results arrive later in
 * callbacks that update toasts, dialogs or calculator views. The support dialogs all inflate one
 * shared form layout and differ only in which fields they hide or relabel, and their replies all
 * go through SupportCallback. A main-thread Handler drives a repeating flip of brand labels on the
 * banner; onCreate starts it, onResume restarts it and onPause stops it, with brandIndex carrying
 * the position between runs.
 */
package com.jalrorix.dscsign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity {

    private static final String TAG = "DashboardActivity";
    /**
     * Passed as an extra to every screen this activity launches and used as the key for
     * getProfile; taken from the intent, else from the session, and it can still end up null.
     */
    private String mobile;
    /**
     * Filled from the intent or, when that is empty, by fetchOfficeName once its reply arrives.
     */
    private String officeName;
    private ApiService apiService;
    private SessionManager sessionManager;

    // Banner Logic
    private TextView tvBannerBrand;
    /**
     * Bound to the main looper, so the banner runnable and its view animations always run on the
     * UI thread.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    private Runnable bannerRunnable;
    /**
     * Index of the next label to show; it wraps with modulo, so it stays between 0 and
     * brands.length - 1.
     */
    private int brandIndex = 0;
    /**
     * Labels the banner cycles through in array order, one per flip.
     */
    private final String[] brands = {"nCode", "eMudra", "ID Sign", "VSign", "Pantagon Sign", "Xtratrust"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        sessionManager = new SessionManager(this);
        mobile = getIntent().getStringExtra("mobile");
        officeName = getIntent().getStringExtra("office_name");

        // If null or empty from intent, try to get from session
        if (mobile == null || mobile.isEmpty()) {
            // The session value is only a fallback and may itself be null; fetchOfficeName checks
            // for that before calling the server.
            mobile = sessionManager.getMobile();
        }

        // Built before any listener is attached, so no click handler can reach a null apiService.
        apiService = RetrofitClient.getClient().create(ApiService.class);

        ImageButton btnLogout = findViewById(R.id.logoutButton);
        ImageButton btnProfile = findViewById(R.id.btnProfile);

        // Banner
        tvBannerBrand = findViewById(R.id.tvBannerBrand);

        // Main Services (6)
        LinearLayout btnNCode = findViewById(R.id.btnNCode);
        LinearLayout btnEmudra = findViewById(R.id.btnEmudra);
        LinearLayout btnIDSign = findViewById(R.id.btnIDSign);
        LinearLayout btnVSign = findViewById(R.id.btnVSign);
        LinearLayout btnXtratrust = findViewById(R.id.btnXtratrust);
        LinearLayout btnPantagonSign = findViewById(R.id.btnPantagonSign);

        // Support Options
        LinearLayout btnMessageReport = findViewById(R.id.btnMessageReport); // nCode
        LinearLayout btnEmudraSupport = findViewById(R.id.btnEmudraSupport);
        LinearLayout btnIdsignSupport = findViewById(R.id.btnIdsignSupport);
        LinearLayout btnVsignSupport = findViewById(R.id.btnVsignSupport);
        LinearLayout btnXtratrustSupport = findViewById(R.id.btnXtratrustSupport);
        LinearLayout btnDsignSupport = findViewById(R.id.btnDsignSupport); // Pantagon
        LinearLayout btnStateIssueSupport = findViewById(R.id.btnStateIssueSupport); // State Issue
        LinearLayout btnPaymentIssueSupport = findViewById(R.id.btnPaymentIssueSupport); // Payment Issue
        LinearLayout btnVideoIssueSupport = findViewById(R.id.btnVideoIssueSupport); // Video Issue

        // Calculators
        LinearLayout btnDscPrice = findViewById(R.id.btnDscPrice);
        LinearLayout btnOffer = findViewById(R.id.btnOffer);

        // Social Media Buttons
        MaterialButton btnYoutube = findViewById(R.id.btnYoutube);
        MaterialButton btnInstagram = findViewById(R.id.btnInstagram);
        MaterialButton btnFacebook = findViewById(R.id.btnFacebook);

        // Must run after tvBannerBrand is looked up, since setupFilmyBanner returns early when
        // that view is null.
        setupFilmyBanner();

        // Each listener is attached only when findViewById found the view in this layout, so a
        // missing view is skipped instead of throwing.
        if (btnProfile != null) {
            btnProfile.setOnClickListener(v -> {
                // The profile screen receives the same mobile value this screen resolved.
                startActivity(new Intent(this, ProfileActivity.class).putExtra("mobile", mobile));
            });
        }

        // Each social button hands a fixed web address to openUrl.
        if (btnYoutube != null) {
            btnYoutube.setOnClickListener(v -> openUrl("https://youtube.com/@example-channel"));
        }
        if (btnInstagram != null) {
            btnInstagram.setOnClickListener(v -> openUrl("https://www.instagram.com/example.account/"));
        }
        if (btnFacebook != null) {
            btnFacebook.setOnClickListener(v -> openUrl("https://www.facebook.com/example.page"));
        }

        // The profile request is made only when no office name came with the intent.
        if (officeName == null || officeName.isEmpty()) {
            fetchOfficeName();
        }

        if (btnLogout != null) {
            btnLogout.setOnClickListener(v -> {
                // The session is cleared before the screen closes; no other screen is started from
                // here.
                sessionManager.logoutUser();
                finish();
            });
        }

        // Each support tile passes its brand name from string resources; showSupportDialog uses
        // that same string both for the title and to choose the endpoint.
        if (btnMessageReport != null) btnMessageReport.setOnClickListener(v -> showSupportDialog(getString(R.string.ncode)));
        if (btnEmudraSupport != null) btnEmudraSupport.setOnClickListener(v -> showSupportDialog(getString(R.string.emudra)));
        if (btnIdsignSupport != null) btnIdsignSupport.setOnClickListener(v -> showSupportDialog(getString(R.string.idsign)));
        if (btnVsignSupport != null) btnVsignSupport.setOnClickListener(v -> showSupportDialog(getString(R.string.vsign)));
        if (btnXtratrustSupport != null) btnXtratrustSupport.setOnClickListener(v -> showSupportDialog(getString(R.string.xtratrust)));

        if (btnDsignSupport != null) btnDsignSupport.setOnClickListener(v -> showSupportDialog(getString(R.string.pantagon_sign)));

        // These three issue tiles open dialogs that reuse the support form with fewer or
        // relabelled fields.
        if (btnStateIssueSupport != null) btnStateIssueSupport.setOnClickListener(v -> showStateIssueDialog());
        if (btnPaymentIssueSupport != null) btnPaymentIssueSupport.setOnClickListener(v -> showPaymentIssueDialog());
        if (btnVideoIssueSupport != null) btnVideoIssueSupport.setOnClickListener(v -> showVideoIssueDialog());

        // Universal Calculator Click Listeners
        if (btnDscPrice != null) btnDscPrice.setOnClickListener(v -> showDscPriceDialog());
        // With the price tile just above, this opens the one shared calculator dialog; the flag
        // only picks the offer endpoint and labels.
        if (btnOffer != null) btnOffer.setOnClickListener(v -> showOfferDialog());

        // Every tile sends the mobile value and a brand label to the target screen.
        if (btnNCode != null) btnNCode.setOnClickListener(v -> openApplyActivity(NcodeActivity.class, "NCode"));
        if (btnEmudra != null) btnEmudra.setOnClickListener(v -> openApplyActivity(EmudraActivity.class, "Emudra"));
        if (btnIDSign != null) btnIDSign.setOnClickListener(v -> openApplyActivity(IdSignActivity.class, "IDSign"));
        // This tile and the two after it open IdSignActivity as well; only the brand extra tells
        // those screens apart.
        if (btnVSign != null) btnVSign.setOnClickListener(v -> openApplyActivity(IdSignActivity.class, "VSign"));
        if (btnXtratrust != null) btnXtratrust.setOnClickListener(v -> openApplyActivity(IdSignActivity.class, "Xtratrust"));
        if (btnPantagonSign != null) btnPantagonSign.setOnClickListener(v -> openApplyActivity(IdSignActivity.class, "Pantagon Sign"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.main_dropdown_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_govt) { showGovtAccessDialog(); return true; }
        else if (id == R.id.menu_other) {
            showOtherCodeDialog();
            return true;
        }
        // Any item other than the two handled above gets a toast with its title and is then passed
        // on to the default handling.
        Toast.makeText(this, getString(R.string.selected_format, item.getTitle()), Toast.LENGTH_SHORT).show();
        return super.onOptionsItemSelected(item);
    }

    private void showGovtAccessDialog() {
        // Built in code rather than from a layout, with a numeric keyboard for the access code.
        TextInputEditText etCode = new TextInputEditText(this);
        etCode.setHint(R.string.enter_code_hint);
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);

        TextInputLayout layout = new TextInputLayout(this);
        // setPadding takes raw pixels, so this inset does not scale with screen density.
        layout.setPadding(40, 20, 40, 0);
        layout.addView(etCode);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.access_restricted)
                .setMessage(R.string.enter_code_msg)
                .setView(layout)
                .setPositiveButton(R.string.verify, (dialog, which) -> {
                    // A null Editable becomes an empty string, which cannot match the expected
                    // code.
                    String code = etCode.getText() != null ? etCode.getText().toString().trim() : "";
                    // The trimmed input must equal a fixed code exactly; a match opens
                    // GovtActivity, anything else shows a toast and leaves the screen unchanged.
                    if ("198686".equals(code)) {
                        startActivity(new Intent(this, GovtActivity.class));
                    } else {
                        Toast.makeText(this, R.string.invalid_code, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showOtherCodeDialog() {
        // Inflated with a null parent because the dialog, not a view group, will host this layout.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_other_code, null);
        TextInputEditText etCode = v.findViewById(R.id.etCode);

        new MaterialAlertDialogBuilder(this)
                .setTitle("Enter Access Code")
                .setView(v)
                .setPositiveButton("Submit", (dialog, which) -> {
                    String code = etCode.getText() != null ? etCode.getText().toString().trim() : "";
                    // An empty or whitespace-only entry never reaches the server; it only triggers
                    // a prompt.
                    if (!code.isEmpty()) {
                        checkOtherCode(code);
                    } else {
                        Toast.makeText(this, "Please enter a code", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void checkOtherCode(String code) {
        // The server decides whether the code is accepted; the reply is shown only as a short
        // toast.
        apiService.checkOther(code).enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                // The server message is shown under its status; an HTTP error shows its code.
                if (response.isSuccessful() && response.body() != null) {
                    // A status of "SUCCESS" or "success" with message "ok" shows "Success: ok";
                    // any other status, including null, prefixes "Failed: ".
                    String result = "success".equalsIgnoreCase(response.body().getStatus()) ? "Success: " : "Failed: ";
                    Toast.makeText(DashboardActivity.this, result + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // For example, an HTTP 500 reply shows "Server Error: 500".
                    Toast.makeText(DashboardActivity.this, "Server Error: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                // A transport failure shows a fixed text without the exception detail.
                Toast.makeText(DashboardActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openUrl(String url) {
        // ACTION_VIEW lets the system choose which installed app opens the address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void openApplyActivity(Class<?> targetClass, String brandName) {
        // Shared launcher for the six brand tiles; the target screen reads the "mobile" and
        // "brand" extras.
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("mobile", mobile);
        intent.putExtra("brand", brandName);
        startActivity(intent);
    }

    private void showSupportDialog(String brandName) {
        // The same support form is reused by the state, payment and video dialogs below, which
        // hide or relabel its fields.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ncode_support, null);
        TextInputEditText etKycId = view.findViewById(R.id.etKycId);
        TextInputEditText etPan = view.findViewById(R.id.etPanNumber);
        TextInputEditText etMob = view.findViewById(R.id.etMobileNumber);

        new MaterialAlertDialogBuilder(this)
                .setTitle(brandName + " Support")
                .setView(view)
                .setPositiveButton(R.string.submit, (d, w) -> {
                    String kycId = getTextValue(etKycId);
                    String pan = getTextValue(etPan);
                    String mob = getTextValue(etMob);
                    // All three fields are required here; if any is blank after trimming, nothing
                    // is sent and the dialog has already closed.
                    if (kycId.isEmpty() || pan.isEmpty() || mob.isEmpty()) {
                        Toast.makeText(this, R.string.enter_required_fields, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Comparison ignores case and uses the same resource strings the tiles passed
                    // in; a name matching none of the six sends nothing.
                    if (brandName.equalsIgnoreCase(getString(R.string.ncode))) {
                        submitNcodeSupport(kycId, pan, mob);
                    } else if (brandName.equalsIgnoreCase(getString(R.string.emudra))) {
                        submitEmudraSupport(kycId, pan, mob);
                    } else if (brandName.equalsIgnoreCase(getString(R.string.idsign))) {
                        submitIdsignSupport(kycId, pan, mob);
                    } else if (brandName.equalsIgnoreCase(getString(R.string.vsign))) {
                        submitVsignSupport(kycId, pan, mob);
                    } else if (brandName.equalsIgnoreCase(getString(R.string.pantagon_sign))) {
                        submitPantagonSupport(kycId, pan, mob);
                    } else if (brandName.equalsIgnoreCase(getString(R.string.xtratrust))) {
                        submitXtratrustSupport(kycId, pan, mob);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void submitNcodeSupport(String kyc, String pan, String mob) {
        // Each submit method sends the three trimmed values to its brand's endpoint and hands the
        // reply to a new SupportCallback.
        apiService.sendNcodeSupport(kyc, pan, mob).enqueue(new SupportCallback());
    }

    private void submitEmudraSupport(String kyc, String pan, String mob) {
        apiService.sendEmudraSupport(kyc, pan, mob).enqueue(new SupportCallback());
    }

    private void submitIdsignSupport(String kyc, String pan, String mob) {
        apiService.sendIdsignSupport(kyc, pan, mob).enqueue(new SupportCallback());
    }

    private void submitVsignSupport(String kyc, String pan, String mob) {
        apiService.sendVsignSupport(kyc, pan, mob).enqueue(new SupportCallback());
    }

    private void submitPantagonSupport(String kyc, String pan, String mob) {
        apiService.sendPantagonSupport(kyc, pan, mob).enqueue(new SupportCallback());
    }

    private void submitXtratrustSupport(String kyc, String pan, String mob) {
        apiService.sendXtratrustSupport(kyc, pan, mob).enqueue(new SupportCallback());
    }

    private void showStateIssueDialog() {
        // Reuses the support form: the mobile row is hidden and the PAN field is relabelled to
        // collect a state.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ncode_support, null);
        TextInputEditText etKycId = view.findViewById(R.id.etKycId);
        TextInputEditText etState = view.findViewById(R.id.etPanNumber); // Reusing PAN layout for State
        View panLayout = view.findViewById(R.id.panNumberLayout);
        View mobLayout = view.findViewById(R.id.mobileNumberLayout);

        // Hiding the row removes it from the layout, so its field keeps its empty text and is
        // never read.
        if (mobLayout != null) mobLayout.setVisibility(View.GONE);
        // The hint is set on both the layout and the edit text so the label changes whichever of
        // the two shows it.
        if (panLayout instanceof TextInputLayout) {
            ((TextInputLayout) panLayout).setHint(getString(R.string.state_hint));
        }
        if (etState != null) {
            etState.setHint(getString(R.string.state_hint));
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.state_issue_support)
                .setView(view)
                .setPositiveButton(R.string.submit, (d, w) -> {
                    String kycId = getTextValue(etKycId);
                    String state = getTextValue(etState);
                    // Only the KYC ID is required; an empty state is still sent, as an empty
                    // string.
                    if (kycId.isEmpty()) {
                        Toast.makeText(this, R.string.kyc_id_required, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    apiService.sendStateIssue(kycId, state).enqueue(new SupportCallback());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showPaymentIssueDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ncode_support, null);
        TextInputEditText etKycId = view.findViewById(R.id.etKycId);
        // The PAN and mobile fields are relabelled rather than replaced, so the same view IDs now
        // hold the transaction ID and UTR.
        TextInputEditText etTrId = view.findViewById(R.id.etPanNumber); // Reusing PAN layout for Transaction ID
        TextInputEditText etUTR = view.findViewById(R.id.etMobileNumber); // Reusing Mobile layout for UTR No

        View panLayout = view.findViewById(R.id.panNumberLayout);
        View mobLayout = view.findViewById(R.id.mobileNumberLayout);

        if (panLayout instanceof TextInputLayout) {
            ((TextInputLayout) panLayout).setHint(getString(R.string.tr_id_hint));
        }
        if (etTrId != null) etTrId.setHint(getString(R.string.tr_id_hint));

        if (mobLayout instanceof TextInputLayout) {
            ((TextInputLayout) mobLayout).setHint(getString(R.string.utr_no_hint));
        }
        if (etUTR != null) etUTR.setHint(getString(R.string.utr_no_hint));

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.payment_issue_support)
                .setView(view)
                .setPositiveButton(R.string.submit, (d, w) -> {
                    String kycId = getTextValue(etKycId);
                    String trId = getTextValue(etTrId);
                    String utr = getTextValue(etUTR);
                    // Only the KYC ID is checked; the transaction ID and UTR may be sent as empty
                    // strings.
                    if (kycId.isEmpty()) {
                        Toast.makeText(this, R.string.kyc_id_required, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    apiService.sendPaymentIssue(kycId, trId, utr).enqueue(new SupportCallback());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showVideoIssueDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ncode_support, null);
        TextInputEditText etKycId = view.findViewById(R.id.etKycId);
        View panLayout = view.findViewById(R.id.panNumberLayout);
        View mobLayout = view.findViewById(R.id.mobileNumberLayout);
        
        // Both extra rows are hidden, leaving only the KYC ID field.
        if (panLayout != null) panLayout.setVisibility(View.GONE);
        if (mobLayout != null) mobLayout.setVisibility(View.GONE);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.video_issue_support)
                .setView(view)
                .setPositiveButton(R.string.submit, (d, w) -> {
                    String kycId = getTextValue(etKycId);
                    if (kycId.isEmpty()) {
                        Toast.makeText(this, R.string.kyc_id_required, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The video issue request carries the KYC ID alone.
                    apiService.sendVideoIssue(kycId).enqueue(new SupportCallback());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * UNIVERSAL LOGIC FOR CALCULATOR
     * This handles both Price Calculator and Offers using the same Spinner mapping
     */
    private void showDscPriceDialog() {
        showUniversalCalculatorDialog(false);
    }

    private void showOfferDialog() {
        showUniversalCalculatorDialog(true);
    }

    /**
     * Builds one dialog for both modes: four spinners feed fetchCalculatorData, which is called
     * from the in-layout button, the dialog's positive button and every spinner selection.
     */
    private void showUniversalCalculatorDialog(boolean isOffer) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_dsc_price, null);

        TextView tvTitle = view.findViewById(R.id.tvDialogTitle);
        Spinner spProvider = view.findViewById(R.id.spinnerProvider);
        Spinner spClass = view.findViewById(R.id.spinnerDscClass);
        Spinner spValidity = view.findViewById(R.id.spinnerValidity);
        Spinner spToken = view.findViewById(R.id.spinnerTokenType);
        MaterialCardView cardResult = view.findViewById(R.id.cardPriceResult);
        TextView tvResultLabel = view.findViewById(R.id.tvPriceLabel);
        TextView tvResult = view.findViewById(R.id.tvPriceResult);
        ProgressBar pbLoading = view.findViewById(R.id.pbPriceLoading);
        MaterialButton btnCalc = view.findViewById(R.id.btnCalculate);

        if (tvTitle != null) {
            tvTitle.setText(isOffer ? R.string.offer : R.string.price_calculator);
        }
        if (tvResultLabel != null) {
            tvResultLabel.setText(isOffer ? "Offer Price" : getString(R.string.estimated_price));
        }

        // Display labels only; fetchCalculatorData maps the provider label to the lowercase key
        // the API expects.
        String[] providers = {"nCode", "eMudra", "ID Sign", "VSign", "Pantagon Sign", "Xtratrust"};
        // Only one certificate class is offered, so that spinner always yields the same value.
        String[] classes = {"Class 3"};
        // Each validity label starts with its year count, which fetchCalculatorData parses from
        // the text before the first space.
        String[] validities = {"1 Year", "2 Year", "3 Year"};
        String[] tokenOptions = {"With Token", "Without Token"};

        setupSpinner(spProvider, providers);
        setupSpinner(spClass, classes);
        setupSpinner(spValidity, validities);
        setupSpinner(spToken, tokenOptions);

        // Every trigger passes the same views, so each reply writes into this dialog's result card
        // and progress bar.
        View.OnClickListener calcAction = v -> fetchCalculatorData(isOffer, spProvider, spClass, spValidity, spToken, cardResult, tvResult, pbLoading);

        if (btnCalc != null) btnCalc.setOnClickListener(calcAction);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setView(view)
                .setPositiveButton("Check Response", null)
                .setNegativeButton("Close", null);

        // getButton returns the button only after show(), so the listener override must come after
        // this call.
        AlertDialog dialog = builder.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the button's own click listener keeps the dialog open after a check, so the
        // user can change options and check again.
        positiveButton.setOnClickListener(v -> fetchCalculatorData(isOffer, spProvider, spClass, spValidity, spToken, cardResult, tvResult, pbLoading));

        // Any new selection in any of the four spinners re-runs the lookup, so the result follows
        // the current choices.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fetchCalculatorData(isOffer, spProvider, spClass, spValidity, spToken, cardResult, tvResult, pbLoading);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        };

        // Listeners are attached after the adapters are set, so each spinner already holds its
        // items when they fire.
        spProvider.setOnItemSelectedListener(listener);
        spClass.setOnItemSelectedListener(listener);
        spValidity.setOnItemSelectedListener(listener);
        spToken.setOnItemSelectedListener(listener);
    }

    private void setupSpinner(Spinner spinner, String[] items) {
        // Uses the platform's stock spinner row and dropdown row layouts.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void fetchCalculatorData(boolean isOffer, Spinner spProvider, Spinner spClass, Spinner spValidity, Spinner spToken, MaterialCardView card, TextView tv, ProgressBar pb) {
        // Without a provider selection there is nothing to look up, so no request is sent and the
        // progress bar is left untouched.
        if (spProvider == null || spProvider.getSelectedItem() == null) return;

        // MAPPING selected item names to API expected lowercase values
        String provider = spProvider.getSelectedItem().toString();

        // Each display label becomes a lowercase key without spaces, such as the two-word label
        // "Pantagon Sign" becoming "pantagon"; a label not listed passes through unchanged.
        if (provider.equalsIgnoreCase("nCode")) provider = "ncode";
        else if (provider.equalsIgnoreCase("eMudra")) provider = "emudra";
        else if (provider.equalsIgnoreCase("ID Sign")) provider = "idsign";
        else if (provider.equalsIgnoreCase("VSign")) provider = "vsign";
        else if (provider.equalsIgnoreCase("Pantagon Sign")) provider = "pantagon";
        else if (provider.equalsIgnoreCase("Xtratrust")) provider = "xtratrust";

        // Falls back to the only class offered when nothing is selected.
        String certClass = (spClass.getSelectedItem() != null) ? spClass.getSelectedItem().toString() : "Class 3";

        int validityYear = 1;
        try {
            String valStr = (spValidity.getSelectedItem() != null) ? spValidity.getSelectedItem().toString() : "1";
            // "2 Year" splits to "2" and parses to 2; a missing selection uses "1"; if parsing
            // throws, the error is logged and validityYear stays 1.
            validityYear = Integer.parseInt(valStr.split(" ")[0]);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing validity", e);
        }

        String tokenType = "with_token";
        String selectedToken = (spToken.getSelectedItem() != null) ? spToken.getSelectedItem().toString() : "With Token";
        // "Without Token" lowercased contains "without" and becomes without_token; "With Token"
        // keeps the with_token default.
        if (selectedToken.toLowerCase().contains("without")) {
            tokenType = "without_token";
        }

        // Logs the exact parameters sent, which helps match a shown price to its request.
        Log.d(TAG, "Fetching Data: Mode=" + (isOffer ? "Offer" : "Price") + ", P=" + provider + ", C=" + certClass + ", V=" + validityYear + ", T=" + tokenType);

        if (pb != null) pb.setVisibility(View.VISIBLE);
        // The previous result is hidden while loading, so a stale price is not shown next to new
        // choices.
        if (card != null) card.setVisibility(View.GONE);

        // Both branches send the same four parameters and apply the same success rule; they differ
        // only in the endpoint, the price getter and the fallback text.
        if (isOffer) {
            apiService.getOffer(provider, certClass, validityYear, tokenType).enqueue(new Callback<OfferResponse>() {
                @Override
                public void onResponse(Call<OfferResponse> call, Response<OfferResponse> response) {
                    // The spinner is hidden before any outcome is shown, on success and on error
                    // alike.
                    if (pb != null) pb.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        OfferResponse res = response.body();

                        // Consider success if status is success OR if price exists
                        boolean hasPrice = res.getFinalPrice() != null && !res.getFinalPrice().isEmpty() && !res.getFinalPrice().equals("0.00");
                        // A non-empty price other than "0.00" counts as success whatever the
                        // status, so "1500.00" with status "failed" still shows; "0.00" shows only
                        // if the status is success.
                        boolean isSuccess = "success".equalsIgnoreCase(res.getStatus()) || hasPrice;

                        if (isSuccess) {
                            if (card != null) card.setVisibility(View.VISIBLE);
                            // A final price of "1500.00" is displayed as "₹1500.00".
                            if (tv != null) tv.setText(String.format("₹%s", res.getFinalPrice()));
                        } else {
                            // A blank server message is replaced by a fixed "No offer available"
                            // text.
                            String msg = res.getMessage().isEmpty() ? "No offer available" : res.getMessage();
                            Toast.makeText(DashboardActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DashboardActivity.this, "Server Error: " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<OfferResponse> call, Throwable t) {
                    if (pb != null) pb.setVisibility(View.GONE);
                    Toast.makeText(DashboardActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Same request shape and success rule as the offer branch, read from the price field
            // instead.
            apiService.getDscPrice(provider, certClass, validityYear, tokenType).enqueue(new Callback<PriceResponse>() {
                @Override
                public void onResponse(Call<PriceResponse> call, Response<PriceResponse> response) {
                    if (pb != null) pb.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        PriceResponse res = response.body();

                        // Consider success if status is success OR if price exists
                        boolean hasPrice = res.getPrice() != null && !res.getPrice().isEmpty() && !res.getPrice().equals("0.00");
                        // For example, status "error" with price "0.00" fails and shows a toast,
                        // while status "success" with price "0.00" shows "₹0.00".
                        boolean isSuccess = "success".equalsIgnoreCase(res.getStatus()) || hasPrice;

                        if (isSuccess) {
                            if (card != null) card.setVisibility(View.VISIBLE);
                            if (tv != null) tv.setText(String.format("₹%s", res.getPrice()));
                        } else {
                            // A blank server message falls back to "Price not available".
                            String msg = res.getMessage().isEmpty() ? "Price not available" : res.getMessage();
                            Toast.makeText(DashboardActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DashboardActivity.this, "Server Error: " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<PriceResponse> call, Throwable t) {
                    if (pb != null) pb.setVisibility(View.GONE);
                    Toast.makeText(DashboardActivity.this, "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void fetchOfficeName() {
        // Without a mobile value there is no profile to look up, so officeName stays empty.
        if (mobile == null) return;
        apiService.getProfile(mobile).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // Only a successful reply with a data object overwrites officeName; other
                    // replies leave it as it was.
                    officeName = response.body().getData().getOffice_name();
                }
            }
            // Failures are ignored, so officeName just stays unset.
            @Override public void onFailure(Call<ProfileResponse> call, Throwable t) {}
        });
    }

    private void showCustomStatusDialog(String status, String message) {
        // Capitalises only the first character: "success" becomes "Success", "ERROR" stays
        // "ERROR", and a null or empty status gives the title "Status".
        String formattedStatus = (status != null && !status.isEmpty()) ? status.substring(0, 1).toUpperCase() + status.substring(1) : "Status";
        new MaterialAlertDialogBuilder(this)
                .setTitle(formattedStatus)
                .setMessage(message != null ? message : "Request processed")
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private String getTextValue(TextInputEditText editText) {
        // Callers get an empty string rather than null, so they can test required fields with
        // isEmpty alone.
        return (editText != null && editText.getText() != null) ? editText.getText().toString().trim() : "";
    }

    private void setupFilmyBanner() {
        if (tvBannerBrand == null) return;
        // A large camera distance flattens the perspective of the Y-axis rotation, so the text
        // does not look stretched mid-flip.
        tvBannerBrand.setCameraDistance(30000);
        // One flip: the label turns away to -90 degrees while shrinking and fading, swaps its
        // text, then turns back from 90 degrees to face the user.
        bannerRunnable = new Runnable() {
            @Override
            public void run() {
                // Out phase lasts 500 ms and in phase 900 ms, 1400 ms in all, which fits inside
                // the 3500 ms repeat interval.
                tvBannerBrand.animate().rotationY(-90f).alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(500).setInterpolator(new AccelerateInterpolator()).withEndAction(() -> {
                    // The text is swapped only once the label is edge-on and invisible, so the
                    // change itself is never seen.
                    tvBannerBrand.setText(brands[brandIndex]);
                    // With six labels, index 5 shows the last label and wraps to 0, so the
                    // sequence repeats indefinitely.
                    brandIndex = (brandIndex + 1) % brands.length;
                    // Starting the in phase at 90 degrees and 1.5 scale makes the new text appear
                    // from the far side and settle to normal size with a slight overshoot.
                    tvBannerBrand.setRotationY(90f);
                    tvBannerBrand.setScaleX(1.5f);
                    tvBannerBrand.setScaleY(1.5f);
                    tvBannerBrand.animate().rotationY(0f).alpha(1f).scaleX(1f).scaleY(1f).setDuration(900).setInterpolator(new OvershootInterpolator(1.2f)).start();
                }).start();
                // Re-posting from inside run keeps the loop going; the delay counts from the start
                // of each run, not from the end of its animation.
                bannerHandler.postDelayed(this, 3500);
            }
        };
        // onResume follows onCreate and replaces this pending 500 ms post, so in practice the
        // first flip comes 3500 ms after the screen appears.
        bannerHandler.postDelayed(bannerRunnable, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerRunnable != null) {
            // Drop any pending run so only one banner loop is active
            bannerHandler.removeCallbacks(bannerRunnable);
            // Restarting with the full interval means the banner waits one cycle after each resume
            // before flipping.
            bannerHandler.postDelayed(bannerRunnable, 3500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending run stops the loop while the screen is not in front; onResume
        // starts it again.
        if (bannerRunnable != null) bannerHandler.removeCallbacks(bannerRunnable);
    }

    /**
     * One shared handler for every support request. A parsed body becomes a status dialog, an HTTP
     * error or empty body a "Server error" toast, and a transport failure a network error toast.
     * A reply that lands after the screen is gone is dropped, since the dialog needs a live window.
     */
    private class SupportCallback implements Callback<BasicResponse> {
        @Override
        public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
            if (isFinishing() || isDestroyed()) return;
            if (response.isSuccessful() && response.body() != null) {
                showCustomStatusDialog(response.body().getStatus(), response.body().getMessage());
            } else {
                Toast.makeText(DashboardActivity.this, "Server error", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onFailure(Call<BasicResponse> call, Throwable t) {
            Toast.makeText(DashboardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }
}
