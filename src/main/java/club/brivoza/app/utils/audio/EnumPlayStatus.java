/*
 * States of AudioPlayer; PREPAREING covers both the download and the asynchronous prepare.
 */
package club.brivoza.app.utils.audio;

public enum EnumPlayStatus {
    PLAYING, STOP, PAUSE, PREPAREING
}
