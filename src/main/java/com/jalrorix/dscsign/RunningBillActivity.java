/*
 * Shows a menu of running-bill and invoice buttons, where each tap only displays a toast naming
 * the action. onCreate wires all twenty-two buttons through setupButton.
 */
package com.jalrorix.dscsign;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

public class RunningBillActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_bill);

        // Each title is captured by its button's listener and becomes the toast text, for example
        // "RA Bill clicked".
        setupButton(R.id.btnWorkMaster, "Work Master");
        setupButton(R.id.btnWorkDone, "Work Done");
        setupButton(R.id.btnDeduction, "Deduction");
        setupButton(R.id.btnMemorandum, "Memorandum");
        setupButton(R.id.btnMB, "MB");
        setupButton(R.id.btnRABill, "RA Bill");
        setupButton(R.id.btnRAList, "RA Bill List");
        setupButton(R.id.btnEditDate, "Edit Bill Date");
        setupButton(R.id.btnEditWD, "Edit Work Done");
        setupButton(R.id.btnDelWD, "Delete Work Done");
        setupButton(R.id.btnEditDed, "Edit Deduction");
        setupButton(R.id.btnDelDed, "Delete Deduction");
        setupButton(R.id.btnEditReal, "Edit Realisation");
        setupButton(R.id.btnDelReal, "Delete Realisation");
        setupButton(R.id.btnGstInvoice, "GST Invoice");
        setupButton(R.id.btnTractorInvoice, "Tractor Invoice");
        setupButton(R.id.btnGeneralVoucher, "General Voucher");
        setupButton(R.id.btnMoneyReceipt, "Money Receipt");
        setupButton(R.id.btnGstInvoiceList, "GST Invoice List");
        setupButton(R.id.btnTractorInvoiceList, "Tractor Invoice List");
        setupButton(R.id.btnGeneralVoucherList, "General Voucher List");
        setupButton(R.id.btnMoneyReceiptList, "Money Receipt List");
    }

    /**
     * findViewById returns null when the id is not in the inflated layout. The check then skips
     * that button instead of throwing a NullPointerException.
     */
    private void setupButton(int id, String title) {
        MaterialButton btn = findViewById(id);
        if (btn != null) {
            btn.setOnClickListener(v -> {
                // Here this is the activity, because a lambda does not create its own this.
                Toast.makeText(this, title + " clicked", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
