/*
 * Each activity lifecycle step has a hook that takes the isDataOnly flag; its result decides
 * whether the default handling for that step still runs.
 */
package com.ch.chui.ui.activity;

public interface IBaseActivityLifeCycleEventHandler {

    /**
     * @return true  自己处理不做下面的默认操作，false 就走下面的默认操作
     */
    boolean onCreate(boolean isDataOnly);

    boolean onStart(boolean isDataOnly);

    boolean onRestart(boolean isDataOnly);

    boolean onResume(boolean isDataOnly);

    boolean onPause(boolean isDataOnly);

    boolean onStop(boolean isDataOnly);

    boolean onDestroy(boolean isDataOnly);
    
}
