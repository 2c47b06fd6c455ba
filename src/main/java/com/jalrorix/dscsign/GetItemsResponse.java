/*
 * Holds one bill's reply: its number, a cost and work summary, its items, and a list of available
 * bill numbers.
 */
package com.jalrorix.dscsign;

import java.util.List;

public class GetItemsResponse {

    public String status;
    public int bill_no;

    public Summary summary;
    public List<ItemModel> items;

    public List<Integer> available_bills;

    public static class Summary {
        public double estimated_cost;
        public double previous_work;
        public double total_work_done;
        public double current_bill_amount;
        public double balance_amount;
    }
}
