package com.ch.chui.core;

/**
 * The name some modules give {@link ComponentHolder}.
 */
public abstract class ModuleHolder<M, C, F> extends ComponentHolder<M, C, F> {
}
