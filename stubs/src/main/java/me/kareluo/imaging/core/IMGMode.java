// Stand-in for IMGEditor (me.kareluo.imaging, a source module served by no registry): what a touch on the
// image does.
package me.kareluo.imaging.core;

public enum IMGMode {
    /** Nothing: the image is only shown. */
    NONE,
    /** Touches draw strokes in the pen colour and width. */
    DOODLE,
    /** Touches erase strokes (not the image). */
    RUBBER
}
