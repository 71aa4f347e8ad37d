/*
 * Three scroll states, which ExtScrollView reports to listeners as ordinal ints.
 */
package com.ch.uikit.scrollview;

public enum  ScrollState {
    STOP,UP,DOWN
}
