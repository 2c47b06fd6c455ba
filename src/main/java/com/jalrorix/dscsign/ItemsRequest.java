/*
 * Request body pairing a mode string and work id with a list of item records.
 */
package com.jalrorix.dscsign;

import java.util.List;

public class ItemsRequest {

    public String mode;

    public int work_id;

    public List<ItemModel> items;
}
