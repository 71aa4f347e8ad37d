package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.util.SparseArray;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter of several item kinds: each type has a layout and a RecyclerViewHolder class (made with this
 * adapter) that binds it. Subclasses tell an item's type and a key for it.
 */
public abstract class BaseMultiItemQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseArray<Integer> layouts = new SparseArray<>();
    private final SparseArray<Class<? extends RecyclerViewHolder>> holderClasses = new SparseArray<>();
    private final Map<K, RecyclerViewHolder> holders = new HashMap<>();

    public BaseMultiItemQuickAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, data);
    }

    protected abstract int getViewType(T item);

    protected abstract String getItemKey(T item);

    protected void addItemType(int type, int layoutResId, Class<? extends RecyclerViewHolder> viewHolderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, viewHolderClass);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected int layoutForType(int viewType) {
        return layouts.get(viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(K holder, T item, int position, boolean isScrolling) {
        RecyclerViewHolder h = holders.get(holder);
        if (h == null) {
            h = newHolder(holderClasses.get(holder.getItemViewType()));
            holders.put(holder, h);
        }
        h.convert(holder, item, position, isScrolling);
    }

    @Override
    public void onViewRecycled(K holder) {
        super.onViewRecycled(holder);
        holders.remove(holder);
    }

    private RecyclerViewHolder newHolder(Class<? extends RecyclerViewHolder> clazz) {
        try {
            for (Constructor<?> c : clazz.getDeclaredConstructors()) {
                if (c.getParameterTypes().length == 1 && c.getParameterTypes()[0].isInstance(this)) {
                    c.setAccessible(true);
                    return (RecyclerViewHolder) c.newInstance(this);
                }
            }
            throw new IllegalStateException("no constructor taking the adapter in " + clazz.getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
