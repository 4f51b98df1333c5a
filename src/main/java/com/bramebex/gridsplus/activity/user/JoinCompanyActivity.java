/*
 * Lets a new user join a listed company or create one, then submits the registration form passed
 * in through launch. initData shows the search text, searches once, and fills the adapter; the
 * editor's send or Enter key searches again. Tapping a row asks for confirmation and submits the
 * form as type "2" with that company's tenant id. The next button submits it as type "1" with the
 * typed company name. joiningExisting is set just before each submit and decides which success
 * text is shown. The success dialog closes the screens held by ActivityStack and opens login.
 */
package com.bramebex.gridsplus.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.ActivityStack;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.user.adapter.CompanyListAdapter;
import com.bramebex.gridsplus.activity.user.model.Company2;
import com.bramebex.gridsplus.activity.user.model.RegisterForm;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.view.DividerItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinCompanyActivity extends BaseActivity {
    @Bind(R.id.edt_search)
    EditText edtSearch;
    @Bind(R.id.ll_search)
    LinearLayout llSearch;
    @Bind(R.id.tv_cancel)
    TextView tvCancel;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.btn_next)
    Button btnNext;

    CompanyListAdapter adapter;

    /**
     * True when the last submit joins a listed company, false when it creates one. Only
     * showRegisterResult reads it.
     */
    private boolean joiningExisting;

    /**
     * The keys "data" and "searchText" must match getRegisterData and getSearchText. The form
     * travels as a Serializable extra.
     */
    public static void launch(Context context, String searchText, RegisterForm data) {
        Intent intent = new Intent(context, JoinCompanyActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("searchText", searchText);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reg_join_company;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Binding must happen first: until then edtSearch is null and the listener below could not
        // be attached.
        ButterKnife.bind(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter sends both a down and an up event, and only the down one
                // searches, so one press searches once. Empty text returns false and nothing is
                // sent.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // IME actions arrive without a key event
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        String searchText = edtSearch.getText().toString();
                        if (!TextUtils.isEmpty(searchText)) {
                            showProgressDialog("查询中...");
                            searchCompanies(searchText);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // This dialog and the one in the editor listener are closed only by showCompanies or
        // showSearchError (also for a reply that is not the expected JSON).
        showProgressDialog("查询中...");
        // The adapter starts empty, and each search result replaces its whole list through
        // setNewData.
        adapter = new CompanyListAdapter(R.layout.list_company_item, new ArrayList<Company2>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current list, which confirmJoin reads again
                // when the user confirms.
                confirmJoin(position);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The cursor is put after the passed text so the user can keep typing. The same text is
        // then searched once on opening.
        String searchText = getSearchText();
        edtSearch.setText(searchText);
        edtSearch.setSelection(searchText.length());
        searchCompanies(searchText);
    }

    private void searchCompanies(String searchText) {
        // The key is percent-encoded, so "A B" is sent as "key=A%20B".
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("register/tenantlist") + "?key=" + Uri.encode(searchText))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                        showSearchError("请求异常");
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A reply without "code" or "result" throws JSONException and ends in
                            // the parse-error toast. The text of "result" is handed to Gson as a
                            // list of Company2.
                            String code = object.getString("code");
                            String result = object.getString("result");
                            if (code.equals("0")) {
                                Type type = new TypeToken<List<Company2>>() {
                                }.getType();
                                List<Company2> companies = GsonUtils.fromJsonString(result, type);
                                showCompanies(companies);
                            } else {
                                // A non-"0" code shows the server's "message" text. If that field
                                // is missing, this also falls into the parse-error branch.
                                showSearchError(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showSearchError("解析数据错误");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    private RegisterForm getRegisterData() {
        return (RegisterForm) getIntent().getSerializableExtra("data");
    }

    private String getSearchText() {
        return getIntent().getStringExtra("searchText");
    }

    public void showCompanies(List<Company2> companies) {
        for (int i = 0; i < companies.size(); i++) {
            LogUtils.logError(companies.get(i).toString());
        }
        // Results are shown before the dialog closes. An empty list simply clears the rows.
        adapter.setNewData(companies);
        dismissProgressDialog();
    }

    public void showSearchError(String msg) {
        dismissProgressDialog();
        showToast(msg);
    }

    /**
     * Closes the progress dialog opened by the submitting click, then picks the join or create
     * text from joiningExisting.
     */
    public void showRegisterResult() {
        dismissProgressDialog();
        if (joiningExisting) {
            showSuccessDialog("请求加入公司成功，等待公司管理员审核加入中。如需立即体验请联系公司管理员！");
        } else {
            showSuccessDialog("恭喜，公司创建成功，开始体验移动办公之旅！");
        }

    }

    public void showRegisterError(String msg) {
        dismissProgressDialog();
        showToast(msg);
    }

    @OnClick({R.id.tv_cancel, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.btn_next:
                // The next button creates a company named by whatever is in the search box. Empty
                // text only shows a toast, and no request is sent.
                String companyName = edtSearch.getText().toString();
                if (!TextUtils.isEmpty(companyName)) {
                    showProgressDialog("创建公司中...");
                    RegisterForm data = getRegisterData();
                    // Type "1" marks a new company. The tenant code is cleared so no earlier value
                    // goes with the form.
                    data.setRegisterType("1");
                    data.setCompanyName(companyName);
                    data.setTenantCode("");
                    // Set before the request so showRegisterResult, called from the reply, sees
                    // which kind of submit this was.
                    joiningExisting = false;
                    submitRegistration(data);
                } else {
                    showToast("请输入公司名称");
                }
                break;
        }
    }

    /**
     * Posts the whole form as a UTF-8 JSON body. Code "0" shows the success dialog, any other code
     * its message; onError shows a toast.
     */
    private void submitRegistration(RegisterForm data) {
        // The body is the Gson JSON of the whole form, including every field set by the caller
        // just before this call.
        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl("register"))
                .content(GsonUtils.toJsonString(data))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError("onError:");
                        showRegisterError("请求异常");
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "code" or "message" throws JSONException and shows the
                            // parse-error toast instead.
                            if (object.getString("code").equals("0")) {
                                showRegisterResult();
                            } else {
                                showRegisterError(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showRegisterError("解析数据错误");
                        }
                    }

                });
    }


    /**
     * Shows the chosen company's name. Cancel or tapping outside closes the dialog without sending
     * anything.
     */
    private void confirmJoin(final int position) {
        new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("提示")
                .setMessage("您确认加入\"" + adapter.getItem(position).getName() + "\"公司吗?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RegisterForm data = getRegisterData();
                        // The row is looked up again here, so the tenant id is taken from the
                        // adapter's list at the moment of confirming.
                        data.setTenantId(adapter.getItem(position).getTenantId());
                        data.setRegisterType("2");
                        joiningExisting = true;
                        showProgressDialog("加入公司中...");
                        submitRegistration(data);
                    }
                }).setNegativeButton("取消", null).setCancelable(true)
                .create().show();
    }

    /**
     * The dialog cannot be cancelled, so its one button is the only way out. Its title is empty.
     */
    private void showSuccessDialog(String msg) {
        new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("")
                .setMessage(msg)
                .setPositiveButton("进入格子+", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ActivityStack is asked to finish its activities first. The login screen
                        // is then started from this one.
                        ActivityStack.getInstance().finishAllActivities();
                        Intent intent = new Intent(JoinCompanyActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(null, null).setCancelable(false)
                .create().show();
    }


    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
