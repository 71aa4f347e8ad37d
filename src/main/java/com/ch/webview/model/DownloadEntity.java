/*
 * Serializable holder pairing a type string with its content string.
 */
package com.ch.webview.model;

import java.io.Serializable;

public class DownloadEntity implements Serializable {

    public String type;
    public String content;


}
