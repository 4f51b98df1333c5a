/*
 * Drives an editable grid of apply entries that can be deleted or reordered by dragging. moveItem
 * and removeItem change the caller's applies list in place, and each is followed by a refresh.
 * selectedPosition marks one cell to draw invisible, leaving a gap where a dragged entry lands;
 * clearSelection, or any negative value, shows every cell.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Apply;

import java.util.ArrayList;

public class EditApplyAdapter extends BaseAdapter {

    public ArrayList<Apply> applies;
    private LayoutInflater inflater;
    /**
     * Both -2 and -1 match no position, so no cell is hidden until one is selected.
     */
    private int selectedPosition = -2;// 选中的位置


    public EditApplyAdapter(Context context, ArrayList<Apply> applies) {
        this.applies = applies;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return applies.size();
    }

    @Override
    public Object getItem(int position) {
        return applies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the invisibility set below never stays on a
        // reused view.
        View rowView=inflater.inflate(R.layout.gridview_edit_apply_item,null);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.item_image);
        TextView titleView = (TextView) rowView.findViewById(R.id.item_text);
        ImageView deleteButton = (ImageView) rowView.findViewById(R.id.grid_item_delte);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the refresh after removal rebinds every
                // row, so the captured positions stay current.
                removeItem(position);
            }
        });

        imageView.setImageResource(applies.get(position).getResId());
        titleView.setText(applies.get(position).getApplyName());

        if(position==selectedPosition){
            rowView.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    /**保存当前position，该位置的item不显示*/
    public void setSelectedPosition(int position){
        selectedPosition=position;
        notifyDataSetChanged();
    }
    /**显示所有item*/
    public void clearSelection(){
        selectedPosition=-1;
        notifyDataSetChanged();
    }

    /**移动数据集
     * fromPosition：拖动的item位置
     * toPosition：拖动到的item位置*/

    public void moveItem(int fromPosition, int toPosition) {
        Apply fromValue = applies.get(fromPosition);
        if(fromPosition < toPosition){
            // Inserting past the target before removing the source leaves the item at toPosition.
            // Moving 0 to 2 in [A,B,C,D]: inserting A at 3 gives [A,B,C,A,D], and removing index 0
            // gives [B,C,A,D].
            applies.add(toPosition+1, fromValue);
            applies.remove(fromPosition);
        } else if(fromPosition > toPosition){
            applies.add(toPosition, fromValue);
            // The insert shifts the source up by one. Moving 3 to 1 in [A,B,C,D] gives
            // [A,D,B,C,D], and removing index 4 leaves [A,D,B,C].
            applies.remove(fromPosition+1);
        }

        // Equal positions move nothing but still hide the target cell.
        selectedPosition = toPosition;
        notifyDataSetChanged();
    }

    /**删除指定位置的item*/
    public void removeItem(int position){
        applies.remove(position);
        notifyDataSetChanged();
    }
}
