/*
 * Shows the shared reports of one week and lets the user pick another date to change the week.
 * initData copies today's date into year, month, day, weekNumber and timeKey. It then requests the
 * list for timeKey and attaches an adapter over sharedItems. The response arrives later through a
 * callback, which appends the parsed items and refreshes the adapter. Picking a different date in
 * the dialog runs reloadWeek, which recomputes the same fields, empties the list and requests
 * again. Tapping a row opens the detail screen with that item and the current timeKey.
 */
package com.bramebex.gridsplus.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.apply.weekly.WeeklySharedDetailActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.weekly.WeeklyShared;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.utils.WeekUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享周报
 */
public class SharedWeeklyFragment extends BaseContentFragment implements View.OnClickListener{


    private TextView timeView;
    private TextView numberView;
    /**
     * Holds the last chosen date as Calendar fields. month is 0-based (0-11), the form both
     * Calendar and DatePickerDialog use, so it goes to the dialog unchanged.
     */
    private int year;
    private int month;
    private int day;
    private String weekNumber;
    /**
     * Request key made of the year digits followed by the week number with no padding: week 7 adds
     * "7" and week 12 adds "12". It is also handed to the detail screen.
     */
    private String timeKey;
    private TextView yearView;
    private TextView emptyView;
    private ListView sharedList;
    private List<WeeklyShared> sharedItems;
    private BaseViewHolderAdapter<WeeklyShared> sharedAdapter;
    private ProgressDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shared_weekly;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        numberView = (TextView) view.findViewById(R.id.tv_number);
        emptyView =(TextView)view.findViewById(R.id.tv_empty);
        yearView = (TextView) view.findViewById(R.id.tv_year);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        timeView.setOnClickListener(this);
        sharedList = (ListView) view.findViewById(R.id.lv_shared_weekly);
        sharedList.setAdapter(sharedAdapter);
        sharedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(getBaseActivity(),WeeklySharedDetailActivity.class);
                // The row position indexes sharedItems directly, so the list must stay the same
                // one the adapter shows. The item travels in the Intent as Serializable.
                intent.putExtra("data",(Serializable) sharedItems.get(position));
                intent.putExtra("time",timeKey);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // The response comes back later through a callback that appends to sharedItems.
        // sharedItems and its adapter are created just below, before that callback runs.
        initDate();
        loadSharedReports(timeKey);
        sharedItems =new ArrayList<>();
        sharedAdapter =new BaseViewHolderAdapter<WeeklyShared>(getBaseActivity(),sharedItems,R.layout.listview_weekly_shared_item) {
            @Override
            public void convert(CommonViewHolder holder, WeeklyShared shared, int position) {
                holder.setText2(R.id.tv_shared_weekly_name,shared.getUserName());
                holder.setText2(R.id.tv_shared_weekly_time,shared.getLastUpdatetime());
            }
        };
        sharedList.setAdapter(sharedAdapter);

    }

    /**
     * 初始化时间，并加载数据
     */
    private void initDate() {
        Calendar c = Calendar.getInstance();
        Date date =new Date();
        c.setTime(date);
        // Reading the time back from the Calendar gives the same instant. This date is what gets
        // formatted and passed to WeekUtils.
        date = c.getTime();
        // The pattern ends in a space, so the shown date has a trailing blank.
        SimpleDateFormat simpleDate =new SimpleDateFormat("yyyy-MM-dd ");


        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        weekNumber =String.valueOf(WeekUtils.getWeekOfYear(date));
        timeView.setText(simpleDate.format(date));
        numberView.setText(weekNumber);
        timeKey = String.valueOf(year) + weekNumber;
        yearView.setText(year+"年");
    }

    /**
     * 根据周期时间获取共享周报
     * @param time
     */
    private void loadSharedReports(String time) {
        // Covers the screen until onResponse or showLoadError dismisses it. Each call stores a new
        // dialog in the field.
        loadingDialog = ProgressDialog.show(getBaseActivity(), null, "加载数据中...");
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("attendance/shareworkreport/queryShareWorkReportList/") + time)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showLoadError();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:" + response);
                loadingDialog.dismiss();
                try {
                    final JSONObject object = new JSONObject(response);
                    // Expects {"result": [...]} at the top level. A missing or non-array "result"
                    // throws JSONException and goes to showLoadError, and items parsed before a
                    // failure stay in the list. An empty array adds nothing and leaves emptyView
                    // as it was.
                    JSONArray resultArray = object.getJSONArray("result");
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject item = resultArray.getJSONObject(i);
                        WeeklyShared weeklyShared=GsonUtils.fromJsonString(item.toString(),WeeklyShared.class);
                        sharedItems.add(weeklyShared);
                    }
                    sharedAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }
        });
    }

    /**
     * 数据加载失败
     */
    private void showLoadError() {
        ToastUtils.showSimpleToast(getBaseActivity(),"获取数据失败");
        loadingDialog.dismiss();
        // emptyView is made visible only here, so a successful load with no items does not show
        // it.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_time:
                // Opens on the stored date. With both cancel paths turned off, the back key and
                // outside taps don't close it; only its buttons do.
                DatePickerDialog dialog =new DatePickerDialog(getBaseActivity(),dateListener,year,month,day);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }

    /**
     * 时间选择监听(动态加载)
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            LogUtils.logError(year + "," + month + "," + day);
            // Choosing the stored date again does nothing. Any other date, even one in the same
            // week, triggers a reload.
            if (year != SharedWeeklyFragment.this.year || month != SharedWeeklyFragment.this.month || day != SharedWeeklyFragment.this.day) {
                //日期更改
                SharedWeeklyFragment.this.year = year;
                SharedWeeklyFragment.this.month = month;
                SharedWeeklyFragment.this.day = day;
                reloadWeek();
            }
        }
    };


    /**
     * 更新星期信息并重新获取数据
     */
    private void reloadWeek() {
        // Only year is read back from the calendar; month and day stay as picked. The list is
        // emptied at once, so a week that fails to load shows no rows of the previous one.
        Calendar c =Calendar.getInstance();
        // set replaces only the year, month and day fields. The time of day stays the current one.
        c.set(year,month,day);
        Date date =c.getTime();
        c.setTime(date);
        date =c.getTime();
        SimpleDateFormat simpleDate =new SimpleDateFormat("yyyy-MM-dd ");
        timeView.setText(simpleDate.format(date));
        year = c.get(Calendar.YEAR);
        weekNumber =String.valueOf(WeekUtils.getWeekOfYear(date));
        timeKey = String.valueOf(year) + weekNumber;
        numberView.setText(weekNumber);
        yearView.setText(year + "年");
        sharedItems.clear();
        sharedAdapter.notifyDataSetChanged();
        loadSharedReports(timeKey);
    }
}
