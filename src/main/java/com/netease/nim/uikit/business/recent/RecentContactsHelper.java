/*
 * Static, process-wide fan-out for recent-contact tag changes. Listeners register in one shared
 * LinkedList, and addTag or removeTag call the matching callback on every registered listener in
 * registration order, passing the contact and tag through unchanged. A listener stays referenced
 * until removeRecentTagObserver is called.
 */
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.LinkedList;

public class RecentContactsHelper {

    private static LinkedList<RecentContactsTagListener> tagObserverList = new LinkedList<>();

    public interface RecentContactsTagListener {

        void onRecentAddTag(RecentContact recent, long tag);

        void onRecentRemoveTag(RecentContact recent, long tag);

    }

    public static void addRecentTagObserver(RecentContactsTagListener observer) {
        // Null is ignored, but nothing stops the same listener from being added twice, and it is
        // then called twice per event.
        if (observer != null)
            tagObserverList.add(observer);
    }

    public static void removeRecentTagObserver(RecentContactsTagListener observer) {
        // LinkedList.remove drops only the first matching entry, so a listener added twice needs
        // two removals.
        tagObserverList.remove(observer);
    }

    public static void addTag(RecentContact recent, long tag) {
        // A listener that registers or unregisters from inside a callback changes the list during
        // this for-each, which can throw ConcurrentModificationException.
        for (RecentContactsTagListener tagObserver : tagObserverList) {
            tagObserver.onRecentAddTag(recent, tag);
        }
    }

    public static void removeTag(RecentContact recent, long tag) {
        for (RecentContactsTagListener tagObserver : tagObserverList) {
            tagObserver.onRecentRemoveTag(recent, tag);
        }
    }

}
