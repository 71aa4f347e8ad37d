/*
 * Integer codes that tag each kind of custom attachment. Each attachment subclass passes one of
 * them to its super constructor, and SnapChatAttachment packs its JSON under the SnapChat code.
 */
package com.obvatra.nim.session.extension;

public interface CustomAttachmentType {

    final static int Guess = 1;

    final static int SnapChat = 2;

    final static int Sticker = 3;

    final static int RTS = 4;

    final static int RedPacket = 5;
    final static int RedPacketTip = 6;

    final static int ShareMoment = 7;

    final static int TipMsg = 8;

    final static int TruthCard = 9;

    final static int LovePoint = 10;

    final static int EventTip = 11;

    final static int VoiceCall = 12;

    final static int NotifierMsg = 13;

    final static int Candy = 14;

    final static int TeamInvite = 15;

    final static int FireImage = 16;

    final static int MomentTopic = 17;
}
