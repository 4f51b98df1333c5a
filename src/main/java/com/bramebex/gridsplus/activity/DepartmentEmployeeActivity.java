/*
 * Department member list. initData binds the toolbar and an adapter over employeeData, then
 * requests the members of the department whose id and name arrived as extras. The response handler
 * rebuilds employeeData as one string map per member and notifies the adapter. Tapping a row looks
 * up that row's accountId in the employee list held by MainActivity.instance and opens
 * ContactsDetailActivity with the matching Employee.
 */
package com.bramebex.gridsplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门员工
 */
public class DepartmentEmployeeActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * One map per row, with the keys accountId, headImgUrl, userName and position; convert and the
     * click handler read these exact keys.
     */
    private List<Map<String, String>> employeeData;
    private BaseViewHolderAdapter<Map<String, String>> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_department_employee;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.list_department_employee);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Linear scan over every employee. Each entry whose accountId equals the tapped
                // row's starts its own detail screen, and if nothing matches, nothing happens.
                for (int i = 0; i < MainActivity.instance.getEmployees().size(); i++) {
                    String accountId = employeeData.get(position).get("accountId");
                    if (accountId.equals(MainActivity.instance.getEmployees().get(i).getAccountId())) {
                        Employee employee = MainActivity.instance.getEmployees().get(i);
                        Intent intent = new Intent(DepartmentEmployeeActivity.this, ContactsDetailActivity.class);
                        intent.putExtra("employee", employee);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // initToolbar runs here rather than in initView, but still before any toolbar field is
        // used below.
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        employeeData = new ArrayList<>();
        adapter = new BaseViewHolderAdapter<Map<String, String>>(this, employeeData, R.layout.listview_department_employee_item) {
            @Override
            public void convert(CommonViewHolder holder, Map<String, String> data, int position) {
                Glide.with(DepartmentEmployeeActivity.this)
                        .load(ApiUrl.PORTAL_URL + data.get("headImgUrl"))
                        .into((ImageView) holder.findView(R.id.civ_image));
                // Android's JSONObject.getString turns a JSON null into the text null, so that
                // literal is treated as a missing name.
                if (data.get("userName").equals("null") || data.get("userName") == null) {
                    holder.setText2(R.id.tv_name, "暂无姓名");
                } else {
                    holder.setText2(R.id.tv_name, data.get("userName"));
                }

                // The same rule applies to position: a JSON-null value shows a placeholder
                // instead.
                if (data.get("position").equals("null") || data.get("position") == null) {
                    holder.setText2(R.id.tv_detail, "暂无职位");
                } else {
                    holder.setText2(R.id.tv_detail, data.get("position"));
                }
            }
        };
        listView.setAdapter(adapter);

        // Both extras come from the tapped row in DepartmentActivity: text becomes the toolbar
        // title and id selects the department.
        String id = getIntent().getStringExtra("id");
        String text = getIntent().getStringExtra("text");
        toolbarTitle.setText(text);
        try {
            loadEmployees(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
        }
    }


    /**
     * 获取ID对应的员工
     */
    private void loadEmployees(String id) throws JSONException {
        // The department id is appended as a path segment; for example, id 12 requests
        // core/organ/queryOrganOfemployee/12.
        OkHttpUtils.get().url(ApiUrl.buildUrl("core/organ/queryOrganOfemployee/" + id)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String jsonString) {
                        handleResponse(jsonString);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                    }

                    public void handleResponse(String jsonString) {
                        LogUtils.logError(jsonString);
                        try {
                            JSONObject object = new JSONObject(jsonString);
                            if (object.getString("code").equals("0")) {
                                JSONArray jsonArray = object.getJSONArray("result");
                                // Clearing first makes each successful response replace the rows
                                // instead of appending to them.
                                employeeData.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each result item must hold an employee object and an
                                    // employeeOrgan object, and position comes from the latter. A
                                    // missing key throws JSONException, which is caught below, and
                                    // the adapter is then not notified.
                                    JSONObject employee = jsonArray.getJSONObject(i).getJSONObject("employee");
                                    JSONObject employeeOrgan = jsonArray.getJSONObject(i).getJSONObject("employeeOrgan");
                                    String accountId = employee.getString("accountId");
                                    String headImgUrl = employee.getString("headImgUrl");
                                    String userName = employee.getString("userName");
                                    String position = employeeOrgan.getString("position");
                                    Map<String, String> map = new HashMap<>();
                                    map.put("accountId", accountId);
                                    map.put("headImgUrl", headImgUrl);
                                    map.put("userName", userName);
                                    map.put("position", position);
                                    employeeData.add(map);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

}
