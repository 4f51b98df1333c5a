/*
 * Shows a list of schedule entries, each row giving start time, end time, all-day text, title and
 * description. Rows are recycled through a ScheduleViewHolder kept in the view's tag. One position
 * can be overridden: after setSelectedSchedule, the row at that position shows the given
 * schedule's fields instead of the list entry's.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Schedule;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {

    private List<Schedule> schedules;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -2 matches no row, so nothing is overridden until setSelectedSchedule is called.
     */
    private int selectedPosition = -2;// 选中的位置
    /**
     * The replacement shown at selectedPosition; it is read only when that position is bound.
     */
    private Schedule selectedSchedule;

    public ScheduleAdapter(Context context, List<Schedule> schedules){
        inflater=LayoutInflater.from(context);
        this.context = context;
        this.schedules = schedules;
    }


    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ScheduleViewHolder holder;
        // 如果缓存convertView为空，则需要创建View
        if (view == null)
        {
            // The five text views are found once per inflated row, and reused rows get them back
            // from the tag.
            holder = new ScheduleViewHolder();
            view= inflater.inflate(R.layout.listview_agenda_item,null);
            holder.timeStartView = (TextView) view.findViewById(R.id.tv_start);
            holder.timeEndView = (TextView) view.findViewById(R.id.tv_end);
            holder.allDayView = (TextView) view.findViewById(R.id.tv_all_day);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.detailView = (TextView) view.findViewById(R.id.tv_detail);
            // 为view设置标签
            view.setTag(holder);
        }
        else
        {
            //取出holder
            holder = (ScheduleViewHolder) view.getTag();

        }

        // 设置数据
        holder.timeStartView.setText(schedules.get(position).getStrTimeStart());
        holder.timeEndView.setText(schedules.get(position).getStrTimeEnd());
        holder.allDayView.setText(schedules.get(position).getStrTimeAllDay());
        holder.titleView.setText(schedules.get(position).getTitle());
        holder.detailView.setText(schedules.get(position).getDescription());

        // Runs after the normal binding, so the selected schedule's values overwrite the list
        // entry's for this one row.
        if (selectedPosition == position) {
            holder.timeStartView.setText(selectedSchedule.getStrTimeStart());
            holder.timeEndView.setText(selectedSchedule.getStrTimeEnd());
            holder.allDayView.setText(selectedSchedule.getStrTimeAllDay());
            holder.titleView.setText(selectedSchedule.getTitle());
            holder.detailView.setText(selectedSchedule.getDescription());
        }

        return view;
    }

    /**
     * Only records the override; the row shows it on its next bind, such as after
     * notifyDataSetChanged.
     */
    public void setSelectedSchedule(int position, Schedule schedule) {
        selectedSchedule = schedule;
        selectedPosition = position;
    }

    /**
     * Caches a row's text views so a reused row needs no further findViewById calls.
     */
    public final class ScheduleViewHolder {
        public TextView timeStartView;
        public TextView timeEndView;
        public TextView allDayView;
        public TextView titleView;
        public TextView detailView;
    }

    /**
     * Appends to the shared list without a refresh; the new row appears once the adapter is
     * notified.
     */
    public void addSchedule(Schedule schedule){
        schedules.add(schedule);
    }


}
