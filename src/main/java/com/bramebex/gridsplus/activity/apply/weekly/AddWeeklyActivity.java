/*
 * Lets the user write a weekly report for the week passed in the "weekTime" extra. The report has
 * two editable lists, this week's work and next week's plan, plus a summary field and a set of
 * employees to share it with. initData seeds each list with one blank item and binds both
 * adapters, then fetches any saved report for that week and swaps in the server's items. Row edits
 * and deletions go straight into the two item lists through ContentWatcher and ItemActionListener,
 * and submitWeeklyForm serializes those lists into weeklyForm and posts it. The toolbar action
 * saves a draft (type 1) without checks; the submit button validates first and sends type 0.
 */
package com.bramebex.gridsplus.activity.apply.weekly;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.ModifyParterActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.weekly.WeeklyForm;
import com.bramebex.gridsplus.bean.weekly.WeeklyNext;
import com.bramebex.gridsplus.bean.weekly.WeeklyThis;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.biz.CommonResult;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the root layout's size changes, which it uses to guess when the soft keyboard
 * opens or closes.
 */
public class AddWeeklyActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private ListView thisWeekList;
    private ListView nextWeekList;
    private ImageView thisWeekAddButton;
    private ImageView nextWeekAddButton;
    private EditText summaryEdit;
    private View shareMemberLayout;
    private TextView shareMemberText;

    /**
     * Backing lists of the two adapters. Row positions index directly into them, and
     * submitWeeklyForm reads them as they stand.
     */
    private List<WeeklyThis> thisWeekItems;
    private List<WeeklyNext> nextWeekItems;

    private BaseViewHolderAdapter<WeeklyThis> thisWeekAdapter;
    private BaseViewHolderAdapter<WeeklyNext> nextWeekAdapter;

    /**
     * Filled either from the loaded report or from ModifyParterActivity's result. On submit, the
     * account ids become shareEmployeeId, and the names fill shareMemberText.
     */
    private ArrayList<Employee> selectedEmployees;

    private ProgressDialog loadingDialog;

    /**
     * Starts blank, so a draft can still be serialized if loading fails. A successful load
     * replaces it with the parsed server form.
     */
    private WeeklyForm weeklyForm = new WeeklyForm();
    private String weekTime;

    private View rootLayout;
    private Button submitButton;

    /**
     * Display height read in initView. keyboardThreshold is a third of it, so a 1920 px screen
     * gives 640 px. onLayoutChange compares the root's bottom-edge changes against that threshold.
     */
    private int screenHeight = 0;
    private int keyboardThreshold = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_weekly;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        rootLayout = findViewById(R.id.linear);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 3;
        // Registered before any layout pass, so every later resize of the root, including the
        // keyboard, reaches onLayoutChange.
        rootLayout.addOnLayoutChangeListener(this);
        thisWeekList = (ListView) findViewById(R.id.lv_this_week);
        nextWeekList = (ListView) findViewById(R.id.lv_next_week);
        thisWeekAddButton = (ImageView) findViewById(R.id.iv_this_week_add);
        nextWeekAddButton = (ImageView) findViewById(R.id.iv_next_week_add);
        summaryEdit = (EditText) findViewById(R.id.edt_summary);
        shareMemberLayout = findViewById(R.id.ll_share_member);
        submitButton = (Button) findViewById(R.id.btn_submit);
        shareMemberText = (TextView) findViewById(R.id.tv_share_member);

        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setOnClickListener(this);
        thisWeekAddButton.setOnClickListener(this);
        nextWeekAddButton.setOnClickListener(this);
        shareMemberLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("新建周报");
        toolbarRightText.setText("保存草稿");
        thisWeekItems = new ArrayList<>();
        nextWeekItems = new ArrayList<>();
        selectedEmployees = new ArrayList<>();
        weekTime = getIntent().getStringExtra("weekTime");

        addThisWeekItem();
        addNextWeekItem();

        // Runs for each visible row. It picks the status icon, ties the row's EditText to this
        // position through its tag, and attaches listeners that carry the position and list type
        // 1. A status other than the two checked leaves whatever icon the reused row view already
        // had.
        thisWeekAdapter = new BaseViewHolderAdapter<WeeklyThis>(this, thisWeekItems, R.layout.listview_add_this_week_item) {

            @Override
            public void convert(CommonViewHolder viewHolder, WeeklyThis bean, final int position) {
                if ("已完成".equals(bean.getWorkStatus())) {
                    viewHolder.setImageResource2(R.id.iv_status, R.mipmap.weekly2);
                } else if ("正在进行".equals(bean.getWorkStatus())) {
                    viewHolder.setImageResource2(R.id.iv_status, R.mipmap.weekly3);
                }
                EditText editText = viewHolder.findView(R.id.edt_content);
                // ContentWatcher reads this tag to find its item. The tag must be set before
                // setText below fires the newly added watcher, or the text would be written to the
                // row's old position.
                editText.setTag(position);
                editText.addTextChangedListener(new ContentWatcher(viewHolder, 1));
                String content = bean.getContent();
                if (!TextUtils.isEmpty(content)) {
                    // Text is set even when empty because a reused row would otherwise keep the
                    // previous item's text. ContentWatcher writes it back to this same item.
                    editText.setText(content);
                } else {
                    editText.setText("");
                }
                // One listener serves both the delete text and the status icon; it tells them
                // apart by view id.
                ItemActionListener listener = new ItemActionListener(position, 1);
                viewHolder.findView(R.id.tv_delete).setOnClickListener(listener);
                viewHolder.findView(R.id.iv_status).setOnClickListener(listener);
            }
        };

        // Same binding as the this-week adapter on the same row layout, but with list type 2 and
        // the next-week status strings and icons.
        nextWeekAdapter = new BaseViewHolderAdapter<WeeklyNext>(this, nextWeekItems, R.layout.listview_add_this_week_item) {

            @Override
            public void convert(CommonViewHolder viewHolder, WeeklyNext bean, final int position) {
                if ("即将开始".equals(bean.getWorkStatus())) {
                    viewHolder.setImageResource2(R.id.iv_status, R.mipmap.weekly1);
                } else if ("正在进行".equals(bean.getWorkStatus())) {
                    viewHolder.setImageResource2(R.id.iv_status, R.mipmap.weekly3);
                }
                EditText editText = viewHolder.findView(R.id.edt_content);
                editText.setTag(position);
                editText.addTextChangedListener(new ContentWatcher(viewHolder, 2));
                String content = bean.getContent();
                if (!TextUtils.isEmpty(content)) {
                    editText.setText(content);
                } else {
                    editText.setText("");
                }
                ItemActionListener listener = new ItemActionListener(position, 2);
                viewHolder.findView(R.id.tv_delete).setOnClickListener(listener);
                viewHolder.findView(R.id.iv_status).setOnClickListener(listener);
            }
        };
        thisWeekList.setAdapter(thisWeekAdapter);
        nextWeekList.setAdapter(nextWeekAdapter);
        // Called after both adapters are attached so that the response can notify them. Until it
        // returns, each list shows its one seeded blank item.
        loadWeeklyForm(weekTime);
    }

    /**
     * Appends a blank item carrying "即将开始", the status the next-week adapter maps to icon weekly1.
     */
    private void addNextWeekItem() {
        nextWeekItems.add(new WeeklyNext("", "", "即将开始"));
    }

    /**
     * Appends a blank item carrying "已完成", the status the this-week adapter maps to icon weekly2.
     */
    private void addThisWeekItem() {
        thisWeekItems.add(new WeeklyThis("", "", "已完成"));
    }

    private void loadWeeklyForm(String time) {
        // The dialog is kept in the field so that the callbacks, directly or through
        // showToastAndDismiss, can close it.
        loadingDialog = ProgressDialog.show(this, null, "加载数据中...");
        // The week time is appended to the path as is. A time value X gives a URL ending in
        // queryWorkReport/X.
        String url = ApiUrl.buildUrl("attendance/myworkreport/queryWorkReport/") + time;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("onResponse:" + response);
                        loadingDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The report must sit under a "result" key. A missing key throws
                            // JSONException and ends in the parse-error toast.
                            JSONObject result = obj.getJSONObject("result");
                            weeklyForm = GsonUtils.fromJsonString(result.toString(), WeeklyForm.class);
                            // Each list is replaced only when the server sent one. Otherwise the
                            // seeded blank item stays, as does the blank-form fallback.
                            if (weeklyForm.getThisWorkReportVO() != null) {
                                thisWeekItems.clear();
                                thisWeekItems.addAll(weeklyForm.getThisWorkReportVO());
                                thisWeekAdapter.notifyDataSetChanged();
                            }
                            if (weeklyForm.getNextWorkReportVO() != null) {
                                nextWeekItems.clear();
                                nextWeekItems.addAll(weeklyForm.getNextWorkReportVO());
                                nextWeekAdapter.notifyDataSetChanged();
                            }
                            if (!TextUtils.isEmpty(weeklyForm.getFinalReport())) {
                                summaryEdit.setText(weeklyForm.getFinalReport());
                            }
                            // Each shared account id is resolved through MainActivity's lookup and
                            // appended, then the whole selection is rendered as one joined name
                            // string.
                            List<String> shareEmps = weeklyForm.getShareEmployeeId();
                            if (shareEmps != null) {
                                for (int i = 0; i < shareEmps.size(); i++) {
                                    Employee emp = MainActivity.instance.getEmployeeByAccountId(shareEmps.get(i));
                                    selectedEmployees.add(emp);
                                }
                                shareMemberText.setText(getShareMemberNames());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToastAndDismiss("解析数据异常");
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // weeklyForm stays blank and the seeded rows stay, so the user can still
                        // fill in the report and save.
                        showToastAndDismiss("加载数据失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Handles every click registered in initView.
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                submitWeeklyForm(1);  //1草稿态 0正式提交
                break;
            case R.id.iv_this_week_add:
                addThisWeekItem();
                // The new blank row is appended at the end, and notify makes it show.
                thisWeekAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_next_week_add:
                addNextWeekItem();
                nextWeekAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_share_member:
                Intent intent = new Intent(this, ModifyParterActivity.class);
                // Sends the current selection under "data". onActivityResult replaces the
                // selection only when the picker returns resultCode 200.
                intent.putExtra("data", selectedEmployees);
                intent.putExtra("flag", false);
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_submit:
                Log.v("submit", "chufa");
                // Checks run in this order: every this-week item needs content, then the summary,
                // then every next-week item. The first failure shows a toast and returns without
                // submitting. For example, an empty summary together with a blank next-week item
                // reports only the summary.
                String finalContent = summaryEdit.getText().toString().trim();
                for (int i = 0; i < thisWeekItems.size(); i++) {
                    WeeklyThis item = thisWeekItems.get(i);
                    String content = item.getContent();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showSimpleToast(this, "请完善本周工作成效");
                        return;
                    }
                }
                if (finalContent.equals("")) {
                    ToastUtils.showSimpleToast(this, "请填写工作总结");
                    return;
                } else {
                    for (int i = 0; i < nextWeekItems.size(); i++) {
                        WeeklyNext item = nextWeekItems.get(i);
                        String content = item.getContent();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showSimpleToast(this, "请完善下周工作计划");
                            return;
                        }
                    }
                    submitWeeklyForm(0);  //1草稿态 0正式提交
                }
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs on every layout pass of the root, and skips any pass where either bottom is 0, such
        // as the first layout. With a threshold of 640, a bottom moving from 1800 to 1000 (a drop
        // of 800) hides the submit button, and moving back shows it again. Changes of 640 or less
        // leave it unchanged.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            Log.d(">>>>>>>>>crg", "输入法软键盘打开: " + oldBottom + "," + bottom);
            submitButton.setVisibility(View.INVISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            Log.d(">>>>>>>>>crg", "输入法软键盘关闭: " + oldBottom + "," + bottom);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交周报对象至后台  1草稿 0正式提交
     */
    private void submitWeeklyForm(int type) {
        String summary = summaryEdit.getText().toString().trim();
        // These setters overwrite fields on the form returned by loadWeeklyForm, or on a blank one
        // when that load failed. The server's id is kept unless it is empty, in which case "1" is
        // sent.
        weeklyForm.setWeekReportTime(weekTime);
        weeklyForm.setType("" + type);
        weeklyForm.setFinalReport(summary);
        weeklyForm.setAccessoryId("");
        if (TextUtils.isEmpty(weeklyForm.getId())) {
            weeklyForm.setId("1");
        }
        // Items are renumbered as 1-based strings in their current list order on every save, so
        // deletions leave no gaps. Three items become "1", "2" and "3".
        for (int i = 0; i < thisWeekItems.size(); i++) {
            thisWeekItems.get(i).setNumber("" + (i + 1));
        }
        for (int i = 0; i < nextWeekItems.size(); i++) {
            nextWeekItems.get(i).setNumber("" + (i + 1));
        }
        weeklyForm.setThisWorkReportVO(thisWeekItems);
        weeklyForm.setNextWorkReportVO(nextWeekItems);
        // Always a fresh list built from the current selection. An empty selection is therefore
        // sent as an empty list, not as the ids that were loaded.
        ArrayList<String> shareEmps = new ArrayList<>();
        if (selectedEmployees.size() != 0) {
            for (int i = 0; i < selectedEmployees.size(); i++) {
                Employee employee = selectedEmployees.get(i);
                shareEmps.add(employee.getAccountId());
            }
        }
        weeklyForm.setShareEmployeeId(shareEmps);
        // Serializes the whole form, so any other fields the loaded form carried are posted back
        // along with the values set above.
        String jsonStr = GsonUtils.toJsonString(weeklyForm);
        uploadWeeklyForm(jsonStr, type);
    }

    /**
     * Posts the JSON body. type is used only to pick the activity result after a successful save.
     */
    private void uploadWeeklyForm(String jsonStr, final int type) {
        LogUtils.logError("uploadString:" + jsonStr);
        loadingDialog = ProgressDialog.show(this, "", "上传数据中...");
        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl("attendance/myworkreport/save"))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(jsonStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("onResponse：" + response);
                        CommonResult result = GsonUtils.fromJsonString(response, CommonResult.class);
                        // Only code "0" counts as success. Any other code keeps the activity open
                        // with an error toast, so the user can try again.
                        if (result.getCode().equals("0")) {
                            showToastAndDismiss("上传数据成功");
                            Intent intent = new Intent();
                            if (type == 0) {
                                // A formal submission (type == 0) returns 10, which WeeklyActivity
                                // uses to clear the pending flag. A draft returns RESULT_OK, which
                                // leaves the week pending.
                                setResult(10, intent);
                            } else {
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        } else {
                            showToastAndDismiss("上传数据失败，返回数据异常");
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("123");
                        LogUtils.logError("onError：" + e.getMessage());
                        showToastAndDismiss("上传数据失败，网络故障");
                    }
                });
    }

    private void showToastAndDismiss(String msg) {
        // loadingDialog holds whichever dialog was shown last, because loading and uploading
        // both reuse this field.
        loadingDialog.dismiss();
        ToastUtils.showSimpleToast(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        // 200 is the code the picker returns on success. The incoming list replaces the selection
        // entirely rather than being merged into it.
        if (resultCode == 200) {
            Bundle bundle = data.getExtras();
            ArrayList<Employee> employees = bundle.getParcelableArrayList("data");
            selectedEmployees.removeAll(selectedEmployees);
            selectedEmployees.addAll(employees);
            shareMemberText.setText(getShareMemberNames());
        }
    }

    /**
     * Joins user names with "、" between them and nothing after the last one. Names A, B and C give
     * "A、B、C"; an empty selection gives "".
     */
    public String getShareMemberNames() {
        String emps = "";
        if (selectedEmployees.size() == 0) {
            emps = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < selectedEmployees.size(); j++) {
                Employee employee = selectedEmployees.get(j);
                sb.append(employee.getUserName());
                if (j != selectedEmployees.size() - 1) {
                    sb.append("、");
                }
            }
            emps = sb.toString();
        }
        return emps;
    }

    /**
     * Per-row click handler built in convert. It holds the row position and list type (1 for this
     * week, 2 for next week) as they were at bind time.
     */
    private class ItemActionListener implements View.OnClickListener {
        int position;
        int listType;

        public ItemActionListener(int position, int listType) {
            this.position = position;
            this.listType = listType;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_status:
                    // Only the two statuses valid for that list are offered, and the same array is
                    // passed on so that the dialog's index maps back to it.
                    String[] status = null;
                    if (listType == 1) {
                        status = new String[]{"正在进行", "已完成"};
                    } else if (listType == 2) {
                        status = new String[]{"即将开始", "正在进行"};
                    }
                    showStatusDialog(listType, position, status);
                    break;
                case R.id.tv_delete:
                    if (listType == 1) {
                        // The last remaining item can't be deleted, so neither list drops below
                        // one row. Removing an item shifts later items up, and notify rebinds
                        // their positions and tags.
                        if (thisWeekItems.size() != 1) {
                            thisWeekItems.remove(position);
                            thisWeekAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showSimpleToast(AddWeeklyActivity.this, "至少需要一条记录");
                        }
                    } else if (listType == 2) {
                        if (nextWeekItems.size() != 1) {
                            nextWeekItems.remove(position);
                            nextWeekAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showSimpleToast(AddWeeklyActivity.this, "至少需要一条记录");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows a plain list dialog of the given statuses. A tap writes the chosen status to the item
     * at position and refreshes that list, so convert redraws its icon. Cancelling it changes
     * nothing.
     */
    private void showStatusDialog(final int listType, final int position, final String[] status) {
        // 工作状态变更对话框
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(null)
                .setItems(status, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listType == 1) {
                            // which is the index into the same status array that was shown in the
                            // dialog.
                            thisWeekItems.get(position).setWorkStatus(status[which]);
                            thisWeekAdapter.notifyDataSetChanged();
                        } else if (listType == 2) {
                            nextWeekItems.get(position).setWorkStatus(status[which]);
                            nextWeekAdapter.notifyDataSetChanged();
                        }
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 内容监听
     */
    class ContentWatcher implements TextWatcher {
        /**
         * The holder is kept instead of a fixed position, so each change reads the position from
         * the EditText's current tag and follows the row when it is reused.
         */
        private CommonViewHolder holder;
        private int listType;

        public ContentWatcher(CommonViewHolder holder, int listType) {
            this.holder = holder;
            this.listType = listType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Copies the full current text into the item on every change, which keeps the item
            // lists matching what is typed. submitWeeklyForm and the validation in onClick read
            // content only from those lists.
            if (s != null) {
                EditText editText = holder.findView(R.id.edt_content);
                int position = (int) editText.getTag();
                if (listType == 1) {
                    thisWeekItems.get(position).setContent(s.toString());
                } else {
                    nextWeekItems.get(position).setContent(s.toString());
                }
            }
        }
    }
}
