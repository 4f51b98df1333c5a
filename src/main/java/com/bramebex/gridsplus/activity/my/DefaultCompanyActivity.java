/*
 * Shows my companies in a single-choice list, checking the one whose tenant id equals the stored
 * "loginCompanyId" preference. A tap sends GET auth/defaultTenant/{id}. Only a response code of
 * "0" saves that id in the preference, shows a success toast and closes; a non-zero code shows the
 * server's message and the screen stays for another choice. Unlike the change-company screen, this
 * one does not switch the company the running app uses.
 */
package com.bramebex.gridsplus.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which of my companies the app opens in: the server answers it to the account's next
 * logins, and the "loginCompanyId" preference marks it here.
 */
public class DefaultCompanyActivity extends BaseActivity {

    /**
     * Row positions match indices of the companies list built in initData.
     */
    private ListView companyList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_company;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        companyList = (ListView) findViewById(R.id.lv_company);
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("设置默认公司");
        final List<Company> companies = MainActivity.instance.getCompanies();
        // Only a stored id that equals a tenant id checks a row; otherwise nothing is checked.
        String defaultId = (String) PrefsUtils.getValue(this, "loginCompanyId", "");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < companies.size(); i++) {
            names.add(companies.get(i).getTenantName());
        }
        companyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Every company whose id matches is checked, compared with String.equals.
        for (int i = 0; i < companies.size(); i++) {
            if (companies.get(i).getTenantId().equals(defaultId)) {
                companyList.setItemChecked(i, true);
            }
        }
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Final so the response callback can save the same id the request used.
                final String tenantId = companies.get(position).getTenantId();
                // The server keeps the default: the company its next logins of this account answer.
                OkHttpUtils.get()
                        .url(ApiUrl.buildUrl("auth/defaultTenant/" + tenantId))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Toast.makeText(DefaultCompanyActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if ("0".equals(jsonObject.getString("code"))) {
                                        // The preference is written only after the server
                                        // confirms, so the local mark follows the server's
                                        // default.
                                        PrefsUtils.saveValue(DefaultCompanyActivity.this, "loginCompanyId", tenantId);
                                        Toast.makeText(DefaultCompanyActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        // A missing "message" makes getString throw, which ends in
                                        // the parse-error toast.
                                        Toast.makeText(DefaultCompanyActivity.this, "设置失败：" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(DefaultCompanyActivity.this, "解析数据错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}
