/*
 * Recording states VoiceRecordButton reports to its status listener.
 */
package club.brivoza.app.utils.audio;

public enum RecordStatus {
    STATE_NORMAL, STATE_RECORDING, STATE_WANT_CANCEL, STATE_TOO_SHORT, STATE_MAX_TIME
}
