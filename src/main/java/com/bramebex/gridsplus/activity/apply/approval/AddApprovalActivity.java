/*
 * Lets the user fill in and send one workflow application of six form kinds, either as a new
 * application or as an edit of an existing instance. initData reads the process and an optional
 * instance id from the intent. setupFormTemplate then inflates one template into llContent, binds
 * the shared label and value fields to it and sets formType. In edit mode a GET loads the instance
 * and fillForm writes its values into those same fields. The buttons call buildApplicationData,
 * which validates by formType and packs the values through buildFormData into a JSON string;
 * submitApplication or modifyApplication posts it, and cancelApplication withdraws an instance.
 * Expense rows live in expenseItems, kept current by text watchers and pickers; on result code "0"
 * each request posts an EmptyEvent and closes the screen.
 */
package com.bramebex.gridsplus.activity.apply.approval;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.Bill;
import com.bramebex.gridsplus.bean.FormVo;
import com.bramebex.gridsplus.bean.workflow.ApprovalProcess;
import com.bramebex.gridsplus.bean.workflow.WorkflowData;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.biz.CommonResult;
import com.bramebex.gridsplus.receiver.EmptyEvent;
import com.bramebex.gridsplus.utils.DateTimeDialog;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener only for the toolbar views and the two buttons; the template fields get
 * the inner listener classes below.
 */
