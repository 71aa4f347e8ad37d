/*
 * One-method callback that hands a listener a start index and an item count.
 */
package com.ch.base.adapter;

/**
 * 当itemCount数量增加或者减少的时候调用
 */

public interface OnDataSetChangedLisener {
  void OnDataSetChanged(int start, int count);
}
