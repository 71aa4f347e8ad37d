package com.ch.chui.custom;

/**
 * The name some modules give {@link AppBaseCreator}.
 */
public abstract class BaseModule<M, C, F> extends AppBaseCreator<M, C, F> {
}
