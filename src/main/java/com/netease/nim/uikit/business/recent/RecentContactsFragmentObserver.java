/*
 * Single callback that asks an implementer to refresh after its recent-contact data has changed.
 */
package com.netease.nim.uikit.business.recent;

public interface RecentContactsFragmentObserver {
    void notifyDataSetChanged();
}
