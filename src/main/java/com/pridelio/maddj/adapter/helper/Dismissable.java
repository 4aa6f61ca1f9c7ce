/*
 * Callback for removing a list row, given its holder and position.
 */
package com.pridelio.maddj.adapter.helper;

import android.support.v7.widget.RecyclerView;

public interface Dismissable {
    void onItemDismiss(RecyclerView.ViewHolder viewHolder, int position);
}
