/*
 * Holds a payment reply whose data gives a bill's work, total deduction, final payable and work
 * id.
 */
package com.jalrorix.dscsign;

public class GetPaymentResponse {

    public String status;
    public PaymentData data;

    public static class PaymentData {
        public int bill_no;
        public double current_work;
        public double total_deduction;
        public double final_payable;
        public int work_id;
    }
}
