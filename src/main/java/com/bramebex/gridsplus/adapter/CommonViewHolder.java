/*
 * Reusable row holder for adapters. getHolder inflates a new row only when there is no
 * convertView, storing the holder in the row's tag under the R.string.app_name key; otherwise it
 * pulls that same holder back out. findView caches child views by id so repeated binds skip
 * findViewById. The setter methods look up a view through that cache, apply one value and return
 * the holder so calls can be chained.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramebex.gridsplus.R;

public class CommonViewHolder {

  private final SparseArray<View> views;
  private View itemView;
  private int position;

  private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
    this.position = position;
    this.views = new SparseArray<View>();
    // Inflating against parent without attaching gives the row the parent's layout params, while
    // leaving the list to attach it.
    itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    itemView.setTag(R.string.app_name, this);
  }

  /**
   * 获得一个CommonViewHolder实例
   * 
   * @param context     上下文
   * @param convertView 单条row的布局视图
   * @param parent      当前的ViewGroup
   * @param layoutId    layout资源文件ID
   * @param position    适配器position
   * @return CommonViewHolder实例
   */
  public static CommonViewHolder getHolder(Context context, View convertView, ViewGroup parent,
                                        int layoutId, int position) {

    if (convertView == null)
      return new CommonViewHolder(context, parent, layoutId, position);

    // convertView must have been created by this class; otherwise the tag lookup gives null or the
    // cast fails.
    return (CommonViewHolder) convertView.getTag(R.string.app_name);
  }

  public View getItemView() {
    return itemView;
  }

  /**
   * 获取row中的某个组件View
   * 
   * @param viewId 组件ID
   * @return 组件View
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int viewId) {
    // A hit comes straight from the SparseArray; a miss searches the row once and stores the
    // result.
    View view = views.get(viewId);
    if (view == null) {
      view = itemView.findViewById(viewId);
      views.put(viewId, view);
    }

    return (T) view;
  }

  /**
   * 文本设置到TextView中
   * 
   * @param viewId 被设置的文本容器组件
   * @param text   设置的文本
   * @return 当前类，链式调用
   */
  public CommonViewHolder setText2(final int viewId, final String text) {
    ((TextView) findView(viewId)).setText(text);
    return this;
  }

  public CommonViewHolder setTextColor2(final int viewId, final int color) {
    ((TextView) findView(viewId)).setTextColor(color);
    return this;
  }

  /**
   * 资源图片赋值给ImageView
   * 
   * @param viewId 被设置的ImageView
   * @param resId  设置的图片资源id
   * @return 当前类，链式调用
   */
  public CommonViewHolder setImageResource2(final int viewId, final int resId) {
    ((ImageView) findView(viewId)).setImageResource(resId);
    return this;
  }


}
