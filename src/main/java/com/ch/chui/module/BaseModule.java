package com.ch.chui.module;

import com.ch.chui.custom.AppBaseCreator;

/**
 * The name some modules give {@link AppBaseCreator}.
 */
public abstract class BaseModule<M, C, F> extends AppBaseCreator<M, C, F> {
}
