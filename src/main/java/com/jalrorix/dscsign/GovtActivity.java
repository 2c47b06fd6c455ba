/*
 * Manages employee records held on the server: it lists them, narrows the list by district, block
 * and panchayat, adds, edits and deletes entries, and triggers a database cleanup. Each action
 * enqueues one ApiService call and shows the shared progress bar until its callback hides it.
 * Every change the server reports as a success is followed by fetchEmployees with no filter, so
 * the list and the filter label return to showing all employees. The activity is also the
 * adapter's edit and delete listener, routing row actions into the same dialogs and calls.
 */
package com.jalrorix.dscsign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GovtActivity extends AppCompatActivity implements EmployeeAdapter.OnEmployeeActionListener {


    private EmployeeAdapter adapter;
    private ProgressBar progressBar;
    private TextView txtCurrentFilter;
    private ApiService apiService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_govt);

        apiService = RetrofitClient.getClient().create(ApiService.class);
        progressBar = findViewById(R.id.progressBar);
        txtCurrentFilter = findViewById(R.id.txtCurrentFilter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; rows appear only once fetchEmployees replaces the list through updateList.
        adapter = new EmployeeAdapter(this, new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fabAdd = findViewById(R.id.fabAdd);
        // The null check lets the screen work without this button; the toolbar's add item reaches
        // the same dialog.
        if (fabAdd != null) fabAdd.setOnClickListener(v -> showAddEmployeeDialog(null));

        // These two buttons only show a toast; they send no request.
        findViewById(R.id.btnAuto).setOnClickListener(v ->
                Toast.makeText(this, "Automatic SMS service initialized", Toast.LENGTH_SHORT).show());

        findViewById(R.id.btnBulk).setOnClickListener(v ->
                Toast.makeText(this, "Bulk SMS service initialized", Toast.LENGTH_SHORT).show());

        findViewById(R.id.btnFilter).setOnClickListener(v -> showFilterDialog());

        // The first load is unfiltered, so the label starts as all employees.
        fetchEmployees(null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_add) {
            showAddEmployeeDialog(null);
            return true;
        } else if (id == R.id.action_cleanup) {
            performCleanup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation first; only the positive button sends the cleanup request. A reply
     * that is not successful or has no body just hides the progress bar without a message, and on
     * success the deleted count from the reply is shown before the full list is reloaded.
     */
    private void performCleanup() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.menu_cleanup)
                .setMessage(R.string.cleanup_confirm_msg)
                .setPositiveButton(R.string.menu_cleanup, (dialog, which) -> {
                    progressBar.setVisibility(View.VISIBLE);
                    apiService.cleanupDatabase().enqueue(new Callback<PeoResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<PeoResponse> call, @NonNull Response<PeoResponse> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.isSuccessful() && response.body() != null) {
                                Toast.makeText(GovtActivity.this, getString(R.string.cleanup_success_format, response.body().getDeletedCount()), Toast.LENGTH_LONG).show();
                                fetchEmployees(null, null, null);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<PeoResponse> call, @NonNull Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(GovtActivity.this, R.string.cleanup_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void fetchEmployees(String district, String block, String panchayat) {
        progressBar.setVisibility(View.VISIBLE);
        // The label reflects only district and block; panchayat is sent to the server but never
        // shown. For example district "North" with block "East" passes "North / East", a block
        // alone passes " / East", and a district alone passes "North".
        if (district == null && block == null && panchayat == null) {
            txtCurrentFilter.setText(R.string.all_employees);
        } else {
            txtCurrentFilter.setText(getString(R.string.filter_format, (district != null ? district : "") + (block != null ? " / " + block : "")));
        }

        apiService.getEmployees(district, block, panchayat).enqueue(new Callback<PeoResponse>() {
            @Override
            public void onResponse(@NonNull Call<PeoResponse> call, @NonNull Response<PeoResponse> response) {
                // The progress bar is shared, so if two requests overlap, the first reply hides it
                // while the other is still pending.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    PeoResponse res = response.body();
                    if ("success".equals(res.getStatus())) {
                        // A successful reply without a data list shows an empty list rather than
                        // leaving stale rows.
                        List<Employee> data = res.getData() != null ? res.getData() : new ArrayList<>();
                        adapter.updateList(data);
                    } else {
                        Toast.makeText(GovtActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                        // A non-success status clears the list, so rows from an earlier request
                        // are not left showing.
                        adapter.updateList(new ArrayList<>());
                    }
                } else {
                    // The same for an HTTP error or an empty body.
                    Toast.makeText(GovtActivity.this, getString(R.string.error_server, response.code()), Toast.LENGTH_SHORT).show();
                    adapter.updateList(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(@NonNull Call<PeoResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Unlike the other failure paths, a network failure leaves the previous rows in
                // place.
                Toast.makeText(GovtActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showFilterDialog() {
        // Reuses the transfer dialog's layout for its district, block and panchayat fields, and
        // hides its transfer id field when that view exists.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_transfer_user, null);
        TextInputEditText etDistrict = view.findViewById(R.id.etDistrict);
        TextInputEditText etBlock = view.findViewById(R.id.etBlock);
        TextInputEditText etPanchayat = view.findViewById(R.id.etPanchayat);
        View etTransferId = view.findViewById(R.id.etTransferId);
        if (etTransferId != null) etTransferId.setVisibility(View.GONE);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.filter)
                .setView(view)
                .setPositiveButton(R.string.apply_filter, (dialog, which) -> {
                    String d = etDistrict.getText() != null ? etDistrict.getText().toString().trim() : "";
                    String b = etBlock.getText() != null ? etBlock.getText().toString().trim() : "";
                    String p = etPanchayat.getText() != null ? etPanchayat.getText().toString().trim() : "";
                    // Blank fields become null, so leaving all three empty is the same as Clear
                    // all and sets the label back to all employees.
                    fetchEmployees(d.isEmpty() ? null : d, b.isEmpty() ? null : b, p.isEmpty() ? null : p);
                })
                .setNegativeButton(R.string.clear_all, (dialog, which) -> fetchEmployees(null, null, null))
                .show();
    }

    /**
     * One dialog serves both add and edit: a null employee means a new record; otherwise the
     * fields are prefilled, the button reads as an update, and save sends editEmployee with that
     * employee's id.
     */
    private void showAddEmployeeDialog(Employee employee) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_employee, null);

        TextInputEditText etName = dialogView.findViewById(R.id.etName);
        TextInputEditText etPosition = dialogView.findViewById(R.id.etDesignation);
        TextInputEditText etMobile = dialogView.findViewById(R.id.etMobile);
        TextInputEditText etDistrict = dialogView.findViewById(R.id.etDistrict);
        TextInputEditText etBlock = dialogView.findViewById(R.id.etBlock);
        TextInputEditText etPanchayat = dialogView.findViewById(R.id.etPanchayat);
        MaterialButton btnSave = dialogView.findViewById(R.id.btnSave);

        // Built with create() rather than show() so the save handler can hold the dialog and
        // dismiss it itself; the dialog has no built-in buttons, so it stays open until a save
        // succeeds or the user backs out.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(dialogView)
                .create();

        if (employee != null) {
            etName.setText(employee.getName());
            etPosition.setText(employee.getDesignation());
            etMobile.setText(employee.getMobile());
            etDistrict.setText(employee.getDistrict());
            etBlock.setText(employee.getBlock());
            etPanchayat.setText(employee.getPanchayat());
            btnSave.setText(R.string.update_details);
        }

        btnSave.setOnClickListener(v -> {
            String n = etName.getText() != null ? etName.getText().toString().trim() : "";
            String pos = etPosition.getText() != null ? etPosition.getText().toString().trim() : "";
            String m = etMobile.getText() != null ? etMobile.getText().toString().trim() : "";
            String dist = etDistrict.getText() != null ? etDistrict.getText().toString().trim() : "";
            String blk = etBlock.getText() != null ? etBlock.getText().toString().trim() : "";
            String pan = etPanchayat.getText() != null ? etPanchayat.getText().toString().trim() : "";

            // Only name and mobile are required; designation, district, block and panchayat may be
            // sent empty.
            if (n.isEmpty() || m.isEmpty()) {
                Toast.makeText(this, R.string.validation_name_mobile, Toast.LENGTH_SHORT).show();
                return;
            }

            progressBar.setVisibility(View.VISIBLE);
            // Off until the reply, so a second tap cannot send the same record twice.
            btnSave.setEnabled(false);
            Call<PeoResponse> request = (employee == null) ?
                    apiService.addEmployee(n, pos, m, dist, blk, pan) :
                    apiService.editEmployee(employee.getId(), n, pos, m, dist, blk, pan);

            request.enqueue(new Callback<PeoResponse>() {
                @Override
                public void onResponse(@NonNull Call<PeoResponse> call, @NonNull Response<PeoResponse> response) {
                    progressBar.setVisibility(View.GONE);
                    // Re-enabled on every outcome so the user can correct the form and retry; the
                    // dialog is dismissed only when the status is "success".
                    btnSave.setEnabled(true);
                    if (response.isSuccessful() && response.body() != null) {
                        PeoResponse res = response.body();
                        // The server's message is shown whatever the status, so a rejection
                        // explains itself while the form stays open.
                        Toast.makeText(GovtActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                        if ("success".equals(res.getStatus())) {
                            dialog.dismiss();
                            fetchEmployees(null, null, null); // Refresh
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PeoResponse> call, @NonNull Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    btnSave.setEnabled(true);
                    Toast.makeText(GovtActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        });

        dialog.show();
    }

    /**
     * Called by the adapter for a row's edit action; it opens the add dialog prefilled with that
     * employee.
     */
    @Override
    public void onEdit(Employee employee) {
        showAddEmployeeDialog(employee);
    }

    /**
     * Asks before deleting; the request uses the employee's id, and the list is reloaded only on a
     * "success" status, while the server's message is shown for any reply with a body. A failed
     * call only hides the progress bar, so the row stays and nothing is reported.
     */
    @Override
    public void onDelete(Employee employee) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.delete_employee_confirm, employee.getName()))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    progressBar.setVisibility(View.VISIBLE);
                    apiService.deleteEmployee(employee.getId()).enqueue(new Callback<PeoResponse>() {

                        @Override
                        public void onResponse(@NonNull Call<PeoResponse> call, @NonNull Response<PeoResponse> response) {

                            progressBar.setVisibility(View.GONE);
                            if (response.isSuccessful() && response.body() != null) {
                                PeoResponse res = response.body();
                                if ("success".equals(res.getStatus())) {
                                    fetchEmployees(null, null, null);
                                }
                                Toast.makeText(GovtActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<PeoResponse> call, @NonNull Throwable t) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
