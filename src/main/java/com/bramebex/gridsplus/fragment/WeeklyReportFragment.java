/*
 * Shows the user's own report for one week: a summary text, this week's and next week's work
 * items, the people it is shared with, and attached files. initData fixes today's week as weekKey,
 * saves it as originTime, requests that week and builds adapters over the item lists. A successful
 * response fills the two work lists and starts follow-up requests: one POST for the share
 * recipients' names and one GET per attachment id. Each follow-up appends to its own list. Picking
 * another date runs reloadWeek, which clears every list and requests the new week. pending records
 * whether a submitted report of the origin week was found.
 */
package com.bramebex.gridsplus.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.weekly.WeeklyFile;
import com.bramebex.gridsplus.bean.weekly.WeeklyNext;
import com.bramebex.gridsplus.bean.weekly.WeeklyShare;
import com.bramebex.gridsplus.bean.weekly.WeeklyThis;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.utils.WeekUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 我的周报
 */
public class WeeklyReportFragment extends BaseContentFragment implements View.OnClickListener {

    /**
     * Week key, the year followed by the week number, of the date that was current when initData
     * ran. reloadWeek never changes it, so loadWeeklyReport compares against it to decide pending.
     */
    private String originTime;
    /**
     * True until a submitted report (type "0") of the origin week has been loaded; other weeks
     * browsed to leave it as it is.
     */
    public boolean getPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Starts true. It changes only through loadWeeklyReport, which sets it false, and through
     * setPending.
     */
    private boolean pending = true;
    private TextView timeView;
    private TextView numberView;
    private TextView rewardView;
    private TextView shareMemberView;
    private ListView thisWeekList;
    private BaseViewHolderAdapter<WeeklyThis> thisWeekAdapter;
    private List<WeeklyThis> thisWeekItems;
    private ListView nextWeekList;
    private BaseViewHolderAdapter<WeeklyNext> nextWeekAdapter;
    private List<WeeklyNext> nextWeekItems;
    private List<WeeklyShare> shareItems;
    private List<WeeklyFile> fileItems;
    private TextView yearView;
    /**
     * Key of the week on screen, in the same form as originTime: week 7 appends "7" and week 12
     * appends "12" to the year digits.
     */
    private String weekKey;
    /**
     * Stored picker date. month is 0-based (0-11), as Calendar and DatePickerDialog both expect.
     */
    private int year;
    private int month;
    private int day;
    private String weekNumber;
    private View contentView;
    private ProgressDialog loadingDialog;
    private TextView emptyView;
    private ListView fileList;
    private BaseViewHolderAdapter<WeeklyFile> fileAdapter;

