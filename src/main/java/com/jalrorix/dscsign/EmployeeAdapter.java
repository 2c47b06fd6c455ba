/*
 * Shows Employee records in a RecyclerView and wires five actions per row: edit and delete go to
 * the owner's OnEmployeeActionListener, call opens the dialer, SMS sends a fixed message through
 * an HTTP SMS service with Volley, and WhatsApp opens a chat link. The adapter holds the caller's
 * list, and updateList replaces its contents in place, using a DiffUtil diff computed against the
 * old contents so only changed rows animate.
 */
package com.jalrorix.dscsign;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {

    // SMS CONFIGURATION
    private static final String SMS_API_URL = "https://api.thetextsms.com/api/send_sms";
    private static final String API_TOKEN = "YOUR_API_TOKEN";
    private static final String TEMPLATE_ID = "YOUR_TEMPLATE_ID";
    private static final String SENDER_ID = "smsthe";
    private static final String TAG = "SMS_DEBUG";

    /**
     * Edit and delete are only reported; the adapter itself never removes or alters a row for
     * them.
     */
    public interface OnEmployeeActionListener {
        void onEdit(Employee employee);
        void onDelete(Employee employee);
    }

    private final Context context;
    /**
     * Same list object the caller passed in; updateList clears and refills it, so the caller's
     * list changes too.
     */
    private final List<Employee> employeeList;
    private final OnEmployeeActionListener listener;
    /** Made on the first SMS and reused, so repeated sends share one set of worker threads. */
    private RequestQueue smsQueue;

    public EmployeeAdapter(Context context, List<Employee> employeeList, OnEmployeeActionListener listener) {
        this.context = context;
        this.employeeList = employeeList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public EmployeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_employee, parent, false);
        return new EmployeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmployeeViewHolder holder, int position) {
        Employee e = employeeList.get(position);

        holder.textViewName.setText(e.getName());
        holder.textViewDesignation.setText(e.getDesignation());
        holder.textViewMobile.setText(e.getMobile());
        holder.textViewDistrict.setText(e.getDistrict());
        holder.textViewBlock.setText(e.getBlock());
        holder.textViewPanchayat.setText(e.getPanchayat());

        // Listeners are set on every bind and capture this position's Employee, so a recycled
        // holder always acts on the row it now shows.
        holder.btnEdit.setOnClickListener(v -> listener.onEdit(e));
        holder.btnDelete.setOnClickListener(v -> listener.onDelete(e));

        // CALL
        holder.btnCall.setOnClickListener(v -> {
            // ACTION_DIAL opens the dialer with the number filled in without placing the call, so
            // no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + e.getMobile()));
            context.startActivity(intent);
        });

        // SMS - API
        holder.btnSms.setOnClickListener(v -> {
            sendSmsApi(e.getMobile());
        });

        // WHATSAPP
        holder.btnWhatsapp.setOnClickListener(v -> {
            // startActivity throws when no app can handle the link; the catch turns that into a
            // short message.
            try {
                String phone = e.getMobile();
                // Adds country code 91 to every 10-digit number; for example "9876543210" and
                // "9123456789" become "919876543210" and "919123456789".
                if (phone != null && phone.length() == 10) {
                    phone = "91" + phone;
                }
                // A number of any other length, such as "+919876543210" with 13 characters, is
                // used as given.
                String url = "https://api.whatsapp.com/send?phone=" + phone;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            } catch (Exception ex) {
                Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Normalises the number, builds a GET URL from the token, number, encoded message, sender id
     * and template id, and queues it; the reply only produces a log line and a toast, so its body
     * is never checked.
     */
    private void sendSmsApi(String mobile) {
        // Clean mobile number (remove non-numeric chars)
        String cleanMobile = mobile.replaceAll("[^0-9]", "");
        // Keeps the last 10 digits: "+91 98765-43210" cleans to "919876543210" and becomes
        // "9876543210"; shorter numbers are sent unchanged.
        if (cleanMobile.length() > 10) {
            cleanMobile = cleanMobile.substring(cleanMobile.length() - 10);
        }

        String message = "Attention All Odisha PEOs (n)Code Solutions, Emudra, Idsign, Visign Digital Signature Certificate (DSC) New / Renewal available at Rs 885 only. Install App: https://dsc-app.example/dsc.apk Contact: 9000000000 Example Services";
        // Uri.encode percent-encodes spaces, colons and slashes so the whole message fits in one
        // query value.
        String encodedMessage = Uri.encode(message);

        // Only the message is encoded; the other values are appended as they are.
        String url = SMS_API_URL + "?api_token=" + API_TOKEN
                + "&mobile_no=" + cleanMobile
                + "&message=" + encodedMessage
                + "&sender_id=" + SENDER_ID
                + "&route_id=0&template_id=" + TEMPLATE_ID;

        // The full URL carries the API token, so only the endpoint is logged
        Log.d(TAG, "SMS Request URL: " + SMS_API_URL);

        // Volley delivers both callbacks on the main thread, which is why they can show a Toast
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.d(TAG, "SMS Response: " + response);
                    Toast.makeText(context, "SMS sent successfully!", Toast.LENGTH_SHORT).show();
                },
                error -> {
                    // A VolleyError may carry no message, so the fallback keeps the log line
                    // readable.
                    String errorMsg = error.getMessage() != null ? error.getMessage() : "Unknown error";
                    Log.e(TAG, "SMS Error: " + errorMsg);
                    Toast.makeText(context, "Failed to send SMS. Check logs.", Toast.LENGTH_LONG).show();
                });

        if (smsQueue == null) smsQueue = Volley.newRequestQueue(context);
        smsQueue.add(stringRequest);
    }

    @Override
    public int getItemCount() {
        return employeeList.size();
    }

    public static class EmployeeViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName, textViewDesignation, textViewMobile, textViewDistrict, textViewBlock, textViewPanchayat;
        ImageButton btnEdit, btnDelete;
        MaterialButton btnCall, btnSms, btnWhatsapp;

        public EmployeeViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewDesignation = itemView.findViewById(R.id.textViewDesignation);
            textViewMobile = itemView.findViewById(R.id.textViewMobile);
            textViewDistrict = itemView.findViewById(R.id.textViewDistrict);
            textViewBlock = itemView.findViewById(R.id.textViewBlock);
            textViewPanchayat = itemView.findViewById(R.id.textViewPanchayat);

            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);

            btnCall = itemView.findViewById(R.id.btnCall);
            btnSms = itemView.findViewById(R.id.btnSms);
            btnWhatsapp = itemView.findViewById(R.id.btnWhatsapp);
        }
    }

    // Efficiently update list using DiffUtil
    public void updateList(List<Employee> newList) {
        // The diff must be computed before clear(), because the callback's old list is this same
        // list object and would be empty afterwards.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new EmployeeDiffCallback(this.employeeList, newList));
        this.employeeList.clear();
        this.employeeList.addAll(newList);
        // Emits the insert, remove, move and change notifications the diff found instead of a full
        // refresh.
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Compares the old and new lists for DiffUtil: rows match by id, and a matched row is rebound
     * only when Employee.equals reports a difference.
     */
    private static class EmployeeDiffCallback extends DiffUtil.Callback {
        private final List<Employee> oldList;
        private final List<Employee> newList;

        public EmployeeDiffCallback(List<Employee> oldList, List<Employee> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() { return oldList.size(); }

        @Override
        public int getNewListSize() { return newList.size(); }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Two entries count as the same row when their getId() values are equal, even if their
            // other fields changed.
            return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }
    }
}
