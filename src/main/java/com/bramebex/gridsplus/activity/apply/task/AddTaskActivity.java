/*
 * Collects a task's title, description, due date and urgency from a form and posts them as JSON to
 * the "project/task/create" endpoint, for the project id passed in the launching intent. initView
 * sends the toolbar buttons and the priority, due-date and project-level rows to the one onClick.
 * initData starts the due date at today and shows it. The priority dialog and the date picker
 * write into the urgency and year/month/day fields, and createTask reads those fields once Save
 * passes the non-empty checks. When the reply's "result" object parses, the new Task is posted on
 * the default EventBus and the screen closes.
 */
package com.bramebex.gridsplus.activity.apply.task;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.TaskPositionEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and date-set listener, so every row, toolbar button and the picker
 * report back to the methods below.
 */
public class AddTaskActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {


    private EditText titleEdit;
    private EditText detailEdit;
    private View projectPriorityLayout;
    private View dueDateLayout;
    private View projectLevelLayout;
    private TextView priorityText;
    private TextView dueDateText;
    private TextView projectLevelText;
    private DatePickerDialog datePickerDialog;
    private Dialog priorityDialog;
    /**
     * year, month and day hold the chosen due date, with month zero-based as Calendar and
     * DatePicker give it; getDueDateText turns them into the text shown and sent.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Each label's index is the urgency value sent to the server, because the dialog stores the
     * tapped position directly.
     */
    String[] priorityLabels = {"一般", "紧急", "非常紧急"};
    String[] statusLabels = {"即将开始", "正在进行", "已经完成"};
    /**
     * Stays 0, the first label, until the user picks from the dialog, so a task saved without a
     * pick is sent with urgency "0".
     */
    private int urgency;
    /**
     * Read from the "projectId" intent extra; it is null when the launching intent carries no such
     * extra.
     */
    private String projectId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_task;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("新增任务");
        toolbarRightText.setText("保存");

        titleEdit = (EditText) findViewById(R.id.edt_title);
        detailEdit = (EditText) findViewById(R.id.edt_detail);
        priorityText = (TextView) findViewById(R.id.tv_priority);
        dueDateText = (TextView) findViewById(R.id.tv_overdate);
        projectLevelText = (TextView) findViewById(R.id.tv_project_level);

        projectPriorityLayout = findViewById(R.id.ll_project_priority);
        dueDateLayout = findViewById(R.id.ll_due_date);
        projectLevelLayout = findViewById(R.id.ll_project_level);

        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);

        projectPriorityLayout.setOnClickListener(this);
        dueDateLayout.setOnClickListener(this);
        projectLevelLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        // Seeds the due date with today, so a task can be saved without ever opening the picker.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH);
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        dueDateText.setText(getDueDateText());
    }

    // Calendar months are zero-based, hence month + 1
    @NonNull
    private String getDueDateText() {
        return year + "-" + StringUtils.padZero(month + 1) + "-" + StringUtils.padZero(day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.ll_project_priority:
                showPriorityDialog();
                break;
            case R.id.ll_due_date:
                // A new picker is built on each tap, opened at the currently stored date, so it
                // reopens at the user's last choice.
                datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
                datePickerDialog.show();
                break;
            case R.id.toolbar_right_text:
                // Trimming makes whitespace-only input count as empty; the title is checked first,
                // so only one toast shows per tap.
                String title = titleEdit.getText().toString().trim();
                String detail = detailEdit.getText().toString().trim();
                if ("".equals(title)) {
                    Toast.makeText(AddTaskActivity.this, "任务标题输入不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(detail)) {
                    Toast.makeText(AddTaskActivity.this, "任务描述输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    createTask(title, detail);
                }
                break;
            default:
                break;
        }
    }

    private void createTask(String title, String description) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            // The date goes through the same getDueDateText as the label, so the server receives
            // exactly what the user sees.
            jsonObject.put("dueDate", getDueDateText());
            // urgency is sent as a string, e.g. index 2 becomes "2".
            jsonObject.put("urgency", urgency + "");
            jsonObject.put("projectId", projectId);
            LogUtils.logError(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The POST is asynchronous: the screen stays open with its input intact until a callback
        // reports the outcome.
        OkHttpUtils.postString().url(ApiUrl.buildUrl("project/task/create"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
                Toast.makeText(AddTaskActivity.this, "创建任务失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:---------" + response);
                // This local shadows the request object in createTask and holds the parsed reply.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // getJSONObject throws JSONException when "result" is missing or not an
                    // object, which lands in the failure toast below and keeps the screen open.
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    Task task = GsonUtils.fromJsonString(resultObject.toString(), Task.class);
                    // Other screens subscribed on the default EventBus receive the created task,
                    // sent with the value 0.
                    EventBus.getDefault().post(new TaskPositionEvent(task, 0));
                    Toast.makeText(AddTaskActivity.this, "创建任务成功", Toast.LENGTH_SHORT).show();
                    // finish runs only on success, so any failure leaves the form filled in for
                    // another try.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(AddTaskActivity.this, "创建任务失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPriorityDialog() {
        // The dialog is rebuilt on each tap, and which is the tapped row's index, 0 to 2.
        priorityDialog = new AlertDialog.Builder(this).setTitle(null).setItems(priorityLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logError(which + "");
                // Storing the index keeps urgency and the shown label in step.
                urgency = which;
                priorityText.setText(priorityLabels[which]);
            }
        }).create();
        priorityDialog.setCancelable(true);
        priorityDialog.setCanceledOnTouchOutside(true);
        priorityDialog.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Logs the picker's raw zero-based month.
        LogUtils.logError(year + "/" + month + "/" + day);
        this.year = year;
        this.month = month;
        this.day = day;
        // Refreshes the label from the fields just set, so the next picker and createTask both see
        // the new date.
        dueDateText.setText(getDueDateText());
    }
}
