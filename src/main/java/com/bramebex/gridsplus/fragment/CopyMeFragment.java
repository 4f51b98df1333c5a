package com.bramebex.gridsplus.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.apply.approval.ApprovalDetailActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.bean.Todo;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyMeFragment extends BaseContentFragment {

    private TextView tipText;

    private int type;

    private View loadLayout;

    private List<Todo> approvals;

    private BaseViewHolderAdapter<Todo> adapter;

    private ListView listView;

    private PtrClassicFrameLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_copyme;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        listView = (ListView) view.findViewById(R.id.lv_approval_list);
        loadLayout = view.findViewById(R.id.ll_load_layout);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pcf_layout);
    }

    @Override
    protected void initData() {
        approvals = new ArrayList<>();
        // Each row shows the item's serial number, apply time, name, applicant and applicant
        // department.
        adapter = new BaseViewHolderAdapter<Todo>(getBaseActivity(), approvals, R.layout.listview_copyme_item) {
            @Override
            public void convert(CommonViewHolder holder, Todo item, int position) {
                holder.setText2(R.id.tv_code, item.getProcess_sn());
                holder.setText2(R.id.tv_date, item.getApplyTime());
                holder.setText2(R.id.tv_detail, item.getName());
                holder.setText2(R.id.tv_handle_name, item.getApplyName());
                holder.setText2(R.id.tv_handle_dept, item.getApplyDept());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseActivity(), ApprovalDetailActivity.class);
                // approvals.get(position) matches the tapped row because the adapter is built over
                // this same list.
                intent.putExtra("id", approvals.get(position).getId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        // 刷新控件设置
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // REFRESH mode allows pull-down only. Because the header stays visible while refreshing,
        // every refresh path must end with refreshComplete.
        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Only onRefreshBegin starts a refresh; onLoadMoreBegin is left empty.
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList();
            }
        });

        loadList();
    }

    private void refreshList() {
        // Uses the same endpoint as loadList but merges the response into the current list.
        OkHttpUtils.get().url(ApiUrl.buildUrl("workflow/todo/copy/list")).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e.getMessage());
                // A network failure shows the failure toast, reveals the list and collapses the
                // pull header.
                showLoadState(false);
                refreshLayout.refreshComplete();
            }

            public void parseResponse(String response) {
                LogUtils.logError("jsonString:" + response);
                try {
                    JSONArray arrays = new JSONObject(response).getJSONArray("result");
                    Todo todo;
                    int updateCount = 0;
                    for (int i = 0; i < arrays.length(); ++i) {
                        // Only the first returned element is checked against the last stored item.
                        // If they are equal, the refresh counts as unchanged: the toast is shown,
                        // nothing from this response is added and the method returns.
                        todo = GsonUtils.fromJsonString(arrays.get(i).toString(), Todo.class);
                        // 说明没有更新
                        if (i == 0 && !approvals.isEmpty() && approvals.get(approvals.size() - 1).equals(todo)) {
                            refreshLayout.refreshComplete();
                            Toast.makeText(getBaseActivity(), "没有数据更新", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Deduplication relies on Todo.equals. updateCount counts only
                        // added items.
                        if (!approvals.contains(todo)) {
                            approvals.add(todo);
                            updateCount++;
                        }
                    }
                    // When nothing new arrived, the count text and list stay as they were. For
                    // example, 3 stored items and a response of 4 with one new item set the count
                    // to 4 and re-sort.
                    if (updateCount != 0) {
                        tipText.setText("全部抄送(" + approvals.size() + ")");
                        updateList();
                        showLoadState(true);
                    }
                    // Collapses the header on the normal path; the early return and the error
                    // paths call refreshComplete themselves.
                    refreshLayout.refreshComplete();
                } catch (JSONException e) {
                    // A malformed response shows the failure toast but still reveals the list and
                    // collapses the header.
                    showLoadState(false);
                    refreshLayout.refreshComplete();
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadList() {
        // getArguments() is set only when the fragment is made through newInstance. Only the
        // argument_copy value chooses the copy list URL and sets type to 1.
        String argument = getArguments().getString("argument");
        String finalUrl = null;
        if ("argument_copy".equals(argument)) {
            finalUrl = ApiUrl.buildUrl("workflow/todo/copy/list");
            type = 1;
        }
        OkHttpUtils.get().url(finalUrl).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e.getMessage());
                showLoadState(false);
            }

            public void parseResponse(String response) {
                LogUtils.logError("jsonString:" + response);
                try {
                    JSONArray arrays = new JSONObject(response).getJSONArray("result");
                    // Unlike refreshList, every item is appended with no duplicate check. This
                    // load runs only from initData, on the freshly created empty list.
                    for (int i = 0; i < arrays.length(); ++i) {
                        Todo item = GsonUtils.fromJsonString(arrays.get(i).toString(), Todo.class);
                        approvals.add(item);
                    }
                    tipText.setText("全部抄送(" + approvals.size() + ")");
                    updateList();
                    showLoadState(true);
                } catch (JSONException e) {
                    showLoadState(false);
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateList() {
        if (approvals.size() != 0) {
            Collections.sort(approvals);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Whatever the result, the loading layout is hidden and the list is shown; false also adds the
     * failure toast.
     */
    private void showLoadState(boolean state) {
        if (!state) {
            Toast.makeText(getBaseActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * Builds an untitled item dialog with a delete entry and a cancel entry, which closes on back
     * or an outside touch. The chosen index is logged.
     */
    private void showDeleteDialog(final int position) {
        String[] lists = {"删除抄送", "取消"};
        Dialog dialog = new AlertDialog.Builder(getBaseActivity())
                .setTitle(null)
                .setItems(lists, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.logError("" + which);
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Factory that stores the argument in the fragment's arguments bundle, where loadList reads
     * it.
     */
    public static CopyMeFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString("argument", argument);
        CopyMeFragment fragment = new CopyMeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
