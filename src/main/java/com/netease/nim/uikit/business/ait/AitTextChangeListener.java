/*
 * Receives text insertions with their content, and deletions, each given by a start offset and a
 * length.
 */
package com.netease.nim.uikit.business.ait;

public interface AitTextChangeListener {
    void onTextAdd(String content, int start, int length);

    void onTextDelete(int start, int length);
}
