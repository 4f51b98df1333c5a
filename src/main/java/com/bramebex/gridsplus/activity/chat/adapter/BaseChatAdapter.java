/*
 * Inflates a different row layout for each view type, with subclasses choosing the type.
 * getItemType supplies the type for a position, and onCreateDefViewHolder looks up the layout
 * stored by registerItemType. Every type a subclass returns must be registered before any row is
 * created.
 */
package com.bramebex.gridsplus.activity.chat.adapter;

import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseChatAdapter<T> extends com.chad.library.adapter.base.BaseQuickAdapter<T> {

    private SparseArray<Integer> layoutIds;//布局ID集合

    public BaseChatAdapter(List<T> data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    protected com.chad.library.adapter.base.BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutIdForType(viewType));
    }

    /**
     * 获取 Item Type
     * @param position
     * @return
     */
    protected abstract int getItemType(int position);

    /**
     * 获取对应的布局ID
     * @param type
     * @return
     */
    private int getLayoutIdForType(int type) {
        // Unboxes the stored Integer. An unregistered type, or no registration at all, throws
        // NullPointerException here.
        return layoutIds.get(type);
    }

    /**
     * 注册布局
     * @param type
     * @param layoutId
     */
    protected void registerItemType(int type, @LayoutRes int layoutId) {
        // The map is created on the first registration. Registering the same type again replaces
        // its earlier layout.
        if (layoutIds == null) {
            layoutIds = new SparseArray<>();
        }
        layoutIds.put(type, layoutId);
    }
}
