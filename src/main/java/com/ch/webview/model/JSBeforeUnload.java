/*
 * Serializable holder of three public strings: title, confirm and cancel.
 */
package com.ch.webview.model;

import java.io.Serializable;

public class JSBeforeUnload implements Serializable {
    public String title;
    public String confirm;
    public String cancel;
}
