/*
 * Steps through the same five sections of activity_lic_application with a single counter and reads
 * no input. Submit only shows a toast and closes.
 */
package com.jalrorix.dscsign;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class LicApplicationActivity extends AppCompatActivity {

    /**
     * Step 1 is the policy section. This is a plain field, so a recreated activity starts again at
     * 1.
     */
    private int currentStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lic_application);

        Button btnNextPolicy = findViewById(R.id.btnNextPolicy);
        Button btnNextMarital = findViewById(R.id.btnNextMarital);
        Button btnNextChildren = findViewById(R.id.btnNextChildren);
        Button btnNextBank = findViewById(R.id.btnNextBank);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        // All four Next buttons share this listener and advance one step whichever is tapped. From
        // 1 the counter becomes 2 and the marital section shows; past 5 no section matches, so all
        // are hidden.
        View.OnClickListener nextAction = v -> updateStep(++currentStep);

        btnNextPolicy.setOnClickListener(nextAction);
        btnNextMarital.setOnClickListener(nextAction);
        btnNextChildren.setOnClickListener(nextAction);
        btnNextBank.setOnClickListener(nextAction);
        btnSubmit.setOnClickListener(v -> {
            Toast.makeText(this, "Form Submitted!", Toast.LENGTH_SHORT).show();
            finish();
        });

        updateStep(currentStep);
    }

    /**
     * Looks each section up on every call, shows only the one whose number equals step, then
     * toasts the step, which includes step 1 on launch.
     */
    private void updateStep(int step) {
        findViewById(R.id.section_policy).setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.section_marital).setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.section_children).setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.section_bank).setVisibility(step == 4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.section_family).setVisibility(step == 5 ? View.VISIBLE : View.GONE);
        Toast.makeText(this, "Navigating to step " + step, Toast.LENGTH_SHORT).show();
    }
}
