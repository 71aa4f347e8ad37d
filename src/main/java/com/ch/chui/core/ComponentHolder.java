/*
 * Lazily creates and caches a manager, a controller and a flow of caller-chosen types, with
 * subclasses supplying the defaults. A custom instance can be set to replace either a cached
 * instance or the default.
 */
package com.ch.chui.core;

public abstract class ComponentHolder<M, C, F> {
    private M manager;
    private C controller;
    private F flow;

    protected M getManager() {
        // The default is built only on first access, so a custom instance set earlier wins.
        // Setting null makes the next get rebuild the default.
        if (manager == null) {
            manager = createDefaultManager();
        }
        return manager;
    }

    protected C getController() {
        if (controller == null) {
            controller = createDefaultController();
        }
        return controller;
    }

    protected F getFlow() {
        if (flow == null) {
            flow = createDefaultFlow();
        }
        return flow;
    }

    protected void setCustomManager(M manager) {
        this.manager = manager;
    }

    protected void setCustomController(C controller) {
        this.controller = controller;
    }

    protected void setCustomFlow(F flow) {
        this.flow = flow;
    }

    protected abstract M createDefaultManager();

    protected abstract C createDefaultController();

    protected abstract F createDefaultFlow();

}
