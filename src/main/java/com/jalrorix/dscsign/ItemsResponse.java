/*
 * Response record carrying a status, a bill number and three amount totals.
 */
package com.jalrorix.dscsign;

public class ItemsResponse {

    public String status;

    public int bill_no;

    public double current_bill_amount ;

    public double total_work_done;

    public double balance_amount;
}
