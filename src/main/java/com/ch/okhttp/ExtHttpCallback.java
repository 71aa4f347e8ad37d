/*
 * Subclass of OkHttpCallback that adds no members of its own.
 */
package com.ch.okhttp;

public class ExtHttpCallback extends OkHttpCallback {

}