public class AddApprovalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Position plus one is the leaveType code sent to the server: the label at index 2 goes out as
     * "3", and a stored "3" reads back as index 2.
     */
    String[] leaveTypes = new String[]{"事假", "病假", "年假", "婚假","丧假","产假"};
    /**
     * Read from the intent extra "data". Its form id picks the template, and its name and id go
     * into a new application.
     */
    private ApprovalProcess process;
    /**
     * Reassigned by whichever template is inflated, so only the fields that template binds are
     * non-null. The expense template binds tvAdd and tvTotalMoney and no numbered label.
     */
    private TextView tvOrderName, tvUsername, tvLabel1, tvLabel2, tvLabel3, tvTotalMoney, tvLabel4, tvDetailLabel, tvAdd;
    /**
     * buildApplicationData null-checks each of these, so a field the current template lacks yields
     * a null value rather than an exception.
     */
    private EditText edtValue1, edtValue2, edtValue3, edtValue4, edtDetailValue;
    private Button btnSave, btnSaveSubmit;
    private LinearLayout llContent;
    /**
     * Shared by the edit-mode load and every request started through showProgressDialog. Each new
     * dialog replaces the reference, and dismissal closes whichever was stored last.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set to 1 through 6 for form ids 40 through 45 in that order. It stays 0 for any other id,
     * and buildApplicationData then matches no case and returns null.
     */
    private int formType;
    /**
     * One map per expense row, keyed list_item_money, list_item_reason, list_item_date and
     * list_item_bill. It is the adapter's backing list, so every change needs notifyDataSetChanged
     * before it shows.
     */
    private List<Map<String, String>> expenseItems;
    private BaseViewHolderAdapter<Map<String, String>> expenseAdapter;
    private ListView lvExpense;
    /**
     * True only when a non-empty instance id was passed. It routes both buttons to the modify
     * endpoints and turns on the cancel action.
     */
    private boolean editMode;
    private String instanceId;
    /**
     * Zero-based index into leaveTypes. Its default of 0 matches the first label that
     * addLeaveTemplate presets.
     */
    int leaveTypeIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_approval;
    }

    /**
     * Finds only the fixed views; the form fields come from the template that initData inflates
     * later. The back image closes the screen through onClick.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        tvOrderName = (TextView) findViewById(R.id.tv_order_name);
        tvUsername = (TextView) findViewById(R.id.tv_username);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSaveSubmit = (Button) findViewById(R.id.btn_save_submit);
        llContent = (LinearLayout) findViewById(R.id.ll_content);

        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSaveSubmit.setOnClickListener(this);

        toolbarTitle.setText("我的申请");
    }

    @Override
    protected void initData() {
        // process must be present: its name is read right away, and its form id drives
        // setupFormTemplate.
        process = (ApprovalProcess) getIntent().getSerializableExtra("data");
        // A non-empty id means an existing instance is edited; null or an empty string means a new
        // application.
        instanceId = getIntent().getStringExtra("id");
        tvOrderName.setText(process.getName());
        tvUsername.setText(MainActivity.instance.getMyUserName());
        // Must run before the request below so that fillForm finds the template fields already
        // bound.
        setupFormTemplate();
        if (!TextUtils.isEmpty(instanceId)) {
            editMode = true;
            // The right toolbar text becomes the cancel action handled by cancelApplication, and
            // it gets its listener only here in edit mode.
            toolbarRightText.setVisibility(View.VISIBLE);
            toolbarRightText.setOnClickListener(this);
            toolbarRightText.setText("取消");
            btnSave.setText("修改");
            btnSaveSubmit.setText("修改并提交");
            // Dismissed once fillForm completes or fails, or on a request error.
            loadingDialog = ProgressDialog.show(this, "", "加载中...");
            // The reply is unwrapped as result.instanceVO and passed whole to fillForm. The fields
            // are filled only when this asynchronous reply arrives.
            OkHttpUtils
                    .get()
                    .url(ApiUrl.buildUrl("workflow/application/list/instance/" + instanceId))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // Only the dialog is closed; the form keeps its template defaults.
                            LogUtils.logError("onError:");
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtils.logError("onResponse:" + response);
                            // Any parse or fill error, including a missing key, lands in the catch
                            // below. Fields written before the error keep their values, and the
                            // dialog is closed in both paths.
                            try {
                                JSONObject jsonObject = new org.json.JSONObject(response);
                                jsonObject = jsonObject.getJSONObject("result");
                                jsonObject = jsonObject.getJSONObject("instanceVO");
                                fillForm(jsonObject.toString());
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    // Form ids: 40 overtime, 41 leave, 42 punch, 43 outing, 44 expense, 45 title/content
    private void setupFormTemplate() {
        // Integer.valueOf throws NumberFormatException for a non-numeric form id. Each template
        // method must run before the setText calls in its case, since it assigns the label fields
        // they use.
        switch (Integer.valueOf(process.getFormId())) {
            case 40:
                addOvertimeTemplate();
                tvLabel1.setText("加班开始时间:");
                tvLabel2.setText("加班结束时间:");
                tvLabel3.setText("加班时长(H):");
                tvDetailLabel.setText("加班事由:");
                formType = 1;
                break;
            case 41:
                addLeaveTemplate();
                tvLabel1.setText("请假类型:");
                tvLabel2.setText("请假开始时间:");
                tvLabel3.setText("请假结束时间:");
                tvLabel4.setText("请假时长(H):");
                tvDetailLabel.setText("请假说明:");
                formType = 2;
                break;
            case 42:
                addPunchTemplate();
                tvLabel1.setText("补签到日:");
                tvLabel2.setText("签到时间:");
                tvLabel3.setText("签退时间:");
                tvDetailLabel.setText("补签到说明:");
                formType = 3;
                break;
            case 43:
                addOutingTemplate();
                tvLabel1.setText("外出地点:");
                tvLabel2.setText("外出开始时间:");
                tvLabel3.setText("外出结束时间:");
                tvDetailLabel.setText("外出原因:");
                formType = 4;
                break;
            case 44:
                // No labels are set for the expense form, because its template binds none of the
                // numbered label fields.
                addExpenseTemplate();
                formType = 5;
                break;
            case 45:
                addTitleTemplate();
                tvLabel1.setText("申请标题:");
                tvDetailLabel.setText("申请内容:");
                formType = 6;
                break;
        }
    }

    /**
     * Parses the instance into FormVo, then parses its application_context string as the object
     * that buildFormData built. Each case reads exactly the keys buildFormData writes for that
     * form, so a saved form round-trips. The switch uses the instance's own form id, not the
     * process's. getString throws JSONException on a missing key, and that exception reaches the
     * catch in initData.
     */
    private void fillForm(String jsonString) throws JSONException {
        FormVo formVo = GsonUtils.fromJsonString(jsonString, FormVo.class);
        int formId = Integer.valueOf(formVo.getFormId());
        JSONObject jsonObject = new JSONObject(formVo.getApplication_context());
        LogUtils.logError(formVo.getApplication_context());
        switch (formId) {
            case 40:
                edtValue1.setText(jsonObject.getString("startTime"));
                edtValue2.setText(jsonObject.getString("endTime"));
                edtValue3.setText(jsonObject.getString("overTimeHours"));
                edtDetailValue.setText(jsonObject.getString("reason"));
                break;
            case 41:
                // A stored "2" selects leaveTypes[1] and sets leaveTypeIndex to 1, so saving again
                // sends "2" back unchanged.
                int leaveType = Integer.valueOf(jsonObject.getString("leaveType"));
                edtValue1.setText(leaveTypes[leaveType - 1]);
                leaveTypeIndex = leaveType - 1;
                edtValue2.setText(jsonObject.getString("startTime"));
                edtValue3.setText(jsonObject.getString("endTime"));
                edtValue4.setText(jsonObject.getString("hours"));
                edtDetailValue.setText(jsonObject.getString("reason"));
                break;
            case 42:
                edtValue1.setText(jsonObject.getString("punchday"));
                edtValue2.setText(jsonObject.getString("checkInTime"));
                edtValue3.setText(jsonObject.getString("checkOutTime"));
                edtDetailValue.setText(jsonObject.getString("reason"));
                break;
            case 43:
                edtValue1.setText(jsonObject.getString("address"));
                edtValue2.setText(jsonObject.getString("startTime"));
                edtValue3.setText(jsonObject.getString("endTime"));
                edtDetailValue.setText(jsonObject.getString("reason"));
                break;
            case 44:
                // The stored total is shown as it was saved rather than summed here.
                String statTotal = jsonObject.getString("statTotal");
                tvTotalMoney.setText("报销金额合计：" + statTotal);
                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                // Drops the blank starting row that addExpenseTemplate added, so only the stored
                // rows remain.
                expenseItems.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is read back as a Bill, the same type buildFormData
                    // serialises, and copied into a row map under the adapter's keys.
                    Bill bill = GsonUtils.fromJsonString(jsonArray.get(i).toString(), Bill.class);
                    Map<String, String> map = new HashMap<>();
                    map.put("list_item_money", bill.getMoney());
                    map.put("list_item_reason", bill.getReason());
                    map.put("list_item_date", bill.getCreatedate());
                    map.put("list_item_bill", bill.getNumber());
                    expenseItems.add(map);
                }
                expenseAdapter.notifyDataSetChanged();
                break;
            case 45:
                edtValue1.setText(jsonObject.getString("title"));
                edtDetailValue.setText(jsonObject.getString("reason"));
                break;
        }
    }

    /**
     * Start and end are made non-focusable so a tap opens the picker instead of the keyboard. The
     * hours field stays typed by hand with a numeric input type.
     */
    private void addOvertimeTemplate() {
        View view = inflateCommonTemplate();
        edtValue1.setFocusable(false);
        edtValue2.setFocusable(false);
        edtValue3.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        SimplePickerClickListener listener = new SimplePickerClickListener();
        edtValue1.setOnClickListener(listener);
        edtValue2.setOnClickListener(listener);
        llContent.addView(view);
    }

    /**
     * Inflates the three-value layout shared by the overtime, punch and outing forms and rebinds
     * the common fields to it. tvLabel4 and edtValue4 are left untouched. The caller must add the
     * returned view to llContent.
     */
    private View inflateCommonTemplate() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_1, null);
        tvLabel1 = (TextView) view.findViewById(R.id.tv_name1);
        tvLabel2 = (TextView) view.findViewById(R.id.tv_name2);
        tvLabel3 = (TextView) view.findViewById(R.id.tv_name3);
        tvDetailLabel = (TextView) view.findViewById(R.id.tv_detail_name);
        edtValue1 = (EditText) view.findViewById(R.id.edt_value1);
        edtValue2 = (EditText) view.findViewById(R.id.edt_value2);
        edtValue3 = (EditText) view.findViewById(R.id.edt_value3);
        edtDetailValue = (EditText) view.findViewById(R.id.edt_detail_value);
        return view;
    }

    /**
     * Uses its own layout with a fourth value field for hours. The type field opens a list dialog,
     * and the two time fields open the date-time dialog.
     */
    private void addLeaveTemplate() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_2, null);
        tvLabel1 = (TextView) view.findViewById(R.id.tv_name1);
        tvLabel2 = (TextView) view.findViewById(R.id.tv_name2);
        tvLabel3 = (TextView) view.findViewById(R.id.tv_name3);
        tvLabel4 = (TextView) view.findViewById(R.id.tv_name4);
        tvDetailLabel = (TextView) view.findViewById(R.id.tv_detail_name);
        edtValue1 = (EditText) view.findViewById(R.id.edt_value1);
        edtValue2 = (EditText) view.findViewById(R.id.edt_value2);
        edtValue3 = (EditText) view.findViewById(R.id.edt_value3);
        edtValue4 = (EditText) view.findViewById(R.id.edt_value4);
        edtValue4.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edtDetailValue = (EditText) view.findViewById(R.id.edt_detail_value);
        LeaveTypeClickListener listener = new LeaveTypeClickListener();
        edtValue1.setFocusable(false);
        edtValue2.setFocusable(false);
        edtValue3.setFocusable(false);
        edtValue1.setOnClickListener(listener);
        edtValue2.setOnClickListener(listener);
        edtValue3.setOnClickListener(listener);
        // The preset label matches the default leaveTypeIndex of 0, so an untouched form sends
        // type "1".
        edtValue1.setText(leaveTypes[0]);
        llContent.addView(view);
    }

    /**
     * Field 1 takes a date from showDatePicker, and fields 2 and 3 take times from showTimePicker.
     * All three are closed to the keyboard.
     */
    private void addPunchTemplate() {
        View view = inflateCommonTemplate();
        edtValue1.setFocusable(false);
        edtValue2.setFocusable(false);
        edtValue3.setFocusable(false);
        DateTimeClickListener listener = new DateTimeClickListener();
        edtValue1.setOnClickListener(listener);
        edtValue2.setOnClickListener(listener);
        edtValue3.setOnClickListener(listener);
        llContent.addView(view);
    }

    /**
     * Field 1, the place, stays typed by hand; only start and end use the picker.
     */
    private void addOutingTemplate() {
        View view = inflateCommonTemplate();
        edtValue2.setFocusable(false);
        edtValue3.setFocusable(false);
        RangePickerClickListener listener = new RangePickerClickListener();
        edtValue2.setOnClickListener(listener);
        edtValue3.setOnClickListener(listener);
        llContent.addView(view);
    }

    /**
     * Binds only the first value field and the detail field. The other value fields stay null, and
     * buildApplicationData reads them as null.
     */
    private void addTitleTemplate() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_3, null);
        tvLabel1 = (TextView) view.findViewById(R.id.tv_name1);
        tvDetailLabel = (TextView) view.findViewById(R.id.tv_detail_name);
        edtValue1 = (EditText) view.findViewById(R.id.edt_value1);
        edtDetailValue = (EditText) view.findViewById(R.id.edt_detail_value);
        llContent.addView(view);
    }

    /**
     * The list must exist and hold one blank row before the adapter is built, since the adapter is
     * given this same list object.
     */
    private void addExpenseTemplate() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_4, null);
        tvAdd = (TextView) view.findViewById(R.id.tv_add);
        tvAdd.setVisibility(View.VISIBLE);

        expenseItems = new ArrayList<>();
        addExpenseItem();
        // Appends a blank row and refreshes the list. The total does not change, because the new
        // row's money is empty.
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpenseItem();
                LogUtils.logError("size:" + expenseItems.size());
                expenseAdapter.notifyDataSetChanged();
            }
        });

        tvTotalMoney = (TextView) view.findViewById(R.id.tv_total_money);
        lvExpense = (ListView) view.findViewById(R.id.lv_expense);
        // convert runs each time a row view is bound to a position, whether the view is new or
        // reused.
        expenseAdapter = new BaseViewHolderAdapter<Map<String, String>>(this, expenseItems, R.layout.listview_expense_item1) {
            @Override
            public void convert(CommonViewHolder holder, Map<String, String> item, int position) {
                EditText edtMoney = holder.findView(R.id.edt_money);
                EditText edtDate = holder.findView(R.id.edt_date);
                EditText edtReason = holder.findView(R.id.edt_reason);
                EditText edtBill = holder.findView(R.id.edt_bill);
                edtDate.setFocusable(false);
                // Tags are set before the setText calls below. Those calls fire the watchers
                // already on the view, which find their row by tag, so they write the value this
                // row already holds into this row and not into a row the view showed before.
                edtMoney.setTag(position);
                edtReason.setTag(position);
                edtBill.setTag(position);
                // A new watcher is added at each bind. Each watcher looks up its row through the
                // tag at change time, not through a captured position.
                edtMoney.addTextChangedListener(new ExpenseTextWatcher(holder, edtMoney.getId()));
                edtReason.addTextChangedListener(new ExpenseTextWatcher(holder, edtReason.getId()));
                edtBill.addTextChangedListener(new ExpenseTextWatcher(holder, edtBill.getId()));
                String money = expenseItems.get(position).get("list_item_money");
                // Every field is set explicitly, empty included, so a reused row view does not
                // keep text from its previous row.
                if (!TextUtils.isEmpty(money))
                    edtMoney.setText(money);
                else
                    edtMoney.setText("");
                String date = expenseItems.get(position).get("list_item_date");
                if (!TextUtils.isEmpty(date))
                    edtDate.setText(date);
                else
                    edtDate.setText("");
                String reason = expenseItems.get(position).get("list_item_reason");
                if (!TextUtils.isEmpty(reason))
                    edtReason.setText(reason);
                else
                    edtReason.setText("");
                String bill = expenseItems.get(position).get("list_item_bill");
                if (!TextUtils.isEmpty(bill))
                    edtBill.setText(bill);
                else
                    edtBill.setText("");
                // A fresh listener captures this bind's position. The date field has no watcher,
                // so its value reaches the map only through showExpenseDatePicker.
                ExpenseItemClickListener listener = new ExpenseItemClickListener(position);
                edtDate.setOnClickListener(listener);
                holder.findView(R.id.tv_delete).setOnClickListener(listener);
            }
        };
        lvExpense.setAdapter(expenseAdapter);
        // Added at full width and height, unlike the other templates, which use addView's
        // defaults.
        llContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Seeds all four keys with "" so that updateTotalMoney and the expense checks read an empty
     * string, not null, from a new row. The caller must refresh the adapter.
     */
    private void addExpenseItem() {
        Map<String, String> moneyItem = new HashMap<>();
        moneyItem.put("list_item_money", "");
        moneyItem.put("list_item_reason", "");
        moneyItem.put("list_item_date", "");
        moneyItem.put("list_item_bill", "");
        expenseItems.add(moneyItem);
    }

    /**
     * Sums the money of each row, skipping empty strings, and writes the result with one decimal
     * place. Rows "12.5", "" and "3" give 15.5, shown as "15.5", and no amounts give "0.0". A
     * value that Float.valueOf cannot parse, such as "1.2.3", throws. The exception is caught, and
     * the label keeps its previous text.
     */
    private void updateTotalMoney() {
        try {
            // The pattern keeps at least one integer digit and exactly one fraction digit: 7 shows
            // as "7.0", and 0.25 shows as "0.2" under the default half-even rounding.
            DecimalFormat df = new DecimalFormat("##0.0");
            float totalMoney = 0;
            for (int i = 0; i < expenseItems.size(); i++) {
                if (expenseItems.get(i).get("list_item_money").equals("")) {
                } else {
                    totalMoney += Float.valueOf(expenseItems.get(i).get("list_item_money"));
                }
            }
            tvTotalMoney.setText("报销金额合计：" + df.format(totalMoney));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a holo-light picker set to today and writes the picked day into the given field
     * through formatDate.
     */
    private void showDatePicker(final EditText editText) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                editText.setText(formatDate(year, month, dayOfMonth));
            }
        }, year, month, day).show();
    }

    /**
     * Writes into the row map rather than the view, then refreshes the list so the rebind shows
     * the date. position is the one captured when the row was bound.
     */
    private void showExpenseDatePicker(final int position) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                expenseItems.get(position).put("list_item_date", formatDate(year, month, dayOfMonth));
                expenseAdapter.notifyDataSetChanged();
            }
        }, year, month, day).show();
    }

    /**
     * Opens in 24-hour mode at the current time. The field gets hour and minute, each passed
     * through StringUtils.padZero, joined by a colon.
     */
    private void showTimePicker(final EditText editText) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        new TimePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                editText.setText(StringUtils.padZero(hourOfDay) + ":" + StringUtils.padZero(minute));
            }
        }, hour, minute, true).show();
    }

    /**
     * Lists all leave type labels. A tap stores its index for buildApplicationData and shows its
     * label in the first field; cancelling or touching outside changes nothing.
     */
    private void showLeaveTypeDialog() {
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle(null).
                setItems(leaveTypes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        leaveTypeIndex = which;
                        edtValue1.setText(leaveTypes[which]);
                    }
                }).
                create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both buttons build the same data. isSubmit only chooses between the plain save and the
        // save-and-submit endpoint, while editMode chooses modify over a new application.
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.btn_save:
                String data = buildApplicationData();
                // null means a check failed and a toast was already shown, so nothing is sent.
                if (data != null) {
                    if (editMode) {
                        modifyApplication(data, false);
                    } else {
                        submitApplication(data, false);
                    }
                }
                break;
            case R.id.btn_save_submit:
                String submitData = buildApplicationData();
                if (submitData != null) {
                    if (editMode) {
                        modifyApplication(submitData, true);
                    } else {
                        submitApplication(submitData, true);
                    }
                }
                break;
            // Reachable only in edit mode, the one case where this view gets a listener.
            case R.id.toolbar_right_text:
                cancelApplication();
                break;
        }
    }

    /**
     * Reads the bound fields, checks them in order for the current formType and returns null with
     * a toast at the first failing check. Otherwise it returns the Gson JSON of buildFormData's
     * map. Unbound fields read as null, and "".equals(null) is false, so an emptiness check on a
     * null value passes.
     */
    private String buildApplicationData() {
        String data = null;
        String value1 = null, value2 = null, value3 = null, value4 = null, value5 = null;
        if (edtValue1 != null) value1 = edtValue1.getText().toString();
        if (edtValue2 != null) value2 = edtValue2.getText().toString();
        if (edtValue3 != null) value3 = edtValue3.getText().toString();
        if (edtValue4 != null) value4 = edtValue4.getText().toString();
        if (edtDetailValue != null) value5 = edtDetailValue.getText().toString();
        Map<String, Object> formData = null;
        switch (formType) {
            case 1://加班
                if ("".equals(value1)) {
                    Toast.makeText(this, "加班开始时间不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value2)) {
                    Toast.makeText(this, "加班结束时间不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                // Compares the two strings character by character: an end equal to the start
                // passes, and one ordered before the start is rejected.
                if (value2.compareTo(value1) < 0) {
                    Toast.makeText(this, "加班结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                    return data;
                }
                // Only whole hours without a leading zero pass: "8" and "12" match, while "0",
                // "08", "1.5" and "" do not.
                String positiveInteger = "^[1-9]\\d*$";
                if (!value3.matches(positiveInteger)) {
                    Toast.makeText(this, "加班时长输入格式不对", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value5)) {
                    Toast.makeText(this, "加班事由输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                formData = buildFormData(value1, value2, value3, value5);
                break;
            case 2://请假
                if ("".equals(value2)) {
                    Toast.makeText(this, "请假开始时间不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value3)) {
                    Toast.makeText(this, "请假结束时间不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if (value3.compareTo(value2) < 0) {
                    Toast.makeText(this, "请假结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if (!value4.matches("^[1-9]\\d*$")) {
                    Toast.makeText(this, "请假时长输入格式不对", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value5)) {
                    Toast.makeText(this, "请假说明输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                // Sends leaveTypeIndex plus one as a string, so index 0 goes out as "1". The type
                // label in the first field is not sent.
                formData = buildFormData(leaveTypeIndex + 1 + "", value2, value3, value4, value5);
                break;
            case 3://补签到
                if ("".equals(value1)) {
                    Toast.makeText(this, "补签到日不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value2)) {
                    Toast.makeText(this, "补签到时间不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value3)) {
                    Toast.makeText(this, "补签退时间输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value5)) {
                    Toast.makeText(this, "补签到说明输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                // Only emptiness is checked for the punch form; its values go out in date,
                // check-in, check-out, detail order.
                formData = buildFormData(value1, value2, value3, value5);
                break;
            case 4://外出
                if ("".equals(value1)) {
                    Toast.makeText(this, "外出地点时间不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value2)) {
                    Toast.makeText(this, "外出开始时间不能选择为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value3)) {
                    Toast.makeText(this, "外出结束时间输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if (value3.compareTo(value2) < 0) {
                    Toast.makeText(this, "外出结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value5)) {
                    Toast.makeText(this, "外出原因输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                formData = buildFormData(value1, value2, value3, value5);
                break;
            case 5:
                // Each row must have reason, bill, money and date, checked in that order. The
                // first row with a gap stops the loop with a toast.
                for (int i = 0; i < expenseItems.size(); i++) {
                    String reason = expenseItems.get(i).get("list_item_reason");
                    if (TextUtils.isEmpty(reason)) {
                        Toast.makeText(this, "报销原因输入不能为空", Toast.LENGTH_SHORT).show();
                        return data;
                    }
                    if (TextUtils.isEmpty(expenseItems.get(i).get("list_item_bill"))) {
                        Toast.makeText(this, "报销单据输入不能为空", Toast.LENGTH_SHORT).show();
                        return data;
                    }
                    if (TextUtils.isEmpty(expenseItems.get(i).get("list_item_money"))) {
                        Toast.makeText(this, "报销金额输入不能为空", Toast.LENGTH_SHORT).show();
                        return data;
                    }
                    if (TextUtils.isEmpty(expenseItems.get(i).get("list_item_date"))) {
                        Toast.makeText(this, "单据日期选择不能为空", Toast.LENGTH_SHORT).show();
                        return data;
                    }
                }
                // Only the number is sent (the label minus its prefix); fillForm and the detail
                // screen show statTotal after the same prefix.
                formData = buildFormData(tvTotalMoney.getText().toString().replace("报销金额合计：", ""));
                break;
            case 6:
                if ("".equals(value1)) {
                    Toast.makeText(this, "申请标题输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                if ("".equals(value5)) {
                    Toast.makeText(this, "申请原因输入不能为空", Toast.LENGTH_SHORT).show();
                    return data;
                }
                // Title and detail only; value2 through value4 are not used for this form.
                formData = buildFormData(value1, value5);
                break;
        }
        // formData stays null only when formType matched no case, and the method then returns null
        // without any toast.
        if (formData != null)
            data = GsonUtils.toJsonString(formData);
        return data;
    }

    /**
     * Maps the positional args to the keys of the current formType, so callers must pass values in
     * the order each case reads them; fillForm reads back the same keys. For the expense form,
     * args[0] is the total and the rows come from expenseItems. An unmatched formType yields an
     * empty map.
     */
    private Map<String, Object> buildFormData(String... args) {
        Map<String, Object> formData = new HashMap<>();
        switch (formType) {
            case 1://加班
                formData.put("startTime", args[0]);
                formData.put("endTime", args[1]);
                formData.put("overTimeHours", args[2]);
                formData.put("reason", args[3]);
                break;
            case 2://请假
                formData.put("leaveType", args[0]);
                formData.put("startTime", args[1]);
                formData.put("endTime", args[2]);
                formData.put("hours", args[3]);
                formData.put("reason", args[4]);
                break;
            case 3://补签到
                formData.put("punchday", args[0]);
                formData.put("checkInTime", args[1]);
                formData.put("checkOutTime", args[2]);
                formData.put("reason", args[3]);
                break;
            case 4://外出
                formData.put("address", args[0]);
                formData.put("startTime", args[1]);
                formData.put("endTime", args[2]);
                formData.put("reason", args[3]);
                break;
            case 5:
                formData.put("statTotal", args[0]);//报销金额
                // Each row becomes a Bill, and the list is serialised under "datas" as part of the
                // same map.
                List<Bill> bills = new ArrayList<>();
                for (int i = 0; i < expenseItems.size(); i++) {
                    Bill bill = new Bill();
                    bill.setReason(expenseItems.get(i).get("list_item_reason"));
                    bill.setNumber(expenseItems.get(i).get("list_item_bill"));
                    bill.setMoney(expenseItems.get(i).get("list_item_money"));
                    bill.setCreatedate(expenseItems.get(i).get("list_item_date"));
                    bills.add(bill);
                }
                formData.put("datas", bills);//单据
                break;
            case 6://标题内容
                formData.put("title", args[0]);
                formData.put("reason", args[1]);
                break;
        }
        return formData;
    }

    /**
     * Posts the instance id as JSON. On result code "0" it shows a toast, posts an EmptyEvent on
     * the default EventBus for any subscribers and closes. Any other code leaves the screen open.
     * A transport error shows a toast, which also closes the dialog through showToast.
     */
    private void cancelApplication() {
        Map<String, String> data = new HashMap<>();
        data.put("instanceId", instanceId);
        showProgressDialog("取消申请数据中...");
        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl("workflow/application/cancle"))
                .content(GsonUtils.toJsonString(data))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e.getMessage());
                        showToast("取消申请失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("response:" + response);
                        CommonResult commonResult = GsonUtils.fromJsonString(response, CommonResult.class);
                        if (commonResult.getCode().equals("0")) {
                            showToast("取消申请成功");
                            EventBus.getDefault().post(new EmptyEvent());
                            finish();
                        }
                    }
                });
    }

    /**
     * applicationData is already a JSON string, so Gson nests it as a string value inside the
     * outer JSON, next to instanceId and the file list. isSubmit picks modifyAndsubmit over modify
     * and chooses which message is shown.
     */
    private void modifyApplication(String applicationData, final boolean isSubmit) {
        showProgressDialog("提交修改数据中...");
        Map<String, Object> uploadData = new HashMap<>();
        uploadData.put("instanceId", instanceId);
        uploadData.put("applicationData", applicationData);
        // The file list is sent empty; this screen collects no files.
        uploadData.put("instanceFileVOList", new ArrayList<>());
        LogUtils.logError("uploadData:" + GsonUtils.toJsonString(uploadData));
        String preUrl = "workflow/application/modify";
        if (isSubmit) preUrl = "workflow/application/modifyAndsubmit";
        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl(preUrl))
                .content(GsonUtils.toJsonString(uploadData))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError");
                        e.printStackTrace();
                        if (isSubmit) {
                            showToast("保存并提交数据失败");
                        } else {
                            showToast("保存数据失败");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("response:" + response);
                        CommonResult commonResult = GsonUtils.fromJsonString(response, CommonResult.class);
                        // Only code "0" counts as success. The event and finish follow the toast
                        // in both save modes.
                        if (commonResult.getCode().equals("0")) {
                            if (isSubmit) {
                                showToast("保存并提交数据成功");
                            } else {
                                showToast("保存数据成功");
                            }
                            EventBus.getDefault().post(new EmptyEvent());
                            finish();
                        }
                    }
                });
    }

    /**
     * Builds a WorkflowData from the current user name, their organ name, the process name and id
     * and the current time, with the form JSON as applicationData. isSubmit picks saveAndsubmit
     * over save.
     */
    private void submitApplication(String applicationData, final boolean isSubmit) {
        showProgressDialog("提交申请数据中...");
        // Minute precision, formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        WorkflowData uploadData = new WorkflowData();
        // MainActivity.instance must be set, since both the user name and the current employee are
        // read from it.
        uploadData.setUserName(MainActivity.instance.getMyUserName());
        uploadData.setOrganName(MainActivity.instance.getCurrentEmployee().getOrganName());
        uploadData.setProcessName(process.getName());
        uploadData.setProcessId(process.getId());
        uploadData.setApplicationDate(sdf.format(new Date()));
        uploadData.setApplicationData(applicationData);
        LogUtils.logError("uploadData:" + GsonUtils.toJsonString(uploadData));
        String preUrl = "workflow/application/save";
        if (isSubmit) preUrl = "workflow/application/saveAndsubmit";
        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl(preUrl))
                .content(GsonUtils.toJsonString(uploadData))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e.getMessage());
                        showToast("提交申请失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("response:" + response);
                        CommonResult commonResult = GsonUtils.fromJsonString(response, CommonResult.class);
                        if (commonResult.getCode().equals("0")) {
                            showToast("提交申请成功");
                            EventBus.getDefault().post(new EmptyEvent());
                            finish();
                        }
                    }
                });
    }

    /**
     * Serves the overtime form: each of the first two fields passes its current text and itself to
     * showPickerFor.
     */
    class SimplePickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edt_value1) {
                showPickerFor(edtValue1.getText().toString(), edtValue1);
            } else if (v.getId() == R.id.edt_value2) {
                showPickerFor(edtValue2.getText().toString(), edtValue2);
            }
        }
    }

    /**
     * Serves the outing form, where only the start and end fields open the picker.
     */
    class RangePickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edt_value2) {
                showPickerFor(edtValue2.getText().toString(), edtValue2);
            } else if (v.getId() == R.id.edt_value3) {
                showPickerFor(edtValue3.getText().toString(), edtValue3);
            }
        }
    }

    /**
     * Serves the punch form: a date dialog for the day and time dialogs for the two times.
     */
    class DateTimeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edt_value1) {
                showDatePicker(edtValue1);
            } else if (v.getId() == R.id.edt_value2) {
                showTimePicker(edtValue2);
            } else if (v.getId() == R.id.edt_value3) {
                showTimePicker(edtValue3);
            }
        }
    }

    /**
     * Serves the leave form: the type field opens the list dialog, and the time fields open the
     * date-time dialog.
     */
    class LeaveTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edt_value1) {
                showLeaveTypeDialog();
            } else if (v.getId() == R.id.edt_value2) {
                showPickerFor(edtValue2.getText().toString(), edtValue2);
            } else if (v.getId() == R.id.edt_value3) {
                showPickerFor(edtValue3.getText().toString(), edtValue3);
            }
        }
    }

    /**
     * Bound to one row's date field and delete button with the position captured at bind time.
     * convert creates a new one at each bind, so the position follows the row after deletions.
     */
    class ExpenseItemClickListener implements View.OnClickListener {
        private int position;

        public ExpenseItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_delete) {
                // At least one row is kept, and with one row left the delete is refused with a
                // toast. Removing shifts later rows down: deleting position 1 of three moves the
                // old position 2 to 1. The total is then recomputed, and the list is refreshed so
                // tags and listeners rebind to the new positions.
                if (expenseItems.size() != 1) {
                    expenseItems.remove(position);
                    updateTotalMoney();
                    expenseAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AddApprovalActivity.this, "至少需要保留一条报销记录", Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.edt_date) {
                showExpenseDatePicker(position);
            }
        }
    }

    /**
     * The row position is read from the EditText tag when the text changes, not when the watcher
     * is created. A recycled row view therefore writes into the row it is currently bound to.
     * Erased text is written too, so an emptied field no longer holds its old value.
     */
    class ExpenseTextWatcher implements TextWatcher {
        /**
         * Which field this watcher serves; it picks the map key that a change is written to.
         */
        private int viewId;
        /**
         * The row holder whose view tags give the row position at change time.
         */
        private CommonViewHolder holder;

        public ExpenseTextWatcher(CommonViewHolder holder, int viewId) {
            this.holder = holder;
            this.viewId = viewId;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Money changes also recompute the total, while bill and reason changes only update the
         * map.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                if (viewId == R.id.edt_money) {
                    // The tag holds the Integer set in convert, unboxed here to index the row.
                    int position = (int) (holder.findView(R.id.edt_money).getTag());
                    expenseItems.get(position).put("list_item_money", s.toString());
                    updateTotalMoney();
                } else if (viewId == R.id.edt_bill) {
                    int position = (int) (holder.findView(R.id.edt_bill).getTag());
                    expenseItems.get(position).put("list_item_bill", s.toString());
                } else if (viewId == R.id.edt_reason) {
                    int position = (int) (holder.findView(R.id.edt_reason).getTag());
                    expenseItems.get(position).put("list_item_reason", s.toString());
                }
            }
        }
    }

    /**
     * Cancelable, so the back key can dismiss it. The reference replaces any dialog stored before.
     */
    @Override
    public void showProgressDialog(String message) {
        loadingDialog = ProgressDialog.show(this, null, message);
        loadingDialog.setCancelable(true);
    }

    /**
     * Closes only the dialog most recently stored in loadingDialog.
     */
    @Override
    public void dismissProgressDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Request callbacks report through this, so a result message also closes the progress dialog.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    /**
     * Hands the field's current text and the field itself to DateTimeDialog, which is given the
     * field to write into.
     */
    private void showPickerFor(String timeStr, EditText editText) {
        new DateTimeDialog(this, timeStr).showDialog(editText);
    }

    /**
     * DatePicker months are zero-based, so the month is shifted by one: a picked first month
     * arrives as 0 and is written from padZero(1). The parts are joined year-month-day with
     * hyphens.
     */
    @NonNull
    private String formatDate(int year, int month, int dayOfMonth) {
        return year + "-" + StringUtils.padZero(month + 1) + "-" + StringUtils.padZero(dayOfMonth);
    }

}
