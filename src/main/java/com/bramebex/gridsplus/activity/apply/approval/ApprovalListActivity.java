/*
 * Lists the workflow process templates a user can start and opens AddApprovalActivity for the one
 * tapped. initData builds an adapter over the processes list and then calls loadProcessList.
 * parseProcessList appends each element of the response's "result" array and refreshes the
 * adapter. updateLoadState hides the loading layout and shows the list on both success and
 * failure, adding a toast only on failure.
 */
package com.bramebex.gridsplus.activity.apply.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.bean.workflow.ApprovalProcess;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择申请表
 */
public class ApprovalListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ListView listView;
    private BaseViewHolderAdapter<ApprovalProcess> adapter;
    /**
     * Shared by the adapter and the item click listener, so the position of a tapped row indexes
     * straight into it.
     */
    private List<ApprovalProcess> processes;
    /**
     * Visible until the first load attempt ends, whatever its outcome.
     */
    private View loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_approval_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;

        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_add_approval_list);
        loadingLayout = findViewById(R.id.ll_load_layout);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("选择申请表");

        processes = new ArrayList<>();
        // The adapter has to exist before loadProcessList runs, because parsing calls
        // notifyDataSetChanged on it.
        adapter = new BaseViewHolderAdapter<ApprovalProcess>(context, processes, R.layout.listview_approval_list_item) {
            @Override
            public void convert(CommonViewHolder holder, ApprovalProcess item, int position) {
                holder.setText2(R.id.tv_process_name, item.getName());
                holder.setText2(R.id.tv_process_description, item.getDescription());
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ApprovalListActivity.this, AddApprovalActivity.class);
                // The item is passed as the "data" extra, so this cast needs ApprovalProcess to be
                // Serializable.
                intent.putExtra("data", (Serializable) processes.get(position));
                startActivity(intent);
            }
        });

        loadProcessList();
    }

    /**
     * 加载申请表列表数据
     */
    private void loadProcessList() {
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("workflow/process/list/"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e.getMessage());
                        updateLoadState(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("jsonString:" + response);
                        parseProcessList(response);
                    }
                });
    }

    /**
     * 解析数据
     */
    private void parseProcessList(String jsonStr) {
        // The reply is expected as {"result":[...]}. A missing array causes a JSONException and
        // the failure state. An empty array counts as success with an empty list.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = jsonArray.getJSONObject(i);
                ApprovalProcess approvalProcess = GsonUtils.fromJsonString(job.toString(), ApprovalProcess.class);
                processes.add(approvalProcess);
            }
            updateLoadState(true);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            updateLoadState(false);
        }
    }

    /**
     * The list is shown even after a failure, so a failed load shows an empty list next to the
     * toast.
     */
    private void updateLoadState(boolean loadResult) {
        if (!loadResult) {
            Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            default:
                break;
        }
    }


}
