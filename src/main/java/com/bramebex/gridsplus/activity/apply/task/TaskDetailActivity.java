/*
 * Edits an existing task passed in the launching Intent and sends the edited task back to the
 * server. initData fills the form from that task and starts background requests: the manager's
 * name, the task's members and, when the task has no project, the list of projects to pick from.
 * Dialogs, the date picker and the progress bar change only fields of this activity. The submit
 * button then builds one JSON body from those fields, with each value falling back to the original
 * task's value, and posts it. On success the activity finishes and returns the server's Task. A
 * new manager chosen in AddMemberActivity is instead posted right away through a separate request.
 */
package com.bramebex.gridsplus.activity.apply.task;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.apply.AddMemberActivity;
import com.bramebex.gridsplus.activity.apply.ModifyParterActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.Project;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, the date picker and the progress bar, so all user input
 * lands in the fields below.
 */
public class TaskDetailActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView tvLeader;
    private TextView tvDueDate;
    private TextView tvStatus;
    private TextView tvPriority;
    private TextView tvLinkProject;
    private TextView tvProgress;
    private View llLeaderLayout;
    private View llProjectLevel;
    private View llLinkProject;
    private View llTimeLayout;
    private View llPriorityLayout;
    private View llQueryLayout;
    private EditText edtTitle;
    private EditText edtDetail;
    private Button btnSubmit;
    /**
     * year, month and day hold the due date sent on submit; month is zero-based, as Calendar and
     * DatePicker use it.
     */
    private int year;
    private int month;
    private int day;
    private SeekBar sbProgress;
    private SwitchButton sbCustom;
    /**
     * projects and projectTitles share indexes, so an index picked in the title dialog also
     * selects the matching Project.
     */
    private List<Project> projects;
    private String[] projectTitles;
    /**
     * members is filled by the members request and replaced by the list that ModifyParterActivity
     * returns.
     */
    private ArrayList<Employee> members;
    /**
     * -1 means no project was picked here, and submit then falls back to the task's own projectId.
     */
    private int selectedProjectIndex = -1;
    /**
     * Each position in these label arrays is the value stored in urgencyIndex or stageIndex when
     * that item is picked.
     */
    String[] priorityLabels = new String[]{"一般", "紧急", "非常紧急"};
    String[] statusLabels = new String[]{"即将开始", "正在进行", "已经完成"};
    private Task task;
    /**
     * urgencyIndex is sent as is as "urgency": 0, 1 or 2.
     */
    private int urgencyIndex;
    /**
     * stageIndex selects both the status label and the entry of stageIds sent as "stageId".
     */
    private int stageIndex;
    private List<String> stageIds;
    /**
     * selectedManager stays null until updateManager succeeds; until then submit sends the task's
     * original managerId.
     */
    private Employee selectedManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        edtTitle = (EditText) findViewById(R.id.edt_title);
        edtDetail = (EditText) findViewById(R.id.edt_detail);
        tvLeader = (TextView) findViewById(R.id.tv_leader);
        tvDueDate = (TextView) findViewById(R.id.tv_overdate);
        tvStatus = (TextView) findViewById(R.id.tv_project_level);
        tvPriority = (TextView) findViewById(R.id.tv_priority);
        tvLinkProject = (TextView) findViewById(R.id.tv_link_project);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        llProjectLevel = findViewById(R.id.ll_project_level);
        llLinkProject = findViewById(R.id.ll_link_project);
        llLeaderLayout = findViewById(R.id.ll_leader_layout);
        llTimeLayout = findViewById(R.id.ll_time_layout);
        llPriorityLayout = findViewById(R.id.ll_priority_layout);
        llQueryLayout = findViewById(R.id.ll_query_layout);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        sbProgress = (SeekBar) findViewById(R.id.sb_progress);
        sbCustom = (SwitchButton) findViewById(R.id.sb_custom);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        llProjectLevel.setOnClickListener(this);
        llLinkProject.setOnClickListener(this);
        llLeaderLayout.setOnClickListener(this);
        llTimeLayout.setOnClickListener(this);
        llPriorityLayout.setOnClickListener(this);
        llQueryLayout.setOnClickListener(this);
        toolbarTitle.setText("任务详情");
    }

    @Override
    protected void initData() {
        projects = new ArrayList<>();
        members = new ArrayList<>();
        // Every later step dereferences task, so the launching Intent must carry it under "data".
        task = getIntent().getParcelableExtra("data");
        stageIds = getIntent().getStringArrayListExtra("stageIds");
        // The starting stage comes from the "taskType" extra and defaults to 0.
        stageIndex = getIntent().getIntExtra("taskType", 0);
        edtTitle.setText(task.getTitle());
        edtDetail.setText(task.getDescription());
        tvDueDate.setText(task.getDueDate());
        sbProgress.setProgress(task.getProcess());
        tvProgress.setText(task.getProcess() + "%");
        // A task without a project shows the link-project row and loads the choices; a task that
        // has one shows the status row instead.
        if (task.getProjectId() == null) {
            llLinkProject.setVisibility(View.VISIBLE);
            llProjectLevel.setVisibility(View.GONE);
            loadProjects();
        } else {
            llProjectLevel.setVisibility(View.VISIBLE);
            llLinkProject.setVisibility(View.GONE);
        }
        // The status label is set only when stage ids were passed in; stageIndex keeps its value
        // either way.
        if (stageIds != null) {
            if (stageIndex == 0) {
                tvStatus.setText("即将开始");
            } else if (stageIndex == 1) {
                tvStatus.setText("正在进行");
            } else if (stageIndex == 2) {
                tvStatus.setText("已完成");
            }
        }
        // Any locked value other than 0 turns the switch on.
        if (task.getLocked() == 0) {
            sbCustom.setChecked(false);
        } else {
            sbCustom.setChecked(true);
        }
        // For "0" urgencyIndex keeps its default 0. Any value other than "0", "1" or "2" leaves
        // the label from the layout and also leaves the index at 0.
        if ("0".equals(task.getUrgency())) {
            tvPriority.setText("普通");
        }
        if ("1".equals(task.getUrgency())) {
            tvPriority.setText("紧急");
            urgencyIndex = 1;
        }
        if ("2".equals(task.getUrgency())) {
            tvPriority.setText("非常紧急");
            urgencyIndex = 2;
        }
        // The picker opens on the task's due date (today when it has none), and these fields are
        // what submitTask sends as dueDate.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH);
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The regex requires a leading yyyy-MM-dd, and anything after it is ignored. The fixed
        // substring offsets then read each part; for example, month text "03" is stored as 2,
        // because the month is zero-based.
        if (task.getDueDate() != null && task.getDueDate().matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            year = Integer.parseInt(task.getDueDate().substring(0, 4));
            month = Integer.parseInt(task.getDueDate().substring(5, 7)) - 1;
            day = Integer.parseInt(task.getDueDate().substring(8, 10));
        }
        tvDueDate.setText(task.getDueDate());
        // The listener is attached only after setProgress above, so filling in the saved progress
        // does not overwrite the stageIndex taken from the Intent.
        sbProgress.setOnSeekBarChangeListener(this);
        // Both requests run at the same time, and their results arrive later in callbacks.
        loadTaskManager();
        loadTaskMembers();
    }

    private void loadTaskMembers() {
        String url = ApiUrl.buildUrl("project/task/queryTaskMembers/" + task.getId());
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:" + response);
                // Parsing runs in the response callback, so members stays empty until this request
                // returns.
                parseTaskMembers(response);
            }
        });
    }

    /**
     * Appends one Employee for each element of the "result" array. A JSON error stops the loop,
     * and the entries added before it are kept.
     */
    private void parseTaskMembers(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                Employee employee = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).toString(), Employee.class);
                members.add(employee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadTaskManager() {
        String url = ApiUrl.buildUrl("project/task/findTaskManagerUser/" + task.getManagerId());
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code "0" fills in the leader's name; any other reply leaves the label
                    // as the layout set it.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        tvLeader.setText(result.getString("userName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadProjects() {
        String url = ApiUrl.buildUrl("project/project/query/" + 0);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("jsonString:" + response);
                parseProjects(response);
            }
        });
    }

    /**
     * Appends every project from "result" and then rebuilds projectTitles from the whole list, so
     * both stay the same length and in the same order.
     */
    private void parseProjects(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                Project project = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).toString(), Project.class);
                projects.add(project);
            }
            projectTitles = new String[projects.size()];
            for (int i = 0; i < projects.size(); i++) {
                Project project = projects.get(i);
                projectTitles[i] = project.getTitle();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_project_level:
                showStatusDialog();
                break;
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.btn_submit:
                String title = edtTitle.getText().toString().trim();
                String detail = edtDetail.getText().toString().trim();
                // Only the trimmed title must be non-empty; an empty detail is still sent.
                if ("".equals(title)) {
                    Toast.makeText(this, "任务标题输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitTask(title, detail);
                break;
            case R.id.ll_leader_layout:
                startActivityForResult(new Intent(this, AddMemberActivity.class), 100);
                break;
            case R.id.ll_time_layout:
                new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day).show();
                break;
            case R.id.ll_link_project:
                // Before the project list has loaded, or after it failed to load, the click does
                // nothing.
                if (projects.size() == 0) {
                    return;
                }
                showProjectDialog();
                break;
            case R.id.ll_priority_layout:
                showPriorityDialog();
                break;
            case R.id.ll_query_layout:
                Intent intent = new Intent(TaskDetailActivity.this, ModifyParterActivity.class);
                // Passes members as it stands now, which may still be empty if the members request
                // has not returned.
                intent.putExtra("data", members);
                intent.putExtra("task", task);
                startActivityForResult(intent, 101);
                break;
        }
    }

    private void submitTask(String title, String description) {
        JSONObject jsonPara = null;
        try {
            jsonPara = new JSONObject();
            jsonPara.put("title", title);
            jsonPara.put("description", description);
            // The manager chosen through updateManager, once it has succeeded, wins over the
            // task's original manager.
            if (selectedManager == null) {
                jsonPara.put("managerId", task.getManagerId());
            } else {
                jsonPara.put("managerId", selectedManager.getAccountId());
            }
            jsonPara.put("dueDate", formatDueDate());
            // process is sent as the bar's current value, so it matches the percentage shown.
            jsonPara.put("process", sbProgress.getProgress());
            if (sbCustom.isChecked()) {
                jsonPara.put("locked", 1);
            } else {
                jsonPara.put("locked", 0);
            }
            jsonPara.put("urgency", urgencyIndex);
            // A project picked in the dialog wins over the task's own projectId, which may be
            // null.
            if (selectedProjectIndex != -1) {
                jsonPara.put("projectId", projects.get(selectedProjectIndex).getId());
            } else {
                jsonPara.put("projectId", task.getProjectId());
            }
            // stageIndex is 0..2 from the status dialog or the progress bar. Without stageIds, or
            // on a board without that stage, no stageId is sent.
            if (stageIndex != -1 && stageIds != null && stageIndex < stageIds.size()) {
                jsonPara.put("stageId", stageIds.get(stageIndex));
            }

            // vtorKey and id are copied unchanged from the task that was passed in.
            jsonPara.put("vtorKey", task.getVtorKey());
            jsonPara.put("id", task.getId());
            LogUtils.logError(jsonPara.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = ApiUrl.buildUrl("project/task/update");
        // The reply's "result" string is parsed back into a Task. Only a non-null Task counts as
        // success; it is returned under "task" with RESULT_OK.
        OkHttpUtils.postString().url(url).content(jsonPara.toString()).mediaType(MediaType.parse("application/json;charset=utf-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
                Toast.makeText(TaskDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    Task task = GsonUtils.fromJsonString(result, Task.class);
                    if (task != null) {
                        Intent intent = new Intent();
                        intent.putExtra("task", task);
                        setResult(RESULT_OK, intent);
                        // The toast is built before the activity is destroyed, so it can still use
                        // the activity as its context.
                        finish();
                        Toast.makeText(TaskDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TaskDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TaskDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void showProjectDialog() {
        // which indexes projectTitles, so it also indexes the matching entry of projects for
        // submit.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(null).setItems(projectTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logError("" + which);
                selectedProjectIndex = which;
                tvLinkProject.setText(projectTitles[which]);
            }
        }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showPriorityDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(null).setItems(priorityLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logError("" + which);
                // The picked position becomes the urgency value, so the three labels send 0, 1 and
                // 2.
                urgencyIndex = which;
                tvPriority.setText(priorityLabels[which]);
            }
        }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showStatusDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(null).setItems(statusLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logError("" + which);
                // A status picked here stays until the progress bar next moves, because
                // onProgressChanged overwrites stageIndex.
                stageIndex = which;
                tvStatus.setText(statusLabels[which]);
            }
        }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        // Branches only on resultCode and ignores requestCode. A result of 1 carries one Employee
        // under "object" and changes the manager; a result of 200 carries a list under "data" that
        // replaces members.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            Employee account = bundle.getParcelable("object");
            updateTaskManager(account);
        } else if (resultCode == 200) {
            ArrayList<Employee> employees = data.getExtras().getParcelableArrayList("data");
            // removeAll with the list itself empties it, so members ends up holding only the
            // returned employees.
            members.removeAll(members);
            members.addAll(employees);
        }
    }

    /**
     * Sends only id, managerId and vtorKey to a separate endpoint as soon as a manager is picked,
     * without waiting for submit.
     */
    private void updateTaskManager(final Employee employee) {
        JSONObject jsonPara = null;
        try {
            jsonPara = new JSONObject();
            jsonPara.put("id", task.getId());
            jsonPara.put("managerId", employee.getAccountId());
            jsonPara.put("vtorKey", task.getVtorKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = ApiUrl.buildUrl("project/task/updateManager");
        OkHttpUtils.postString().url(url).content(jsonPara.toString()).mediaType(MediaType.parse("application/json;charset=utf-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
                Toast.makeText(TaskDetailActivity.this,"修改任务负责人失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:" + response);
                // Only a reply with code "0" counts as success. Only then do the label and
                // selectedManager change, so a failed change keeps the old managerId in later
                // submits.
                boolean success = false;
                try {
                    success = "0".equals(new JSONObject(response).optString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success) {
                    tvLeader.setText(employee.getUserName());
                    selectedManager = employee;
                } else {
                    Toast.makeText(TaskDetailActivity.this,"修改任务负责人失败",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @NonNull
    private String formatDueDate() {
        return year + "-" + StringUtils.padZero(month + 1) + "-" + StringUtils.padZero(day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        tvDueDate.setText(formatDueDate());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires on every change, whether from the user or from code, once the listener is attached
        // in initData.
        tvProgress.setText(progress + "%");

        // The status follows the progress: not started, in progress or done
        if (progress == 0) {
            stageIndex = 0;
        } else if (progress == 100) {
            stageIndex = 2;
        } else {
            stageIndex = 1;
        }

        tvStatus.setText(statusLabels[stageIndex]);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
