/*
 * Supplies a generic list adapter over a caller-held List, where count and item come straight from
 * that list and the id is the position. getView asks CommonViewHolder.getHolder for a holder built
 * from the layout id and the offered convertView. It then passes that holder and the item to the
 * subclass's convert and returns the holder's item view.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类
 */
public abstract class BaseViewHolderAdapter<T> extends BaseAdapter
{
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Held by reference, so later changes to the list show after notifyDataSetChanged; subclasses
     * may also replace it.
     */
    protected List<T> data;
    protected final int layoutId;

    public BaseViewHolderAdapter(Context context, List<T> list , int layoutId)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.data = list;
        this.layoutId= layoutId;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public T getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CommonViewHolder viewHolder = createViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    /**
     * 根据id解析xml文件，完成holder的创建
     */
    private CommonViewHolder createViewHolder(int position, View convertView,
                                              ViewGroup parent)
    {
        return CommonViewHolder.getHolder(context, convertView, parent, layoutId, position);
    }


    /**
     * Subclasses fill one row's views here; it runs on every getView call, for new and reused rows
     * alike.
     */
    public abstract void convert(CommonViewHolder viewHolder, T item,
                                 int position);

}
