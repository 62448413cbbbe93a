/*
 * Callback for a long-pressed row, given its position and item view.
 */
package com.nortatra.xidi.base.adapter;

import android.view.View;

public interface TxOnItemLongClickListener {
    void onItemLongClick(int position, View view);
}
