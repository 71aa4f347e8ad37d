/*
 * Two-argument callback that takes a pair of values and returns nothing.
 */
package com.ch.base.callback;

public interface PairCallback<T, V> {
    void accept(T t, V v);
}