    /**
     * 周报总结
     */
    private String finalReport;
    /**
     * 附件id，逗号分隔
     */
    private String accessoryIds;
    /**
     * Replaced by the list parsed from the response's "shareEmployeeId" array, then sent as JSON
     * to loadShareEmployees.
     */
    private ArrayList<String> shareEmployeeIds=new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_weekly;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        numberView = (TextView) view.findViewById(R.id.tv_number);
        shareMemberView = (TextView) view.findViewById(R.id.tv_share_member);
        rewardView = (TextView) view.findViewById(R.id.tv_reward);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        yearView = (TextView) view.findViewById(R.id.tv_year);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        timeView.setOnClickListener(this);
        thisWeekList = (ListView) view.findViewById(R.id.lv_this_week);
        nextWeekList = (ListView) view.findViewById(R.id.lv_next_week);
        fileList=(ListView)view.findViewById(R.id.lv_file);
        contentView = view.findViewById(R.id.ll_content);
    }

    @Override
    protected void initData() {
        initDate();
        // Captured right after initDate, so it names the week of the current date. Later reloads
        // change weekKey but not this value.
        originTime=weekKey;
        // The response comes back later through a callback that appends to the lists created
        // below.
        loadWeeklyReport(weekKey);
        thisWeekItems = new ArrayList<>();
        thisWeekAdapter = new BaseViewHolderAdapter<WeeklyThis>(getBaseActivity(), thisWeekItems, R.layout.listview_weekly_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, WeeklyThis thisWeek, int position) {
                // Prefixes the item number with a dot, so 3 shows as "3.".
                holder.setText2(R.id.tv_number, thisWeek.getNumber() + ".");
                holder.setText2(R.id.tv_content, thisWeek.getContent());
                // Only "已完成" and "正在进行" set an icon. Any other status leaves the row's image as it
                // is. The next-week adapter below follows the same rule with "即将开始" and "正在进行".
                if("已完成".equals(thisWeek.getWorkStatus())){
                    holder.setImageResource2(R.id.imageView,R.mipmap.weekly2);
                }else if("正在进行".equals(thisWeek.getWorkStatus())){
                    holder.setImageResource2(R.id.imageView,R.mipmap.weekly3);
                }
            }
        };
        thisWeekList.setAdapter(thisWeekAdapter);
        nextWeekItems = new ArrayList<>();
        nextWeekAdapter = new BaseViewHolderAdapter<WeeklyNext>(getBaseActivity(), nextWeekItems, R.layout.listview_weekly_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, WeeklyNext next, int position) {
                holder.setText2(R.id.tv_number, next.getNumber() + ".");
                holder.setText2(R.id.tv_content, next.getContent());
                if("即将开始".equals(next.getWorkStatus())){
                    holder.setImageResource2(R.id.imageView,R.mipmap.weekly1);
                }else if("正在进行".equals(next.getWorkStatus())){
                    holder.setImageResource2(R.id.imageView,R.mipmap.weekly3);
                }
            }
        };
        nextWeekList.setAdapter(nextWeekAdapter);

        fileItems=new ArrayList<>();
        fileAdapter=new BaseViewHolderAdapter<WeeklyFile>(getBaseActivity(),fileItems,R.layout.listview_weekly_file_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, WeeklyFile file, int position) {
                holder.setText2(R.id.file_name,file.getFileName());
            }
        };
        fileList.setAdapter(fileAdapter);

        // Filled only by loadShareEmployees and shown as joined text in shareMemberView, not
        // through a list adapter.
        shareItems = new ArrayList<>();

    }

    /**
     * 初始化时间，并加载数据
     */
    private void initDate() {
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        date = c.getTime();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        weekNumber = String.valueOf(WeekUtils.getWeekOfYear(date));
        // This pattern has no trailing space, unlike the shared-reports screen.
        timeView.setText(simpleDate.format(date));
        numberView.setText(String.valueOf(weekNumber));
        yearView.setText(year + "年");
        // int plus String concatenates, so the key is the year digits followed directly by the
        // week number.
        weekKey = year + weekNumber;
    }

    /**
     * 根据周期编号加载数据
     *
     * @param time
     */
    private void loadWeeklyReport(final String time) {
        // Covers the screen until onResponse or showLoadError dismisses it. Each call stores a new
        // dialog in the field.
        loadingDialog = ProgressDialog.show(getBaseActivity(), null, "加载数据中...");
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("attendance/myworkreport/queryWorkReport/") + time)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showLoadError();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("onResponse:" + response);
                loadingDialog.dismiss();
                try {
                    final JSONObject object = new JSONObject(response);
                    // "result" must be an object that holds at least "finalReport" and, when the
                    // summary is non-empty, "type". getString throws for a missing key, and that
                    // ends in showLoadError.
                    JSONObject resultObject = object.getJSONObject("result");
                    finalReport = resultObject.getString("finalReport");
                    // An empty summary hides the content whatever the type. Otherwise type "0"
                    // shows the content, type "1" hides it, and any other type leaves visibility
                    // unchanged.
                    if(StringUtils.isEmpty(finalReport)) {
                        setContentVisible(false);
                    }else {
                        String type = resultObject.getString("type");
                        if (type.equals("0")) {
                            // time is the key this request was made for, so pending is cleared
                            // only when the origin week itself has a submitted report.
                            if (time.equals(originTime)) {
                                pending = false;
                            }
                            setContentVisible(true);
                            rewardView.setText(finalReport);
                            //填写了工作报告
                            if(!StringUtils.isEmpty(resultObject.getString("thisWorkReportVO"))){
                                JSONArray thisArray = resultObject.getJSONArray("thisWorkReportVO");
                                for (int i = 0; i < thisArray.length(); i++) {
                                    JSONObject item = thisArray.getJSONObject(i);
                                    WeeklyThis thisWeek = GsonUtils.fromJsonString(item.toString(), WeeklyThis.class);
                                    thisWeekItems.add(thisWeek);
                                }
                                thisWeekAdapter.notifyDataSetChanged();
                            }

                            if(!StringUtils.isEmpty(resultObject.getString("nextWorkReportVO"))) {
                                JSONArray nextArray = resultObject.getJSONArray("nextWorkReportVO");
                                for (int j = 0; j < nextArray.length(); j++) {
                                    JSONObject item = nextArray.getJSONObject(j);
                                    WeeklyNext next = GsonUtils.fromJsonString(item.toString(), WeeklyNext.class);
                                    nextWeekItems.add(next);
                                }
                                nextWeekAdapter.notifyDataSetChanged();
                            }

                            if(!StringUtils.isEmpty(resultObject.getString("shareEmployeeId"))){
                                JSONArray shareArray = resultObject.getJSONArray("shareEmployeeId");
                                // Parsed into a raw ArrayList and posted back as the JSON body.
                                // The names arrive later in loadShareEmployees.
                                shareEmployeeIds = GsonUtils.fromJsonString(shareArray.toString(),ArrayList.class);
                                loadShareEmployees(shareEmployeeIds);
                            }

                            //根据存储文件的id获取文件的名称
                            if(!StringUtils.isEmpty(resultObject.getString("accessoryId"))) {
                                // accessoryId is a single string of comma-separated ids. It is
                                // kept in accessoryIds and split in loadFiles.
                                accessoryIds = resultObject.getString("accessoryId");
                                loadFiles(accessoryIds);
                            }
                        } else if (type.equals("1")) {
                            // Type "1" hides the content the same way an empty summary does.
                            setContentVisible(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Items appended before the failure stay in their lists, and the dialog is
                    // dismissed a second time.
                    showLoadError();
                }

            }
        });
    }

    /**
     * 根据ids字符串来获取文件列表
     * @param ids 逗号分隔的文件id
     */
    private void loadFiles(String ids) {
        // split drops trailing empty strings, so "a,b," gives two ids. "a,,b" keeps an empty
        // middle id, which is still requested.
        String[] split = ids.split(",");
        for (int i = 0; i < split.length; i++) {
            // One request per id, all running at once. fileItems grows in the order responses
            // arrive, which need not match the order of the ids.
            OkHttpUtils.get()
                    .url(ApiUrl.ROOT_URL + "attendance/myworkreport/queryFile/" + split[i])
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    // A failed file request shows the load error and emptyView, even when the
                    // report itself has loaded.
                    showLoadError();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // A response without an object "result" adds no file and shows no message.
                        final JSONObject object = new JSONObject(response);
                        JSONObject resultObject = object.getJSONObject("result");
                        WeeklyFile weeklyFile= GsonUtils.fromJsonString(resultObject.toString(),WeeklyFile.class);
                        fileItems.add(weeklyFile);
                        fileAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {

                    }

                }
            });
        }
    }

    /**
     * 根据分享人id加载分享人信息
     * @param ids
     */
    private void loadShareEmployees(ArrayList<String> ids) {

        // Posts the ids as one JSON array body. Each entry of the reply's "result" array becomes
        // one WeeklyShare.
        OkHttpUtils.postString()
                .url(ApiUrl.buildUrl("attendance/myworkreport/queryShareEmployeeData"))
                .content(GsonUtils.toJsonString(ids))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showLoadError();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject object = new JSONObject(response);
                            JSONArray resultArray = object.getJSONArray("result");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject item = resultArray.getJSONObject(i);
                                WeeklyShare weeklyShare=GsonUtils.fromJsonString(item.toString(),WeeklyShare.class);
                                shareItems.add(weeklyShare);
                            }
                            // Rewrites the whole text from shareItems after the response, so the
                            // names appear in the server's order.
                            shareMemberView.setText(joinShareNames());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoadError();
                        }
                    }

                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                // Opens on the stored date. With both cancel paths turned off, only the dialog's
                // buttons close it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getBaseActivity(), dateListener, year, month, day);
                datePickerDialog.setCanceledOnTouchOutside(false);
                datePickerDialog.setCancelable(false);
                datePickerDialog.show();
                break;
        }
    }

    /**
     * 加载数据出错
     */
    private void showLoadError() {
        ToastUtils.showSimpleToast(getBaseActivity(), "获取数据失败");
        loadingDialog.dismiss();
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 是否需要显示周报内容
     *
     * @param show
     */
    private void setContentVisible(boolean show) {
        // Here the content block and emptyView are always set to opposite states, so one of them
        // shows.
        if (show) {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 时间选择监听(动态加载)
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // month is the picker's month, 0-11, so it compares directly with the stored month.
            // Reselecting the stored date does nothing; any other date reloads, even within the
            // same week.
            LogUtils.logError(year + "," + month + "," + day);
            if (year != WeeklyReportFragment.this.year || month != WeeklyReportFragment.this.month || day != WeeklyReportFragment.this.day) {
                WeeklyReportFragment.this.year = year;
                WeeklyReportFragment.this.month = month;
                WeeklyReportFragment.this.day = day;
                reloadWeek();
            }
        }
    };

    /**
     * Key of the week that was current when initData ran, in the form year followed by week
     * number.
     */
    public String getOriginTime(){
        return originTime;
    }

    /**
     * 转换分享人名字（分享人1、分享人2、...分享人x）
     *
     * @return
     */
    public String joinShareNames() {
        // Joins the names in list order: A, B and C give "A、B、C", one name gives just that name,
        // and an empty list gives "".
        StringBuilder builder = new StringBuilder("");
        for (int k = 0; k < shareItems.size(); k++) {
            builder.append(shareItems.get(k).getText());
            if (k != shareItems.size() - 1) {
                builder.append("、");
            }
        }
        return builder.toString();
    }


    /**
     * Uses the lists and adapters that initData creates, so it must not run before initData.
     */
    public void reloadWeek() {
        Calendar c = Calendar.getInstance();
        // set replaces only the date fields. The time of day stays the current one, which does not
        // affect the week number.
        c.set(year, month, day);
        Date date = c.getTime();
        c.setTime(date);
        date = c.getTime();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        timeView.setText(simpleDate.format(date));
        year = c.get(Calendar.YEAR);
        weekNumber = String.valueOf(WeekUtils.getWeekOfYear(date));
        weekKey = String.valueOf(year) + weekNumber;
        numberView.setText(weekNumber);
        yearView.setText(year + "年");
        // Cleared before the request so the response appends only the new week's items, and
        // redrawn at once, so a week that fails to load shows nothing of the previous one.
        thisWeekItems.clear();
        nextWeekItems.clear();
        shareItems.clear();
        fileItems.clear();
        thisWeekAdapter.notifyDataSetChanged();
        nextWeekAdapter.notifyDataSetChanged();
        fileAdapter.notifyDataSetChanged();
        // Cleared by hand because the share names are shown as plain text, not through an adapter.
        shareMemberView.setText("");
        loadWeeklyReport(weekKey);
    }
}
