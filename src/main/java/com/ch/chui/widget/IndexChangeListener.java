/*
 * Callback handed the new index value when an index changes.
 */
package com.ch.chui.widget;

public interface IndexChangeListener {
    void onIndexChanged(int newIndex);
}
