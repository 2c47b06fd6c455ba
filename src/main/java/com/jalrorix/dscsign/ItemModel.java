/*
 * Plain public-field record of one work item: ids, measurement-book references, bill number, unit,
 * several double values including quantity, rate and amount, and remarks.
 */
package com.jalrorix.dscsign;

public class ItemModel {

    public String id;

    public String mb_no;

    public String mb_page;

    public String bill_no;

    public String item_name;

    public String work_code;

    public String unit;

    public double l ;

    public double b ;

    public double d ;

    public double qty;

    public double rate;

    public double amount;

    public String remarks;
}
