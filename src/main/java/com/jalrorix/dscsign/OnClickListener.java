/*
 * Row callbacks for a list, each given the tapped view and its position: tap, long press, edit,
 * payment, delete and print.
 */
package com.jalrorix.dscsign;

import android.view.View;

public interface OnClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
    void onEditClick(View view, int position);
    void onPaymentClick(View view, int position);
    void onDeleteClick(View view, int position);
    void onPrintClick(View view, int position);
}
