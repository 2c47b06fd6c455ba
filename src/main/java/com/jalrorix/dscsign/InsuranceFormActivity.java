/*
 * Runs a five-section form on one screen and posts the answers to a server. Each Next button hides
 * its own section and shows the following one through showNext. Only the first step is checked, by
 * validatePolicy, before the form moves on. Submit reads all seventeen inputs and sends them as a
 * form-encoded POST through the nested Retrofit interface, and the reply decides whether the
 * screen closes or stays open with an error toast.
 */
package com.jalrorix.dscsign;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class InsuranceFormActivity extends AppCompatActivity {

    /**
     * onCreate links each Next button to one move in a fixed chain: policy, marital, children,
     * bank, family.
     */
    Button btnNextPolicy, btnNextMarital, btnNextChildren, btnNextBank, btnSubmit;
    LinearLayout sectionPolicy, sectionMarital, sectionChildren, sectionBank, sectionFamily;

    /**
     * The inputs are read only at submit time; etFather and etFatherName are separate fields, sent
     * under the keys father and father_name.
     */
    EditText etName, etFather, etDob, etMobile, etEmail, etAddress;
    EditText etSpouseName, etSpouseDob, etSpouseOcc;
    EditText etChildName, etChildAge;
    EditText etAccName, etBankName, etAccNumber, etIfsc;
    EditText etFatherName, etMotherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lic_application);

        // Sections from activity_lic_application.xml
        sectionPolicy = findViewById(R.id.section_policy);
        sectionMarital = findViewById(R.id.section_marital);
        sectionChildren = findViewById(R.id.section_children);
        sectionBank = findViewById(R.id.section_bank);
        sectionFamily = findViewById(R.id.section_family);

        // Buttons
        btnNextPolicy = findViewById(R.id.btnNextPolicy);
        btnNextMarital = findViewById(R.id.btnNextMarital);
        btnNextChildren = findViewById(R.id.btnNextChildren);
        btnNextBank = findViewById(R.id.btnNextBank);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Fields
        etName = findViewById(R.id.etName);
        etFather = findViewById(R.id.etFather);
        etDob = findViewById(R.id.etDob);
        etMobile = findViewById(R.id.etMobile);
        etEmail = findViewById(R.id.etEmail);
        etAddress = findViewById(R.id.etAddress);
        etSpouseName = findViewById(R.id.etSpouseName);
        etSpouseDob = findViewById(R.id.etSpouseDob);
        etSpouseOcc = findViewById(R.id.etSpouseOcc);
        etChildName = findViewById(R.id.etChildName);
        etChildAge = findViewById(R.id.etChildAge);
        etAccName = findViewById(R.id.etAccName);
        etBankName = findViewById(R.id.etBankName);
        etAccNumber = findViewById(R.id.etAccNumber);
        etIfsc = findViewById(R.id.etIfsc);
        etFatherName = findViewById(R.id.etFatherName);
        etMotherName = findViewById(R.id.etMotherName);

        // Only this step is gated: if validatePolicy fails, the policy section stays visible and
        // the field error marks the problem.
        btnNextPolicy.setOnClickListener(v -> {
            if (validatePolicy()) showNext(sectionPolicy, sectionMarital);
        });
        // Later steps move on without any check, so their fields may still be empty when the form
        // is submitted.
        btnNextMarital.setOnClickListener(v -> showNext(sectionMarital, sectionChildren));
        btnNextChildren.setOnClickListener(v -> showNext(sectionChildren, sectionBank));
        btnNextBank.setOnClickListener(v -> showNext(sectionBank, sectionFamily));
        btnSubmit.setOnClickListener(v -> submitForm());
    }

    /**
     * GONE, unlike INVISIBLE, frees the hidden section's space so the next section takes its
     * place.
     */
    private void showNext(View current, View next) {
        current.setVisibility(View.GONE);
        next.setVisibility(View.VISIBLE);
    }

    /**
     * Stops at the first failing field, so each tap shows at most one error. Both checks trim
     * first: a name of only spaces fails, and a mobile of " 9876543210 " passes while "98765"
     * fails with length 5. The length test does not check that the characters are digits.
     */
    private boolean validatePolicy() {
        if (etName.getText().toString().trim().isEmpty()) {
            etName.setError("Required"); return false;
        }
        if (etMobile.getText().toString().trim().length() != 10) {
            etMobile.setError("Invalid Mobile"); return false;
        }
        return true;
    }

    private void submitForm() {
        // A new service proxy is built on every submit, and Retrofit resolves the relative path
        // submitlic.php against the base URL of the client that getClient returns.
        InsuranceApiService api = RetrofitClient.getClient().create(InsuranceApiService.class);
        // The arguments are positional and all Strings, so their order must match the interface's
        // parameter list or values land under the wrong keys. The text is sent untrimmed.
        api.submitInsurance(
            etName.getText().toString(), etFather.getText().toString(), etDob.getText().toString(),
            etMobile.getText().toString(), etEmail.getText().toString(), etAddress.getText().toString(),
            etSpouseName.getText().toString(), etSpouseDob.getText().toString(), etSpouseOcc.getText().toString(),
            etChildName.getText().toString(), etChildAge.getText().toString(),
            etAccName.getText().toString(), etBankName.getText().toString(),
            etAccNumber.getText().toString(), etIfsc.getText().toString(),
            etFatherName.getText().toString(), etMotherName.getText().toString()
        ).enqueue(new Callback<ResponseBody>() {
            // Only a 2xx reply closes the form; an error status keeps it open with the entries.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(InsuranceFormActivity.this, "Submitted Successfully!", Toast.LENGTH_SHORT).show();
                    // finish ends this activity only after the server has accepted the form.
                    finish();
                } else {
                    Toast.makeText(InsuranceFormActivity.this, "Error: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs when no HTTP reply arrives, such as on a network error; the form stays open
                // so the user can retry.
                Toast.makeText(InsuranceFormActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface InsuranceApiService {
        @FormUrlEncoded
        @POST("submitlic.php")
        Call<ResponseBody> submitInsurance(
            @Field("name") String name, @Field("father") String father,
            @Field("dob") String dob, @Field("mobile") String mobile,
            @Field("email") String email, @Field("address") String address,
            @Field("spouse_name") String spouseName, @Field("spouse_dob") String spouseDob,
            @Field("spouse_occ") String spouseOcc, @Field("child_name") String childName,
            @Field("child_age") String childAge, @Field("acc_name") String accName,
            @Field("bank_name") String bankName, @Field("acc_number") String accNumber,
            @Field("ifsc") String ifsc, @Field("father_name") String fatherName,
            @Field("mother_name") String motherName
        );
    }
}
