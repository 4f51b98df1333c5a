/*
 * Form for creating a schedule entry, starting from a date passed in as "year", "month" and "day"
 * extras. The all-day checkbox switches the start and end fields between date-only text and
 * date-time text. Date-only text is filled by a DatePickerDialog through onDateSet, with
 * pickerTarget telling it which field to write. Date-time text is filled by a DateTimeDialog.
 * Saving checks the title, description and time order, then posts the entry. On success,
 * showInsertResult builds display labels, broadcasts the new entry and closes the screen.
 */
package com.bramebex.gridsplus.activity.apply.schedule;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.DateTimeDialog;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AddScheduleActivity extends BaseActivity implements
        DatePickerDialog.OnDateSetListener, View.OnClickListener {

    private Button saveButton, deleteButton;
    private TextView beginDateView, endDateView;
    private EditText titleEdit, detailEdit;
    private CheckBox allDayCheckBox;

    /**
     * dateText is the incoming date as yyyy-MM-dd and serves as the default start; the other two
     * hold its zero-padded parts.
     */
    private String dateText, monthText, dayText;
    /**
     * month is 1-based here, while DatePickerDialog expects month - 1; onDateSet overwrites month
     * and day, so later pickers open on the last pick.
     */
    private int year, month, day;

    /**
     * These three labels are filled by showInsertResult and sent in the broadcast for display.
     */
    private String startText = null;
    private String endText = null;
    private String allDayText = null;

    /**
     * Must be set before a DatePickerDialog is shown, because onDateSet writes the start field
     * only for 1 and the end field for any other value.
     */
    private int pickerTarget = -1; //-1:initial;1:startDate; 2:endDate
    private DateTimeDialog timeSelectDialog;
    private DatePickerDialog datePicker;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_schedule;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        saveButton = (Button) findViewById(R.id.btn_save_agenda);
        deleteButton = (Button) findViewById(R.id.btn_delete_agenda);
        titleEdit = (EditText) findViewById(R.id.edt_title);
        detailEdit = (EditText) findViewById(R.id.edt_detail);
        beginDateView = (TextView) findViewById(R.id.tv_begindate);
        endDateView = (TextView) findViewById(R.id.tv_overdate);
        allDayCheckBox = (CheckBox) findViewById(R.id.checkbox);
        saveButton.setOnClickListener(this);
        beginDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        toolbarLeftImage.setOnClickListener(this);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        toolbarTitle.setText("新建日程");
        year = getIntent().getExtras().getInt("year");
        month = getIntent().getExtras().getInt("month");
        day = getIntent().getExtras().getInt("day");

        // 若为12月份，假设选中份为13份，自动切换为第二年的1月份。
        if (month == 13) {
            year = year + 1;
            month = 1;
        }
        // 此处开始，无论是month还是day小于10的，都将值修改为format型。
        monthText = month < 10 ? "0" + month : "" + month;
        dayText = day < 10 ? "0" + day : "" + day;

        // 此处的“DateText”为：传入的日期，作为初始开始日期
        dateText = year + "-" + monthText + "-" + dayText;
        // "全天"的初始化状态赋值为“true”
        allDayCheckBox.setChecked(true);
        /* “全天”的初始化默认状态，使"开始时间"设置为：传入的日期。 */
        beginDateView.setText(dateText);
        // Checking resets start to the bare date and clears end; unchecking sets default times, so
        // start becomes dateText plus " 08:00" and end dateText plus " 09:00".
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 全天
                    beginDateView.setText(dateText);
                    endDateView.setText("");//将endview 的文本清空
                } else {
                    //此处是设置默认时间
                    beginDateView.setText(dateText + " 08:00");
                    if (endDateView.getText() != null) {
                        endDateView.setText(dateText + " 09:00");
                    }
                }

            }
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 如下是进行“开始时间”和“结束时间”的点击响应 */
            case R.id.tv_begindate:
                pickerTarget = 1;
                // 若“全天”的CheckBox是勾选状态，则在“开始时间”和"结束时间"处，弹出DatePickerDialog的样式,
                if (allDayCheckBox.isChecked()) {
                    // Opens on the year, month and day fields, converting the 1-based month back
                    // to the picker's 0-based month.
                    datePicker = new DatePickerDialog(this,
                            DatePickerDialog.THEME_HOLO_LIGHT, this, year,
                            month - 1, day);
                    datePicker.show();// 显示日期选择框
                } else {
                    // 若“全天”的CheckBox是未被勾选状态，则在“开始时间”和"结束时间"处，弹出日期时间选择框,
                    timeSelectDialog = new DateTimeDialog(this, beginDateView.getText().toString());//进行日期时间的设定
                    timeSelectDialog.showDialog(beginDateView).show();
                }
                break;

            case R.id.tv_overdate:
                pickerTarget = 2;
                // 若“全天”的CheckBox是勾选状态，则在“开始时间”和"结束时间"处，弹出DatePickerDialog的样式,
                if (allDayCheckBox.isChecked()) {
                    datePicker = new DatePickerDialog(this,
                            DatePickerDialog.THEME_HOLO_LIGHT, this, year,
                            month - 1, day);
                    datePicker.show();// 显示日期选择框
                } else {
                    // 若“全天”的CheckBox是未被勾选状态，则在“开始时间”和"结束时间"处，弹出日期时间选择框,
                    timeSelectDialog = new DateTimeDialog(this, endDateView.getText().toString());//进行日期时间的设定
                    timeSelectDialog.showDialog(endDateView).show();
                }
                break;

            case R.id.btn_save_agenda:
                // Title and description must both be non-blank after trimming; otherwise a toast
                // is shown and nothing is sent.
                if ("".equals(titleEdit.getText().toString().trim())) {
                    ToastUtils.showToast(AddScheduleActivity.this, "日程标题不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if ("".equals(detailEdit.getText().toString().trim())) {
                    ToastUtils.showToast(AddScheduleActivity.this, "日程描述不能为空", Toast.LENGTH_SHORT);
                    return;
                }

                // 判断"结束时间"大于"开始时间"，若小于，即不能提交。
                if (endDateView.getText() != null && endDateView.getText().length() != 0
                        && ((beginDateView.getText().toString())
                        .compareTo(endDateView.getText().toString())) > 0) {
                    ToastUtils.showToast(AddScheduleActivity.this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT);
                } else if (!StringUtils.isFastDoubleClick()) {
                    submitSchedule();

                }

                break;

            // 返回按钮的响应
            case R.id.toolbar_left_image:
                finish();
                break;


            default:
                break;
        }

    }

    private void submitSchedule() {
        // When the end field is empty, the literal text "null" is sent as end.
        String end = "null";
        if (!endDateView.getText().equals("")) {
            end = endDateView.getText() + "";
        }


        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("title", titleEdit.getText());
            json.put("start", beginDateView.getText());
            json.put("end", end);
            json.put("description", detailEdit.getText());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        OkHttpUtils.postString().
                url(ApiUrl.buildUrl("agenda/insert")).
                mediaType(MediaType.parse("application/json;charset=utf-8")).
                content(json.toString()).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);

                            // Only a "code" of "0" counts as success; other codes show a failure
                            // toast, and a response that cannot be parsed is only printed.
                            String code = json.getString("code");
                            if (code.equals("0")) {
                                showInsertResult(json);
                            } else {
                                Toast.makeText(AddScheduleActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Text longer than 11 characters has a time part: substring(11) takes HH:mm and substring(5,
     * 10) takes MM-dd. For example, a start ending "-03-07 08:00" and an end ending "-03-07 09:00"
     * share "03-07", giving "开始:08:00" and "结束:09:00". An end shorter than 10 characters, such as
     * "null", counts as no end time.
     */
    private void showInsertResult(JSONObject json) {
        try {
            JSONObject result = json.getJSONObject("result");
            String id = result.getString("id");
            String vtorKey = result.getString("vtorKey");
            String title = result.getString("title");
            String description = result.getString("description");
            String start = result.getString("start");
            String end = result.getString("end");


            Toast.makeText(AddScheduleActivity.this, "新建日程成功", Toast.LENGTH_SHORT).show();
            if (start.length() > 11) {
                if (end == null || end.length() < 10) {
                    // With no end, the start label is the bare word and the end label holds the
                    // start time.
                    startText = "开始";//没有结束时间
                    endText = start.substring(11, start.length());
                    allDayText = "";
                } else {
                    startText = start.substring(5, 10);
                    endText = end.substring(5, 10);
                    if (startText.equals(endText)) {
                        startText = "开始:" + start.substring(11, start.length());
                        endText = "结束:" + end.substring(11, end.length());
                        allDayText = "";
                    } else {
                        // The entry spans different days, so the labels show month and day instead
                        // of times.
                        startText = "开始:" + start.substring(5, 10);
                        endText = "结束:" + end.substring(5, 10);
                        allDayText = "";
                    }
                }
            } else {  // 全天日程
                // All-day entries show only "全天" when they cover one day; otherwise they show
                // start and end month-day labels.
                if (end == null || end.length() < 10) {
                    // 全天日程只有一天时
                    startText = "";
                    endText = "";
                    allDayText = "全天";
                } else {
                    // 全天日程不止一天，开始和结束时间用月/日来显示
                    startText = start.substring(5, 10);
                    endText = end.substring(5, 10);
                    if (startText.equals(endText)) {
                        // 由于只取月/日，所以该判断为true时，表示只有一天
                        startText = "";
                        endText = "";
                        allDayText = "全天";
                    } else {
                        startText = "开始:" + start.substring(5, 10);
                        endText = "结束:" + end.substring(5, 10);
                        allDayText = "";
                    }
                }

            }
            // Listeners registered for this action get the raw fields, the computed labels, and
            // add=1 marking a new entry.
            Intent intent = new Intent("com.bramebex.gridsplus.activity.apply.schedule.intent.action.ScheduleReceiver");
            intent.putExtra("id", id);
            intent.putExtra("vtorKey", vtorKey);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("start", start);
            intent.putExtra("end", end);
            intent.putExtra("add", 1);
            intent.putExtra("strTimeStart", startText);
            intent.putExtra("strTimeEnd", endText);
            intent.putExtra("strTimeAllDay", allDayText);
            sendBroadcast(intent);

            // The screen closes only after a successful parse; on JSONException it stays open with
            // the form intact.
            finish();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The picker's month is 0-based. Only the month and day fields are stored back, and both are
     * zero-padded for display.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month,
                          int day) {
        // 传入的month从0开始，所以在实际使用时，month+1。
        this.month = month + 1;
        this.day = day;
        String monthText = String.valueOf(this.month);
        String dayText = String.valueOf(day);

        // 若month的值小于10，如month=7时，则在7前加0，呈现给客户端的日期值为：07。
        if (this.month < 10) {
            monthText = "0" + this.month;
        }
        // 若day的值小于10，如day=9时，则在9前加0，呈现给客户端的日期值为：09。
        if (day < 10) {
            dayText = "0" + day;
        }

        // A value of 1 writes the start field; 2, or the initial -1, writes the end field.
        if (pickerTarget == 1) {
            beginDateView.setText(year + "-" + monthText + "-" + dayText);

        } else {
            // 将datePicker日期，设置到End_dateView的text上
            endDateView.setText(year + "-" + monthText + "-" + dayText);
        }

    }
}
