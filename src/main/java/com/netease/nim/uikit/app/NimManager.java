/*
 * Empty manager type; NimCreator creates it as the default manager.
 */
package com.netease.nim.uikit.app;

public class NimManager {
}
