/*
 * Lists my companies by name in a single-choice list and checks the company the app is using now.
 * initData takes the list from MainActivity.instance and uses its indices as row positions. A tap
 * on the current company just closes the screen. Another choice sends GET auth/tenant/{id}, and
 * only a response code of "0" calls MainActivity.switchCompany and closes; any other result shows
 * a toast and leaves the choice unchanged.
 */
package com.bramebex.gridsplus.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换公司: lists my companies (MainActivity.getCompanies) with the current one checked. Choosing
 * another one makes it the session's company on the server, then MainActivity.switchCompany
 * reloads its data.
 */
public class ChangeCompanyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Row positions in listView are indices into companies, which is filled once in initData.
     */
    private ListView listView;
    private List<Company> companies;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_company;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarTitle.setText("更换公司");
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // This is MainActivity's own list, so row i always corresponds to companies.get(i).
        companies = MainActivity.instance.getCompanies();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            names.add(companies.get(i).getTenantName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // indexOf relies on Company.equals to find the current company's row.
        listView.setItemChecked(companies.indexOf(InitApplication.getInstance().getCompany()), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_left_image) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Company company = companies.get(position);
        // Uses the same equals as the checked row, so choosing the current company sends no
        // request.
        if (company.equals(InitApplication.getInstance().getCompany())) {
            finish();
            return;
        }
        // The session's company changes on the server first, so local state changes only after the
        // server accepts.
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("auth/tenant/" + company.getTenantId()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(ChangeCompanyActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The code is compared as the string "0".
                            if ("0".equals(jsonObject.getString("code"))) {
                                MainActivity.instance.switchCompany(company);
                                finish();
                            } else {
                                // If the response has no "message", getString throws, and the
                                // parse-error toast below is shown instead.
                                Toast.makeText(ChangeCompanyActivity.this, "更换公司失败：" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ChangeCompanyActivity.this, "解析数据错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
