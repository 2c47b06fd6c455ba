/*
 * Holds a bill history reply: its status, bill count and estimated cost, plus one entry per bill
 * with its amounts, running balance and payment state.
 */
package com.jalrorix.dscsign;

import java.util.List;

public class BillHistoryResponse {

    public String status;
    public int total_bills;
    public double estimated_cost;

    public List<BillHistoryItem> history;

    public static class BillHistoryItem {

        public String bill_date;
        public int bill_no;
        public double cumulative_work;
        public double bill_amount;
        public double balance_after_bill;

        public String payment_id;
        public String payment_status;
    }
}
