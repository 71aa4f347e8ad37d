/*
 * Callback for a changed range given as a start and a count; BaseListAdapter delivers it on the
 * main thread.
 */
package com.ch.base.adapter;

public interface ItemChangeListener {
    void onRangeChanged(int start, int count);
}
