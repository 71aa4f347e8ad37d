package com.ch.chui.core;

/**
 * A component's manager, controller and flow, built on first use by {@link ComponentHolder}.
 * Subclasses hand out typed getters that cast these objects.
 */
public abstract class BaseComponent extends ComponentHolder<Object, Object, Object> {
}
