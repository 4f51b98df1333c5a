/*
 * Shows one employee's attendance for a single calendar month as a list, with buttons to step back
 * through earlier months and forward again up to the current month. Each month change recomputes
 * the first and last day of that month from monthOffset, sends a GET request for that range, and
 * clears the list. The asynchronous response is parsed into CheckStatistics rows held in the
 * shared statistics list, which the adapter displays. Each row shows the punch date as month and
 * day, the morning and afternoon times, and an icon picked from each status text.
 */
package com.bramebex.gridsplus.activity.apply.check;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.CheckStatistics;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤统计
 */
public class CheckStatisticsActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView; //listview
    private TextView prevMonthView;
    private TextView nextMonthView;
    private TextView monthTitleView;
    /**
     * startDate and endDate are yyyy-MM-dd strings for the first and last day of the shown month.
     * They are written only by updateDateRange and read by requestStatistics and its callback.
     */
    private String startDate;
    private String endDate;
    /**
     * 0 means the current month and each step back subtracts one; onClick never raises it above 0,
     * so a future month is never requested.
     */
    private int monthOffset = 0; // 月份偏移量
    private List<CheckStatistics> statistics; //列表数据
    private BaseViewHolderAdapter<CheckStatistics> adapter;
    private Employee employee;
    private String accountId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_statistics;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        this.initToolbar();
        prevMonthView = (TextView) findViewById(R.id.tv_left);
        nextMonthView = (TextView) findViewById(R.id.tv_right);
        monthTitleView = (TextView) findViewById(R.id.tv_time);
        listView= (ListView) findViewById(R.id.iv_chack_statistics);

        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        prevMonthView.setOnClickListener(this);
        nextMonthView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("考勤统计");
        updateDateRange();
        statistics = new ArrayList<>();
        adapter=new BaseViewHolderAdapter<CheckStatistics>(this,statistics,R.layout.listview_check_statistics_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, CheckStatistics checkStatistics, int position) {
                // For a punch date in yyyy-MM-dd form, indexes 5 to 6 hold the month and 8 to 9
                // the day, giving MM月dd日; a shorter string would make substring throw.
                holder.setText2(R.id.tv_check_month_day, checkStatistics.getPunchCardDate().substring(5, 7)+"月"+checkStatistics.getPunchCardDate().substring(8, 10)+"日");
                holder.setText2(R.id.tv_am_time,checkStatistics.getSigninTime());
                String amType = checkStatistics.getAmType();
                // equals is called on the literal, so any other status text, including null, falls
                // through to the default check_statistics_h icon.
                if ("正常".equals(amType)) {
                    holder.setImageResource2(R.id.im_am, R.mipmap.check_statistics_g);
                } else if ("休息日签到".equals(amType)) {
                    holder.setImageResource2(R.id.im_am, R.mipmap.check_statistics_e);
                } else if ("迟到".equals(amType)) {
                    holder.setImageResource2(R.id.im_am, R.mipmap.check_statistics_a);
                } else if ("未打卡".equals(amType)) {
                    holder.setImageResource2(R.id.im_am, R.mipmap.check_statistics_c);
                } else{
                    holder.setImageResource2(R.id.im_am, R.mipmap.check_statistics_h);
                }
                holder.setText2(R.id.tv_pm_time,checkStatistics.getSignoutTime());
                // The afternoon status has its own set of labels and icons, with the same default
                // icon for unmatched or null text.
                String pmType = checkStatistics.getPmType();
                if ("正常".equals(pmType)) {
                    holder.setImageResource2(R.id.im_pm, R.mipmap.check_statistics_g);
                } else if ("休息日签退".equals(pmType)) {
                    holder.setImageResource2(R.id.im_pm, R.mipmap.check_statistics_f);
                } else if ("早退".equals(pmType)) {
                    holder.setImageResource2(R.id.im_pm, R.mipmap.check_statistics_b);
                } else if ("未打卡".equals(pmType)) {
                    holder.setImageResource2(R.id.im_pm, R.mipmap.check_statistics_d);
                } else{
                    holder.setImageResource2(R.id.im_pm, R.mipmap.check_statistics_h);
                }


            }
        };

        listView.setAdapter(adapter);
        if (statistics.size() != 0) {
            listView.smoothScrollToPosition(statistics.size() - 1);
        }

    }

    @Override
    public void onClick(View view) {
        // The back image closes the screen; the two text views step the month back or forward.
        switch (view.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.tv_left:
                monthOffset--;
                updateDateRange();
                // The list is cleared right after the new request is sent, so the old month's rows
                // are dropped before the new rows arrive.
                statistics.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_right:
                // Going forward is allowed only while viewing a past month, which keeps
                // monthOffset at or below 0.
                if (monthOffset<0) {
                    monthOffset++;
                    statistics.clear();
                    adapter.notifyDataSetChanged();
                    updateDateRange();
                }
                break;
        }
    }

    private void updateDateRange() {
        SimpleDateFormat dfYearMonth = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat dfYearMonthDay = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Adding months before setting day 1 works even late in a month: add clamps the 31st to
        // the last day of a shorter month, and the day is then reset to 1 anyway.
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.startDate = dfYearMonthDay.format(calendar.getTime());
        // getActualMaximum gives the month's real length, so February ends on 28 or 29. For offset
        // -1 landing in a 30-day month, the range runs from day 01 to day 30.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        this.endDate = dfYearMonthDay.format(calendar.getTime());
        // The request reads startDate and endDate, so it must come after both are set.
        this.requestStatistics();
        // The calendar now sits on the last day of the same month, so the title still shows that
        // month as yyyy-MM.
        monthTitleView.setText(dfYearMonth.format(calendar.getTime()));
    }
    //请求服务器
    private void requestStatistics() {
        // The employee is read from MainActivity's static instance on every request, so the
        // account id is whichever employee is current at that moment.
        employee = MainActivity.instance.getCurrentEmployee();
        accountId = employee.getAccountId();
        // The path appends the account id, start date and end date, then the fixed segments 1 and
        // 31, all joined by slashes.
        String params = accountId + "/" + startDate + "/" + endDate+"/1/31";
        // Captured at send time so the callback can tell whether the month changed while this
        // request was in flight.
        final String requestedStart = startDate;
        Log.e("url", ApiUrl.buildUrl("attendance/attendanceStatistics/queryStatisticsByAccountId/")+params);
        OkHttpUtils.get().url(ApiUrl.buildUrl("attendance/attendanceStatistics/queryStatisticsByAccountId/")+params).build().execute(new StringCallback(){

            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {

            }

            public void parseResponse(String result){
                try {
                    Log.e("response",result);
                    JSONObject resultobj = new JSONObject(result);
                    // The response must have the shape {"result":{"list":[...]}}. A missing key
                    // throws JSONException, which is caught, so rows parsed before the failure
                    // stay and the adapter is not notified. A reply for a month the user has
                    // since left is dropped; the shown month's rows replace what the list holds.
                    JSONArray jsonArray = resultobj.getJSONObject("result").getJSONArray("list");
                    if (!requestedStart.equals(startDate)) {
                        return;
                    }
                    statistics.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        // Each array element is turned back into a JSON string and mapped to
                        // CheckStatistics through GsonUtils.
                        CheckStatistics data= GsonUtils.fromJsonString(item.toString(),CheckStatistics.class);
                        statistics.add(data);
                    }
                    adapter.notifyDataSetChanged();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
