/*
 * Shows a month calendar above a list of the schedule entries that touch the selected day, with
 * the entries fetched as JSON from the agenda endpoints. Each successful response is parsed into
 * allSchedules, and daysWithThings collects the day numbers the calendar marks; refreshSchedules
 * then filters allSchedules into displaySchedules, the list handed to the adapter. The back and
 * forward buttons shift the year and month counters, fetch the adjacent month and only then move
 * the calendar, while tapping a day filters locally without a request. A broadcast receiver,
 * registered in initView and unregistered in onDestroy, applies deletes, additions and edits from
 * other screens to the visible list and re-fetches the day marks for the shown month.
 */
package com.bramebex.gridsplus.activity.apply.schedule;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.ScheduleAdapter;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.bean.Schedule;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Calendar view whose selected year, month and day are the values the counters below are reset
     * from after errors and broadcasts.
     */
    private MonthDateView monthView;
    private ListView listView;
    private ScheduleAdapter scheduleAdapter;
    private ImageView lastButton ,nextButton;
    private TextView dateText, todayText;
    /**
     * Month is 1-based, matching Calendar.MONTH + 1 in parseSchedules. Between a month-button
     * press and its response it may hold 0 or 13; the buttons and parseSchedules fold these back
     * into 1..12.
     */
    public int year,month,day;
    /**
     * These three hold the last extras read by ScheduleReceiver; -1 is the getIntExtra default, so
     * it means the extra was absent.
     */
    public int deletedPosition=-1;
    public int updatedPosition=-1;
    public int addedFlag=-1;
    /**
     * The selected day as yyyy-MM-dd, written by refreshSchedules and sent to the change screen as
     * clickDate.
     */
    private String startDateStr=null;
    private String endDateStr=null;
    private Date startDate=null;
    private Date endDate=null;
    private SimpleDateFormat dateOnlyFormat=null;
    private SimpleDateFormat dateTimeFormat=null;
    /**
     * Midnight and 23:59 of the selected day in the default time zone, the bounds the day filter
     * in refreshSchedules compares entry times against.
     */
    public long startMillis = 0;
    public long endMillis = 0;
    /**
     * The same list object is given to every ScheduleAdapter built here, so clearing it and
     * calling notifyDataSetChanged empties the rows on screen.
     */
    private List<Schedule> displaySchedules;
    /**
     * Day-of-month numbers handed to the calendar for marking; it can hold duplicates when entries
     * overlap, and values up to 31 in any month.
     */
    private List<Integer> daysWithThings;
    /**
     * Every entry from the latest successful response; each parse replaces its contents rather
     * than adding to them.
     */
    private List<Schedule> allSchedules;
    private ProgressDialog loadingDialog;
    private ScheduleReceiver receiver=null;




    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedule;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // Only broadcasts carrying this action reach ScheduleReceiver; the receiver stays
        // registered until onDestroy.
        IntentFilter intentFilter=new IntentFilter();
        receiver=new ScheduleReceiver();

        intentFilter.addAction("com.bramebex.gridsplus.activity.apply.schedule.intent.action.ScheduleReceiver");

        this.registerReceiver(receiver, intentFilter);

        monthView = (MonthDateView) this.findViewById(R.id.monthDateView);
        lastButton = (ImageView) this.findViewById(R.id.iv_last);
        nextButton = (ImageView) this.findViewById(R.id.iv_next);
        dateText = (TextView) this.findViewById(R.id.date_text);
        todayText = (TextView) this.findViewById(R.id.tv_today);
        monthView.setTextView(dateText);
        listView = (ListView) this.findViewById(R.id.agenda_listView);

    }

    @Override
    protected void initData() {
        initToolbar();

        daysWithThings = new ArrayList<>();
        allSchedules= new ArrayList<>();

        displaySchedules = new ArrayList<>();

        // The counters start from the calendar's own selection, so the first parse marks days
        // against the month actually shown.
        year=monthView.getmSelYear();
        month = monthView.getmSelMonth();
        day=monthView.getmSelDay();

        // The list is filled only when the response arrives, through refreshSchedules in the
        // callback.
        loadAgenda(daysWithThings);

        scheduleAdapter=new ScheduleAdapter(this,displaySchedules);



        //点击日期时刷新当天的日程
        monthView.setDateClick(new MonthDateView.DateClickListener() {
            @Override
            public void onDateClick() {
                // A selected day of zero is ignored, so the day counter and the list keep their
                // last values.
                if (monthView.getmSelDay() != 0) {
                    day=monthView.getmSelDay();
                    refreshSchedules();
                }
            }
        });

        todayText.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarTitle.setText("日程");
        toolbarRightText.setText("新增");
    }


    //刷新数据


    public void refreshSchedules(){
        // Pads month and day to two digits before building the bounds: month 3, day 7 gives
        // "<year>-03-07" and "<year>-03-07 23:59".
        String dayString;
        String monthString;
        if (monthView.getmSelDay()< 10){
            dayString = "0"+monthView.getmSelDay();

        }else {
            dayString=""+monthView.getmSelDay();
        }

        if (monthView.getmSelMonth()<10) {
            monthString = "0"+monthView.getmSelMonth();
        }else {
            monthString=""+monthView.getmSelMonth();
        }
        startDateStr=monthView.getmSelYear()+"-"+monthString+"-"+dayString;
        endDateStr = monthView.getmSelYear() + "-" + monthString + "-" + dayString+" 23:59";

        dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // If either string fails to parse, the bounds from the previous call stay in place.
        try {
            startDate = dateOnlyFormat.parse(startDateStr);
            endDate = dateTimeFormat.parse(endDateStr);

            startMillis=startDate.getTime();

            endMillis=endDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Rebuilt from scratch on every call, so entries removed or added locally are replaced by
        // what allSchedules holds.
        if (displaySchedules!=null){
            displaySchedules.clear();
        }
        for (int i=0;i<(allSchedules.size());i++) {
            // Keeps an entry if the day's 23:59 lies inside its span, or its end lies inside the
            // day. An entry from 09:00 to 10:00 on the day passes by the second test; one from two
            // days before to the day after passes by the first; one that ended the day before
            // fails both.
            if ((endMillis <= (allSchedules.get(i).getEndTime()) && endMillis >= (allSchedules.get(i).getStartTime())) || ((allSchedules.get(i).getEndTime()) <= endMillis && (allSchedules.get(i).getEndTime()) >= startMillis)) {
                displaySchedules.add(allSchedules.get(i));
            }
        }



        // A fresh adapter on each refresh; the field is reassigned so the receiver and buttons
        // notify the adapter that is attached to the list.
        scheduleAdapter = new ScheduleAdapter(this,displaySchedules);
        listView.setAdapter(scheduleAdapter);

        scheduleAdapter.notifyDataSetChanged();

    }







    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes displaySchedules, the filtered list, not allSchedules; the receiver
        // treats its delete and update extras as indices into the same filtered list.
        Intent intent=new Intent(ScheduleActivity.this,ChangeScheduleActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("clickDate",startDateStr);
        intent.putExtra("year",year);
        intent.putExtra("month",month);
        intent.putExtra("day",day);
        intent.putExtra("id",displaySchedules.get(position).getId());
        intent.putExtra("vtorKey",displaySchedules.get(position).getVtorKey());
        intent.putExtra("title",displaySchedules.get(position).getTitle());
        intent.putExtra("description",displaySchedules.get(position).getDescription());
        intent.putExtra("startTime",displaySchedules.get(position).getStart());
        intent.putExtra("endTime",displaySchedules.get(position).getEnd());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;

            case R.id.tv_today:
                // Jumping to today re-fetches the whole agenda, which also re-marks the calendar
                // and re-filters the list.
                monthView.setTodayToView();
                year=monthView.getmSelYear();
                month=monthView.getmSelMonth();
                day=monthView.getmSelDay();
                loadAgenda(daysWithThings);
                break;

            case R.id.iv_last:
                // Visible rows, stored entries and marks are emptied before the request, so
                // nothing from the old month shows while loading.
                displaySchedules.clear();
                scheduleAdapter.notifyDataSetChanged();
                loadingDialog = ProgressDialog.show(ScheduleActivity.this,null, "加载中...");
                loadingDialog.setCancelable(true);
                allSchedules.clear();
                daysWithThings.clear();
                // Folds an overflow left by the previous press before building the URL: month 0
                // becomes 12 of the year before.
                if (month==0){
                    month=12;
                    year--;
                }
                if (month==13){
                    month=1;
                    year++;
                }
                // The request carries the counters before the decrement. With month 1 it sends
                // "<year>-1-<day>", then month becomes 0; parseSchedules reads 0 as 12 for the
                // marks, and the next back press turns it into 12 of year - 1.
                loadPreviousMonth(year+ "-" + month+ "-" + day);
                // The response is parsed in a callback after this line has run, so parseSchedules
                // sees the decremented month.
                month--;
                break;
            case R.id.iv_next:
                displaySchedules.clear();
                scheduleAdapter.notifyDataSetChanged();
                loadingDialog = ProgressDialog.show(ScheduleActivity.this,null, "加载中...");
                loadingDialog.setCancelable(true);
                allSchedules.clear();
                daysWithThings.clear();
                if (month==0){
                    month=12;
                    year--;
                }
                if (month==13){
                    month=1;
                    year++;
                }
                // Mirror of the back button: with month 12 it sends month 12, then month becomes
                // 13, which parseSchedules reads as 1 and the next press folds into 1 of year + 1.
                loadNextMonth(year+ "-" + month +"-" + day);
                month++;
                break;
            case R.id.toolbar_right_text:
                // The new entry's date comes from the calendar's selection, not from the counters.
                Intent intent = new Intent(ScheduleActivity.this, AddScheduleActivity.class);
                intent.putExtra("year",monthView.getmSelYear());
                intent.putExtra("month",monthView.getmSelMonth());
                intent.putExtra("day",monthView.getmSelDay());
                startActivity(intent);
                break;
        }
    }
    /**
     * Both callers pass daysWithThings itself, the list parseSchedules fills, so days and the
     * field are one object.
     */
    private void loadAgenda(final List<Integer> days) {
        String url = ApiUrl.buildUrl("agenda/list");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure the lists and the calendar keep their current contents.
                        LogUtils.logError("onError:" + e);
                        Toast.makeText(ScheduleActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                    public void parseResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // Only code "0" counts as success; any other code leaves every list as
                            // it was.
                            if (jsonObject.getString("code").equals("0")){
                                allSchedules.clear();
                                JSONArray jsonArray=jsonObject.getJSONArray("result");
                                parseSchedules(jsonArray);
                                // Marks are set after parsing has filled them, and
                                // refreshSchedules runs last because it filters the freshly parsed
                                // allSchedules.
                                monthView.setDaysHasThingList(days);
                                monthView.refreshDays();
                                refreshSchedules();

                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                });

    }
    /**
     * Fetches the month before currentDate while a loading dialog is open; the calendar moves only
     * after a successful parse.
     */
    private void loadPreviousMonth(String currentDate) {
        String url = ApiUrl.buildUrl("agenda/queryPre/"+currentDate);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                        // The calendar did not move: the month counter follows it again.
                        loadingDialog.dismiss();
                        // The counters were shifted when the button was pressed, so they are
                        // re-read from the calendar.
                        year=monthView.getmSelYear();
                        month=monthView.getmSelMonth();
                        Toast.makeText(ScheduleActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                    public void parseResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if (jsonObject.getString("code").equals("0")){
                                allSchedules.clear();
                                JSONArray jsonArray=jsonObject.getJSONArray("result");
                                parseSchedules(jsonArray);
                                monthView.setDaysHasThingList(daysWithThings);
                                // The calendar moves only after the marks for the new month are in
                                // place.
                                monthView.showPreviousMonth();
                                loadingDialog.dismiss();
                            }else {
                                // A non-zero code closes the dialog without moving the calendar.
                                loadingDialog.dismiss();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                });

    }
    /**
     * Mirror of loadPreviousMonth for the month after currentDate, moving the calendar forward on
     * success.
     */
    private void loadNextMonth(String currentDate) {
        String url = ApiUrl.buildUrl("agenda/queryNext/"+currentDate);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                        // The calendar did not move: the month counter follows it again.
                        loadingDialog.dismiss();
                        // As on the back path, the shifted counters are re-read from the calendar.
                        year=monthView.getmSelYear();
                        month=monthView.getmSelMonth();
                        Toast.makeText(ScheduleActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                    public void parseResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if (jsonObject.getString("code").equals("0")){
                                allSchedules.clear();
                                JSONArray jsonArray=jsonObject.getJSONArray("result");
                                parseSchedules(jsonArray);
                                monthView.setDaysHasThingList(daysWithThings);
                                // The calendar moves forward only once the marks for that month
                                // are in place.
                                monthView.showNextMonth();
                                loadingDialog.dismiss();
                            }else {
                                loadingDialog.dismiss();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                });

    }

    /**
     * Fetches through the same endpoint as the back button but without a dialog, without moving
     * the calendar and without refreshing the list; only allSchedules and the day marks change.
     */
    private void refreshMonth(String currentDate) {
        String url = ApiUrl.buildUrl("agenda/queryPre/"+currentDate);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                    }
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                    public void parseResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if (jsonObject.getString("code").equals("0")){
                                allSchedules.clear();
                                JSONArray jsonArray=jsonObject.getJSONArray("result");
                                parseSchedules(jsonArray);
                                monthView.setDaysHasThingList(daysWithThings);
                                monthView.refreshDays();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                });

    }


    /**
     * Turns the result array into Schedule entries in allSchedules and collects the days of the
     * month in the month counter that each entry touches. Callers clear allSchedules first; the
     * marks are cleared here.
     */
    private void parseSchedules(JSONArray jsonArray) {
        // The month counter may sit one past either end during a button press, so 0 is read as 12
        // and 13 as 1.
        int thisMonth=month;
        if (month == 0) {
            thisMonth=12;
        }
        if (month == 13) {
            thisMonth = 1;
        }
        daysWithThings.clear();
        for (int i=0;i<jsonArray.length();i++){
            try {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // Objects carrying a color key are skipped entirely: they become neither entries
                // nor marks.
                if (!jsonObject.has("color")) {
                    String start,end;
                    Schedule schedule =new Schedule();

                    int start_month=0;
                    int end_month=0;
                    int start_day=0;
                    int end_day=0;
                    String time_start="";
                    String time_end="";
                    String time_all="";
                    Date start_date=null,end_date=null;
                    start=jsonObject.getString("start");
                    end=jsonObject.getString("end");
                    // More than 11 characters means a time is present, as in "yyyy-MM-dd HH:mm"
                    // with 16; a date alone has 10.
                    if (start.length()>11) {
                        start_date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start);
                        Calendar startCalendar=Calendar.getInstance();
                        startCalendar.setTime(start_date);
                        start_month=startCalendar.get(Calendar.MONTH) + 1;
                        start_day = startCalendar.get(Calendar.DAY_OF_MONTH);
                        // An end shorter than 8 characters, or null, is treated as missing.
                        if (end != null && end.length() >= 8) {

                            // Characters 5 to 10 are "MM-dd". For an entry starting and ending on
                            // the same day the labels show the times after index 11; otherwise
                            // they show the two month-day parts.
                            if (start.substring(5, 10).equals(end.substring(5, 10))) {
                                time_start="开始:"+start.substring(11,start.length());
                                time_end="结束:"+end.substring(11,end.length());
                            }else {
                                time_start="开始:"+start.substring(5,10);
                                time_end="结束:"+end.substring(5,10);
                            }
                            end_date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(end);
                            Calendar endCalendar=Calendar.getInstance();
                            endCalendar.setTime(end_date);
                            end_day=endCalendar.get(Calendar.DAY_OF_MONTH);
                            end_month=endCalendar.get(Calendar.MONTH)+1;
                        }else {          //end为空
                            // With no end, the end label shows the start time and the entry ends
                            // where it starts, so it covers a single day.
                            time_end=start.substring(11,start.length());time_start="开始";
                            end_date=start_date;
                            end_month=start_month;
                            end_day=start_day;

                        }
                    }else {                        //只有日期
                        // Date-only entries are parsed at midnight; one that starts and ends on
                        // the same day is labelled all-day with empty start and end labels.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        start_date=dateFormat.parse(start);
                        Calendar startCalendar=Calendar.getInstance();
                        startCalendar.setTime(start_date);
                        start_month=startCalendar.get(Calendar.MONTH)+1;
                        start_day = startCalendar.get(Calendar.DAY_OF_MONTH);
                        if (end != null && end.length() >= 8) {
                            end_date=dateFormat.parse(end);
                            Calendar endCalendar=Calendar.getInstance();
                            endCalendar.setTime(end_date);
                            end_day=endCalendar.get(Calendar.DAY_OF_MONTH);
                            end_month=endCalendar.get(Calendar.MONTH)+1;
                            if (start.substring(5, 10).equals(end.substring(5, 10))) {
                                time_all="全天";
                                time_start="";
                                time_end="";
                            }else {
                                time_start="开始:"+start.substring(5,10);
                                time_end="结束:"+end.substring(5,10);
                            }
                        }else {          //end为空
                            // A date-only entry without an end is an all-day entry on its start
                            // date.
                            time_all="全天";
                            end_date=start_date;
                            end_month=start_month;
                            end_day=start_day;
                        }
                    }
                    // A missing id, vtorKey, title or description throws here; the catch below
                    // skips the entry before it is added.
                    schedule.setId(jsonObject.getString("id"));

                    schedule.setVtorKey(jsonObject.getString("vtorKey"));

                    schedule.setTitle(jsonObject.getString("title"));

                    schedule.setDescription(jsonObject.getString("description"));

                    schedule.setStart(start);
                    // These millisecond times are what the day filter in refreshSchedules
                    // compares.
                    schedule.setStartTime(start_date.getTime());

                    schedule.setEnd(end);
                    schedule.setEndTime(end_date.getTime());

                    schedule.setStrTimeStart(time_start);
                    schedule.setStrTimeEnd(time_end);
                    schedule.setStrTimeAllDay(time_all);
                    allSchedules.add(schedule);
                    // Only month numbers are compared, not years. With the month counter at 3, an
                    // entry from 28 March to 2 April adds 28..31; with it at 4 it adds 1 and 2. An
                    // entry that only passes through the month adds nothing.
                    if (start_month==thisMonth&& end_month==thisMonth){
                        for (;start_day<=end_day;start_day++){
                            daysWithThings.add(start_day);
                        }
                    }else if (start_month==thisMonth&& end_month!=thisMonth){
                        // Runs to 31 whatever the month's length.
                        for (;start_day<=31;start_day++){
                            daysWithThings.add(start_day);
                        }
                    }else if(start_month!=thisMonth&& end_month==thisMonth){
                        for (int dayOfMonth =1;dayOfMonth<=end_day;dayOfMonth++){
                            daysWithThings.add(dayOfMonth);
                        }
                    }



                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

        }


    }


    /**
     * Applies changes broadcast by other screens to the visible list, then re-fetches the shown
     * month to rebuild the marks.
     */
    public class ScheduleReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            deletedPosition = intent.getIntExtra("delete", -1);
            updatedPosition = intent.getIntExtra("update", -1);
            addedFlag = intent.getIntExtra("add",-1);
            // A delete removes the row from displaySchedules only; allSchedules keeps it until a
            // later fetch replaces it. The marks are cleared here and rebuilt by refreshMonth
            // below.
            if (deletedPosition>=0 && deletedPosition<displaySchedules.size()){

                daysWithThings.clear();
                displaySchedules.remove(deletedPosition);
                scheduleAdapter.notifyDataSetChanged();
            }
            // Only the string fields are copied; start and end millis are not set. allSchedules is
            // untouched, so refreshSchedules shows the entry again only after a fetch has brought
            // it back.
            if (addedFlag==1) {
                Schedule schedule =new Schedule();
                schedule.setId(intent.getStringExtra("id"));
                schedule.setVtorKey(intent.getStringExtra("vtorKey"));
                schedule.setTitle(intent.getStringExtra("title"));
                schedule.setDescription(intent.getStringExtra("description"));
                schedule.setStart(intent.getStringExtra("start"));
                schedule.setEnd(intent.getStringExtra("end"));
                schedule.setStrTimeStart(intent.getStringExtra("strTimeStart"));
                schedule.setStrTimeEnd(intent.getStringExtra("strTimeEnd"));
                schedule.setStrTimeAllDay(intent.getStringExtra("strTimeAllDay"));
                scheduleAdapter.addSchedule(schedule);
                scheduleAdapter.notifyDataSetChanged();
            }
            // The bound is the adapter's count, and the existing Schedule object is edited in
            // place.
            if (updatedPosition>=0 && updatedPosition<scheduleAdapter.getCount()) {
                Schedule schedule =displaySchedules.get(updatedPosition); // the row itself, so a second tap opens the change
                schedule.setTitle(intent.getStringExtra("title"));
                schedule.setDescription(intent.getStringExtra("description"));
                schedule.setStart(intent.getStringExtra("start"));
                schedule.setEnd(intent.getStringExtra("end"));
                schedule.setStrTimeStart(intent.getStringExtra("strTimeStart"));
                schedule.setStrTimeEnd(intent.getStringExtra("strTimeEnd"));
                schedule.setStrTimeAllDay(intent.getStringExtra("strTimeAllDay"));
                scheduleAdapter.setSelectedSchedule(updatedPosition, schedule);
                scheduleAdapter.notifyDataSetChanged();
            }

            // Counters are re-read from the calendar, dropping any 0 or 13 left by a button press,
            // so parseSchedules marks the shown month.
            year=monthView.getmSelYear();
            month=monthView.getmSelMonth();
            // The month after the shown one, rolling over the year: month 12 becomes 1 of year +
            // 1.
            int nextMonth=month+1;
            int nextMonthYear=year;
            if (nextMonth==13){
                nextMonth=1;
                nextMonthYear++;
            }
            String nextMonthDate= nextMonthYear + "-" + nextMonth+ "-" + day;
            // Mirrors the back button, which sends the current date to this endpoint before
            // showing the month before it; sending the next month's date targets the shown month.
            refreshMonth(nextMonthDate);


        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in initView is unregistered here, after the stored entries are
        // cleared.
        allSchedules.clear();
        this.unregisterReceiver(receiver);

    }

}
