package com.ch.base;

/**
 * The same local broadcasts under the name most callers use.
 */
public class LocalBroadcastHelper extends LocalBroadcasts {
}
