/*
 * Lets a caller learn that opening a red packet succeeded.
 */
package com.obvatra.nim.redpacket;

public interface RedPacketOpenCallback {
    void onRedPacketOpen();
}
