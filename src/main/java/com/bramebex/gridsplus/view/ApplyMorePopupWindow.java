/*
 * Builds a focusable bottom popup that lists eight app names in a grid. Tapping one closes the
 * popup and starts that app's screen, unless MainActivity reports that employee data is missing,
 * in which case only a short toast shows. Grid positions match the cases in onItemClick one to
 * one, so NAMES and the switch must be reordered together. The popup holds its activity until
 * release drops it.
 */
package com.bramebex.gridsplus.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.approval.ApprovalActivity;
import com.bramebex.gridsplus.activity.apply.check.CheckActivity;
import com.bramebex.gridsplus.activity.apply.notice.NoticeActivity;
import com.bramebex.gridsplus.activity.apply.project.ProjectActivity;
import com.bramebex.gridsplus.activity.apply.schedule.ScheduleActivity;
import com.bramebex.gridsplus.activity.apply.task.TaskActivity;
import com.bramebex.gridsplus.activity.apply.topic.TopicActivity;
import com.bramebex.gridsplus.activity.apply.weekly.WeeklyActivity;

/**
 * The "+" menu of the main screen: opens any of the apps, as their tiles on the apps tab do.
 */
public class ApplyMorePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Index i here is case i in onItemClick; the last name falls to the default case.
     */
    private static final String[] NAMES = {"项目", "任务", "考勤", "公告", "周报", "审批", "话题", "日程"};

    private Activity activity;

    public ApplyMorePopupWindow(Activity activity) {
        // Passing true makes the popup focusable, so it takes touches and the back key; the
        // transparent background set below lets touches outside and the back key dismiss it on
        // older platforms too.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_apply_more, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GridView gridView = getContentView().findViewById(R.id.gv_apply_more);
        gridView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, NAMES));
        gridView.setOnItemClickListener(this);
        getContentView().findViewById(R.id.tv_apply_more_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View root) {
        // Anchored to the bottom of the window that root belongs to, with no offset.
        showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    public void release() {
        dismiss();
        // onItemClick needs the activity, so the popup must not be shown again after release.
        activity = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the check, so it is gone even when nothing opens.
        dismiss();
        // Like the app tiles, nothing opens while the employee data is missing.
        if (MainActivity.instance.isEmployeeDataEmpty()) {
            Toast.makeText(activity, "登录失败，无法操作，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (position) {
            case 0:
                activity.startActivity(new Intent(activity, ProjectActivity.class));
                break;
            case 1:
                // Tasks open through TaskActivity.start instead of a plain Intent.
                TaskActivity.start(activity);
                break;
            case 2:
                activity.startActivity(new Intent(activity, CheckActivity.class));
                break;
            case 3:
                activity.startActivity(new Intent(activity, NoticeActivity.class));
                break;
            case 4:
                activity.startActivity(new Intent(activity, WeeklyActivity.class));
                break;
            case 5:
                activity.startActivity(new Intent(activity, ApprovalActivity.class));
                break;
            case 6:
                activity.startActivity(new Intent(activity, TopicActivity.class));
                break;
            // With eight names, only position 7 reaches the default case.
            default:
                activity.startActivity(new Intent(activity, ScheduleActivity.class));
                break;
        }
    }
}
