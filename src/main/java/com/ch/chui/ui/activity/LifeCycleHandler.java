package com.ch.chui.ui.activity;

/**
 * 生命周期控制
 */
public interface LifeCycleHandler {
    /**
     * Interception point for onCreate method
     *
     * @param before true for before the original super.onCreate method has been run
     * @return false if the after call should follow the original onCreate method; the original
     * method always runs
     */
    public boolean interceptCreate(boolean before);

    /**
     * Each of these follows interceptCreate: true from the before call suppresses the after call.
     */
    public boolean interceptDestroy(boolean before);

    public boolean interceptStart(boolean before);

    public boolean interceptStop(boolean before);

    public boolean interceptPause(boolean before);

    public boolean interceptResume(boolean before);

    public boolean interceptRestart(boolean before);
}
