package com.ch.chui.custom;

/**
 * The name some modules give {@link AppBaseCreator}.
 */
public abstract class ComponentProvider<M, C, F> extends AppBaseCreator<M, C, F> {
}
