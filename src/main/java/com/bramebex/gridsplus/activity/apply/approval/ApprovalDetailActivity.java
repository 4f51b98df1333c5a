/*
 * Shows one workflow application as a read-only form and, when opened with a task id, lets the
 * user approve it, reject it or transfer it to another person. The loading dialog opened in
 * initView is closed by the callbacks of the instance request that initData sends. showForm picks
 * a template by form id, inflates it into contentLayout and fills it from the nested
 * application_context JSON. The approve/reject footer is added only when taskId is not -1, and its
 * buttons go through onClick to submitApproval. Transfer starts AddMemberActivity, and
 * onActivityResult passes the chosen Employee to transferTask. A successful approval or transfer
 * posts a SequenceEvent carrying taskId on EventBus and closes the screen.
 */
package com.bramebex.gridsplus.activity.apply.approval;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.AddMemberActivity;
import com.bramebex.gridsplus.bean.Bill;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.FormVo;
import com.bramebex.gridsplus.biz.CommonResult;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.SequenceEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批详情
 */
public class ApprovalDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvOrder;
    private TextView tvOrderName;
    private TextView tvCreateTime;
    private TextView tvStatus;
    private LinearLayout contentLayout;
    /**
     * -1 means view-only mode. It changes only when the intent carries a "taskId" extra, and it
     * decides whether the footer and the transfer action appear.
     */
    private int taskId = -1;
    /**
     * Parsed from the "id" extra and used both in the instance fetch URL and in the approve
     * request body.
     */
    private int instanceId;
    /**
     * The label and value views below are rebound by whichever template view is inflated last.
     * Template 3 binds only the first pair and the detail pair, so the others stay null for that
     * form.
     */
    private TextView tvName1;
    private TextView tvName2;
    private EditText edtValue1;
    private EditText edtValue2;
    private TextView tvName3;
    private EditText edtValue3;
    private TextView tvName4;
    private EditText edtValue4;
    private TextView tvDetailName;
    /**
     * Opinion box from the footer. It exists only when taskId is not -1, and the submit and cancel
     * buttons read it.
     */
    private EditText etDetail;
    private EditText edtDetailValue;
    private Button btnSubmit;
    private Button btnCancel;
    private ListView lvExpense;
    private TextView tvTotalMoney;
    /**
     * Created in addExpenseView over the shared bills list, so it is only non-null for expense
     * forms.
     */
    private BaseViewHolderAdapter<Bill> expenseAdapter;
    private ProgressDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_approval_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        // Opened before the request is sent. Every callback path below dismisses it, including the
        // JSON failure path.
        loadingDialog = ProgressDialog.show(this,"","加载中...");
        tvOrder = (TextView) findViewById(R.id.tv_order);
        tvOrderName = (TextView) findViewById(R.id.tv_order_name);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvStatus = (TextView) findViewById(R.id.tv_status);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarTitle.setText("申请详情");
    }

    @Override
    protected void initData() {
        // The "id" extra has to be a numeric string, because Integer.valueOf parses it directly.
        instanceId = Integer.valueOf(getIntent().getStringExtra("id"));
        String taskIdExtra = getIntent().getStringExtra("taskId");
        // A task id switches the screen into handling mode: the title changes and the transfer
        // action appears on the toolbar's right text.
        if (taskIdExtra != null) {
            taskId = Integer.valueOf(taskIdExtra);
            toolbarRightText.setVisibility(View.VISIBLE);
            toolbarRightText.setText("转办");
            toolbarRightText.setOnClickListener(this);
            toolbarTitle.setText("处理申请");
        }

        // The reply is expected as {"result":{"instanceVO":{...}}}, and only the instanceVO object
        // is passed on to showForm, as a string.
        OkHttpUtils.get().url(ApiUrl.buildUrl("workflow/application/list/instance/" + instanceId)).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:");
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("onResponse:" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("result").getJSONObject("instanceVO");
                    showForm(jsonObject.toString());
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Indexed by the stored leave type minus one, so type 1 maps to the first entry and type 6 to
     * the last.
     */
    String[] leaveTypes = new String[]{"事假", "病假", "年假", "婚假", "丧假", "产假"};
    /**
     * The parsed instance. showForm sets it and then reads its header fields.
     */
    FormVo form;

    /**
     * The form id chooses one template. Each case binds its labels and then parses
     * getApplication_context() as a second JSON document, because the form data arrives as a JSON
     * string inside the instance. A parse error leaves the affected fields empty but still fills
     * the header. An unknown id adds no template at all.
     */
    private void showForm(String formStr) {
        form = GsonUtils.fromJsonString(formStr, FormVo.class);
        // The form id is held as a string, so it is converted to an int before the switch.
        switch (Integer.valueOf(form.getFormId())) {
            // Overtime form: three single-line values plus a reason, laid out with template 1.
            case 40:
                addTemplate1View();
                tvName1.setText("加班开始时间:");
                tvName2.setText("加班结束时间:");
                tvName3.setText("加班时长(H):");
                tvDetailName.setText("加班事由:");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(form.getApplication_context());
                    edtValue1.setText(obj.getString("startTime"));
                    edtValue2.setText(obj.getString("endTime"));
                    edtValue3.setText(obj.getString("overTimeHours"));
                    edtDetailValue.setText(obj.getString("reason"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Leave form: the only case that needs four value rows, so it uses template 2.
            case 41:
                addTemplate2View();
                tvName1.setText("请假类型:");
                tvName2.setText("请假开始时间:");
                tvName3.setText("请假结束时间:");
                tvName4.setText("请假时长(H):");
                tvDetailName.setText("请假说明:");
                try {
                    JSONObject formData = new JSONObject(form.getApplication_context());
                    // The leave type is stored as a numeric string. For example, "3" becomes index
                    // 2, which is the third label in leaveTypes.
                    int leaveType = Integer.valueOf(formData.getString("leaveType"));
                    edtValue1.setText(leaveTypes[leaveType - 1]);
                    edtValue2.setText(formData.getString("startTime"));
                    edtValue3.setText(formData.getString("endTime"));
                    edtValue4.setText(formData.getString("hours"));
                    edtDetailValue.setText(formData.getString("reason"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Make-up punch form, which reuses template 1 with different labels and keys.
            case 42:
                addTemplate1View();
                tvName1.setText("补签到日:");
                tvName2.setText("签到时间:");
                tvName3.setText("签退时间:");
                tvDetailName.setText("补签到说明:");
                try {
                    JSONObject formData = new JSONObject(form.getApplication_context());
                    edtValue1.setText(formData.getString("punchday"));
                    edtValue2.setText(formData.getString("checkInTime"));
                    edtValue3.setText(formData.getString("checkOutTime"));
                    edtDetailValue.setText(formData.getString("reason"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Outing form, also shown with template 1.
            case 43:
                addTemplate1View();
                tvName1.setText("外出地点:");
                tvName2.setText("外出开始时间:");
                tvName3.setText("外出结束时间:");
                tvDetailName.setText("外出原因:");
                try {
                    JSONObject formData = new JSONObject(form.getApplication_context());
                    edtValue1.setText(formData.getString("address"));
                    edtValue2.setText(formData.getString("startTime"));
                    edtValue3.setText(formData.getString("endTime"));
                    edtDetailValue.setText(formData.getString("reason"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Expense form. addExpenseView must run first because it creates tvTotalMoney and
            // expenseAdapter, which the lines below use.
            case 44:
                addExpenseView();
                JSONObject expenseForm = null;
                try {
                    expenseForm = new JSONObject(form.getApplication_context());
                    String total = expenseForm.getString("statTotal");
                    tvTotalMoney.setText("报销金额合计：" + total);
                    JSONArray array = expenseForm.getJSONArray("datas");
                    // Each element of "datas" is turned back into a string and parsed into a Bill.
                    // It is then appended to bills, which the adapter shows once
                    // notifyDataSetChanged runs.
                    for (int i = 0; i < array.length(); i++) {
                        Bill bill = GsonUtils.fromJsonString(array.get(i).toString(), Bill.class);
                        bills.add(bill);
                    }
                    expenseAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // General application form: a title and content only, laid out with template 3.
            case 45:
                addTemplate3View();
                tvName1.setText("申请标题:");
                tvDetailName.setText("申请内容:");
                try {
                    JSONObject formData = new JSONObject(form.getApplication_context());
                    edtValue1.setText(formData.getString("title"));
                    edtDetailValue.setText(formData.getString("reason"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }

        // Added after the template so the footer sits below the form content inside contentLayout.
        if (taskId != -1) {
            addFooterView();
        }

        // The header fields are filled for every form id, including ids that match no case.
        tvOrder.setText(form.getProcess_sn());
        tvOrderName.setText(form.getName());
        tvCreateTime.setText(form.getCreate_time_str());
        tvStatus.setText(form.getStatusLabel());
    }

    /**
     * Adds the opinion box and the approve and reject buttons. Both buttons are handled by
     * onClick.
     */
    private void addFooterView() {
        View view = getLayoutInflater().inflate(R.layout.workflow_footer, null);

        etDetail = (EditText) view.findViewById(R.id.edt_detail);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        contentLayout.addView(view);
    }

    /**
     * Template 1 has three value rows plus a detail row. Every field is disabled so the
     * application cannot be edited here.
     */
    private void addTemplate1View() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_1, null);

        tvName1 = (TextView) view.findViewById(R.id.tv_name1);
        tvName2 = (TextView) view.findViewById(R.id.tv_name2);
        tvName3 = (TextView) view.findViewById(R.id.tv_name3);
        tvDetailName = (TextView) view.findViewById(R.id.tv_detail_name);
        edtValue1 = (EditText) view.findViewById(R.id.edt_value1);
        edtValue2 = (EditText) view.findViewById(R.id.edt_value2);
        edtValue3 = (EditText) view.findViewById(R.id.edt_value3);
        edtDetailValue = (EditText) view.findViewById(R.id.edt_detail_value);

        edtValue1.setEnabled(false);
        edtValue2.setEnabled(false);
        edtValue3.setEnabled(false);
        edtDetailValue.setEnabled(false);

        contentLayout.addView(view);
    }

    /**
     * Same as template 1 with a fourth value row, used only by the leave form.
     */
    private void addTemplate2View() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_2, null);

        tvName1 = (TextView) view.findViewById(R.id.tv_name1);
        tvName2 = (TextView) view.findViewById(R.id.tv_name2);
        tvName3 = (TextView) view.findViewById(R.id.tv_name3);
        tvName4 = (TextView) view.findViewById(R.id.tv_name4);
        tvDetailName = (TextView) view.findViewById(R.id.tv_detail_name);
        edtValue1 = (EditText) view.findViewById(R.id.edt_value1);
        edtValue2 = (EditText) view.findViewById(R.id.edt_value2);
        edtValue3 = (EditText) view.findViewById(R.id.edt_value3);
        edtValue4 = (EditText) view.findViewById(R.id.edt_value4);
        edtDetailValue = (EditText) view.findViewById(R.id.edt_detail_value);

        edtValue1.setEnabled(false);
        edtValue2.setEnabled(false);
        edtValue3.setEnabled(false);
        edtValue4.setEnabled(false);
        edtDetailValue.setEnabled(false);

        contentLayout.addView(view);
    }

    /**
     * The list is bound to the shared bills list, so Bills appended later appear after
     * notifyDataSetChanged. Unlike the other templates, this view is added with MATCH_PARENT in
     * both dimensions.
     */
    private void addExpenseView() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_4, null);
        tvTotalMoney = (TextView) view.findViewById(R.id.tv_total_money);
        lvExpense = (ListView) view.findViewById(R.id.lv_expense);
        expenseAdapter = new BaseViewHolderAdapter<Bill>(this, bills, R.layout.listview_expense_item) {
            @Override
            public void convert(CommonViewHolder holder, Bill item, int position) {
                // Each row's fields are disabled so expense lines are display-only.
                holder.findView(R.id.edt_reason).setEnabled(false);
                holder.findView(R.id.edt_bill).setEnabled(false);
                holder.findView(R.id.edt_date).setEnabled(false);
                holder.findView(R.id.edt_money).setEnabled(false);

                holder.setText2(R.id.edt_reason, item.getReason());
                holder.setText2(R.id.edt_bill, item.getNumber());
                holder.setText2(R.id.edt_date, item.getCreatedate());
                holder.setText2(R.id.edt_money, item.getMoney());
            }
        };
        lvExpense.setAdapter(expenseAdapter);

        contentLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The smallest template: one value row plus a detail row, both disabled.
     */
    private void addTemplate3View() {
        View view = getLayoutInflater().inflate(R.layout.workflow_template_3, null);

        tvName1 = (TextView) view.findViewById(R.id.tv_name1);
        tvDetailName = (TextView) view.findViewById(R.id.tv_detail_name);
        edtValue1 = (EditText) view.findViewById(R.id.edt_value1);
        edtDetailValue = (EditText) view.findViewById(R.id.edt_detail_value);

        edtValue1.setEnabled(false);
        edtDetailValue.setEnabled(false);

        contentLayout.addView(view);
    }

    /**
     * Backing list for expenseAdapter. Only the expense case adds to it.
     */
    private List<Bill> bills = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                // Request code 100. onActivityResult checks only resultCode, not this code.
                Intent intent = new Intent(this, AddMemberActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_submit:
                // The opinion is trimmed, so an empty or whitespace-only entry is rejected with a
                // toast and nothing is sent.
                String approveReason = etDetail.getText().toString().trim();
                if (!approveReason.equals("")) {
                    // Result 1 means approve. The reject button below sends 2 with the same
                    // opinion check.
                    submitApproval(1, approveReason);
                } else {
                    Toast.makeText(this, "处理意见输入不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_cancel:
                String rejectReason = etDetail.getText().toString().trim();
                if (!rejectReason.equals("")) {
                    submitApproval(2, rejectReason);
                } else {
                    Toast.makeText(this, "处理意见输入不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    /**
     * 提交审批结果
     *
     * @param approveResult 审批结果  1:同意  2:驳回
     */
    private void submitApproval(final int approveResult, String approveReason) {
        // Sends the decision as JSON. The body looks like
        // {"approveReason":"ok","approveResult":1,"taskId":7,"instanceId":12}, though the key
        // order may vary because a HashMap is used.
        showProgressDialog("上传数据中...");

        Map<String, Object> param = new HashMap<>();
        param.put("approveReason", approveReason);
        param.put("approveResult", approveResult);
        param.put("taskId", taskId);
        param.put("instanceId", instanceId);

        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl("workflow/todo/approve"))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(GsonUtils.toJsonString(param))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                        dismissProgressDialog();
                        // A transport error produces the failure toast that matches the chosen
                        // action.
                        showApproveResult(approveResult, false);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        LogUtils.logError("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // The code is compared as the string "0". Success notifies listeners
                            // and closes the screen. Any other code shows the failure toast. If
                            // the JSON cannot be parsed, only a stack trace is printed, because
                            // the dialog was already dismissed.
                            if (code.equals("0")) {
                                EventBus.getDefault().post(new SequenceEvent(taskId));
                                showApproveResult(approveResult, true);
                                finish();
                            } else {
                                showApproveResult(approveResult, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * approveType picks the message pair: 1 for approve, 2 for reject. Any other value shows
     * nothing.
     */
    private void showApproveResult(int approveType, boolean approveResult) {
        if (approveType == 1) {
            if (approveResult) {
                Toast.makeText(this, "审批申请成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "审批申请失败，网络故障", Toast.LENGTH_SHORT).show();
            }
        } else if (approveType == 2) {
            if (approveResult) {
                Toast.makeText(this, "驳回申请成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "驳回申请失败，网络故障", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        // Result code 1 from AddMemberActivity carries the chosen Employee as a Parcelable under
        // "object".
        if (resultCode == 1) {
            Employee employee = data.getExtras().getParcelable("object");
            // Compared against the account id held by MainActivity.instance, so a transfer to
            // oneself is refused before any request is made.
            if(employee.getAccountId().equals(MainActivity.instance.getMyAccountId())){
                Toast.makeText(ApprovalDetailActivity.this, "转办失败，不能转办给自己", Toast.LENGTH_SHORT).show();
            }else{
                // Opened here and dismissed inside transferTask's callbacks on both success and
                // failure.
                showProgressDialog("上传数据中...");
                transferTask(employee);
            }
        }
    }

    private void transferTask(Employee employee) {
        // The path carries the task, the account and the URL-encoded user name. For example, task
        // 7, account "a1" and name "Li Lei" give ".../7/a1/Li+Lei", because URLEncoder turns a
        // space into a plus sign.
        String url = ApiUrl.buildUrl("workflow/todo/transfer/") + taskId + "/" + employee.getAccountId() + "/" + URLEncoder.encode(employee.getUserName());
        LogUtils.logError("url:" + url);
        // The underlying OkHttp client is used directly to send a PUT with an empty JSON body.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "");
        Request request = new Request.Builder().url(url).put(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // Callbacks arrive on a worker thread; UI work goes to the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Toast.makeText(ApprovalDetailActivity.this, "申请转办失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the callback thread before switching to the UI thread. The
                // response body can be read only once.
                final String body = response.body().string();
                LogUtils.logError("response:" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonResult commonResult = null;
                        try {
                            commonResult = GsonUtils.fromJsonString(body, CommonResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Only code "0" is a success, and it closes the screen; an error page or an
                        // empty body is a failure. The progress dialog is dismissed in both branches.
                        if (commonResult != null && "0".equals(commonResult.getCode())) {
                            Toast.makeText(ApprovalDetailActivity.this, "转办成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new SequenceEvent(taskId));
                            finish();
                        } else {
                            Toast.makeText(ApprovalDetailActivity.this, "申请转办失败", Toast.LENGTH_SHORT).show();
                        }
                        dismissProgressDialog();
                    }
                });
            }
        });
    }
}
