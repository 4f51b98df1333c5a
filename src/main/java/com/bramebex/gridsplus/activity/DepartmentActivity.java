/*
 * Company screen. initView fills in the company name and head count, builds a department tree list
 * from the element lists MainActivity.instance already holds, and starts an asynchronous logo
 * request. initData then sets the toolbar title passed in the title extra. Tapping a tree row
 * opens DepartmentEmployeeActivity with the row's department id and name, read back from text
 * views inside the row.
 */
package com.bramebex.gridsplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.ElementTreeAdapter;
import com.bramebex.gridsplus.bean.Element;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司界面
 */
public class DepartmentActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView tvCompanyName;
    private TextView tvEmployees;
    private List<Element> elementList;
    private List<Element> topElements;
    private ElementTreeAdapter adapter;
    private CircleImageView civLogo;
    /**
     * Filled from the first result entry once the logo request succeeds; it stays null otherwise.
     */
    private String logoPath = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_department;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must come before the toolbarLeftImage calls below and the toolbarTitle use in initData,
        // because those fields are null until it runs.
        initToolbar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) findViewById(R.id.lv_list);
        tvCompanyName = findViewOf(R.id.tv_company_name);
        tvEmployees = findViewOf(R.id.tv_employees);
        civLogo = findViewOf(R.id.civ_image);
        tvCompanyName.setText(InitApplication.getInstance().getCompany().getTenantName());
        // The head count is the size of the shared employee list; for example, 25 employees give
        // 共25人.
        tvEmployees.setText("共" + MainActivity.instance.getEmployees().size() + "人");
        elementList = MainActivity.instance.getElements();
        topElements = MainActivity.instance.getTopElements();
        // topElements are the rows shown first and elementList is the full set the adapter expands
        // from; this activity passes MainActivity's lists as they are.
        adapter = new ElementTreeAdapter(topElements, elementList, inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The department id and name are taken from the row's contentId and contentText
                // views, so the adapter's item layout must fill both.
                TextView contentText = (TextView) view.findViewById(R.id.contentText);
                TextView contentId = (TextView) view.findViewById(R.id.contentId);
                Intent intent = new Intent(DepartmentActivity.this,DepartmentEmployeeActivity.class);
                intent.putExtra("id", contentId.getText());
                intent.putExtra("text", contentText.getText());
                startActivity(intent);
            }
        });

        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        loadCompanyLogo();
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        toolbarTitle.setText(title);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 获取公司LOGO
     */
    private void loadCompanyLogo() {
        OkHttpUtils.get().url(ApiUrl.buildUrl("qrcode/company/query")).build().execute(new StringCallback() {
            @Override
            public void onResponse(String jsonString) {
                handleResponse(jsonString);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("loadEmployeeData onError:" + e.getMessage());
            }

            public void handleResponse(String jsonString) {
                LogUtils.logError("loadEmployeeData jsonString:" + jsonString);
                try {
                    JSONObject object = new JSONObject(jsonString);
                    // Only code 0 counts as success; any other code leaves the logo as laid out.
                    // An empty result array makes getJSONObject(0) throw, and that exception is
                    // caught and printed.
                    if (object.getString("code").equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("result");
                        logoPath = jsonArray.getJSONObject(0).getString("logopath");
                        // For example, a logopath of abc gives PORTAL_URL + downLoad?id=abc.
                        Glide.with(DepartmentActivity.this)
                                .load(ApiUrl.PORTAL_URL + "downLoad?id=" + logoPath)
                                .into(civLogo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
