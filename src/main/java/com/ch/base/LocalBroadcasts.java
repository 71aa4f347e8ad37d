/*
 * Routes app-internal broadcasts through one lazily created LocalBroadcastManager bound to the
 * application context. Registration either builds a single IntentFilter from action strings or
 * takes ready-made filters, and the senders post an Intent. Each method calls ensureManager before
 * touching the shared field, so call order does not matter. Null or empty arguments are ignored
 * without error.
 */
package com.ch.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ch.base.log.Logger2;

/**
 * 本地广播
 *
 */
public class LocalBroadcasts {
    private static LocalBroadcastManager manager;


    /**
     * Synchronized so that two threads making the first call together do not both run the
     * check-then-assign on the static field.
     */
    private synchronized static void ensureManager() {
        if (manager == null) {
            manager = LocalBroadcastManager.getInstance(BaseApplication.getAppContext());
        }
    }

    public static void registerActions(BroadcastReceiver receiver, String... actions) {
        if (receiver == null || actions == null || actions.length == 0) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < actions.length; i++) {
            filter.addAction(actions[i]);
        }
        // All actions share one filter, so the receiver is registered once for the whole set.
        registerFilters(receiver, filter);
    }

    public static void registerFilters(BroadcastReceiver receiver, IntentFilter... filters) {
        if (receiver == null || filters == null || filters.length == 0) {
            return;
        }
        ensureManager();
        for (int i = 0; i < filters.length; i++) {
            // Each filter is a separate registration of the same receiver.
            manager.registerReceiver(receiver, filters[i]);
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        ensureManager();
        try {
            // Any exception from unregistering is caught and dropped, so this method never throws
            // from that call.
            manager.unregisterReceiver(receiver);
        } catch (Exception ex) {
            // catch exception nothing to do
        }
    }

    public static void sendAction(String action) {
        // A null or empty action is neither logged nor sent.
        if (!TextUtils.isEmpty(action)) {
            Logger2.info("LocalBroadcasts", "action:" + action);
            ensureManager();
            manager.sendBroadcast(new Intent(action));
        }
    }

    public static void sendIntent(Intent intent) {
        if (intent != null) {
            ensureManager();
            manager.sendBroadcast(intent);
        }
    }

    /**
     * The two senders above under the name some callers use.
     */
    public static void sendLocalBroadcast(String action) {
        sendAction(action);
    }

    public static void sendLocalBroadcast(Intent intent) {
        sendIntent(intent);
    }
}
