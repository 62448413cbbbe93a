/*
 * Callback for a tapped row, given its adapter position.
 */
package com.nortatra.xidi.base.adapter;

public interface TxOnItemClickListener {
    void onItemClick(int position);
}
