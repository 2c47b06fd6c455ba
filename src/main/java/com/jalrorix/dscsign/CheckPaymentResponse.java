/*
 * Holds a payment check reply: status, paid flag and payment id.
 */
package com.jalrorix.dscsign;

public class CheckPaymentResponse {

    public String status;
    public boolean paid;
    public String payment_id;
}
