/*
 * Callbacks from the input panel for an audio-record press and for starting and stopping the
 * recording animation.
 */
package com.netease.nim.uikit.business.session.module.input;

public interface InputPanelListener {

    void onAudioRecordDown();

    void playAudioRecordAnim();

    void stopAudioRecordAnim();
}
