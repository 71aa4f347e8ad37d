/*
 * Lazily builds and caches three collaborators: each getter calls its abstract factory the first
 * time it finds its field null, then returns the cached object. A setCustom call before the first
 * get means the default is never built. Setting null makes the next get build a default again.
 * Nothing here is synchronized.
 */
package com.ch.chui.custom;

/**
 * 延迟创建并持有 Manager、Controller、Flow 实例，可通过 setCustomXxx 替换默认实现
 */
public abstract class  AppBaseCreator<M,C,F> {

    private M  mManager;
    private C  mController;
    private F  mFlow;

    protected M getManager() {
        if (null == mManager) {
            mManager = createDefaultManager();
        }
        return mManager;
    }

    protected C getController() {
        if (null == mController) {
            mController = createDefaultController();
        }
        return mController;
    }

    protected F getFlow() {
        if (null == mFlow) {
            mFlow = createDefaultFlow();
        }
        return mFlow;
    }

    /**
     * 用于自定义实现
     */
    protected void setCustomManager(M manager) {
        this.mManager = manager;
    }

    protected void setCustomController(C controller) {
        this.mController = controller;
    }

    protected void setCustomFlow(F flow) {
        this.mFlow = flow;
    }

    protected abstract M createDefaultManager();

    protected abstract C createDefaultController();

    protected abstract F createDefaultFlow();
}
