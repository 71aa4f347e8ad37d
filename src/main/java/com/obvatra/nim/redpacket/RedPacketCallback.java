package com.obvatra.nim.redpacket;

/**
 * Receives the id and title of a posted red packet.
 */
public interface RedPacketCallback {
    void onRedPacketPost(String redpacketId,String title);
}
