package com.obvatra.nim.redpacket;

/**
 * Receives the title and id of a posted red packet.
 */
public interface RedPacketCallback {
    void onRedPacketPost(String title,String redPacketId);
}
