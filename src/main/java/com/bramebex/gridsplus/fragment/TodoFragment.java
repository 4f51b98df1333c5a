package com.bramebex.gridsplus.fragment;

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
import com.bramebex.gridsplus.bean.Todo;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.SequenceEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办
 */
public class TodoFragment extends BaseContentFragment {

    private TextView tipView;

    private ListView listView;

    private View loadLayout;

    private PtrClassicFrameLayout refreshLayout;

    private List<Todo> todos;
    private BaseViewHolderAdapter<Todo> adapter;

    /**
     * Set to 1 by loadTodos for the "argument_todo" argument, otherwise left at -1.
     */
    private int listType = -1;
    /**
     * Holds the tapped object rather than its index, so a later refresh or sort does not change
     * which item is removed.
     */
    private Todo clickedTodo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_copyme;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so transfer events stop reaching this fragment
        // once its view is destroyed.
        EventBus.getDefault().register(this);
        tipView = (TextView) v.findViewById(R.id.tv_tip);
        listView = (ListView) v.findViewById(R.id.lv_approval_list);
        loadLayout = v.findViewById(R.id.ll_load_layout);
        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.pcf_layout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferEvent(SequenceEvent event) {
        // Removes the to-do that was last clicked, wherever a refresh has moved it, and only once.
        if (clickedTodo != null) {
            // remove(Object) matches by equals, and the header count is refreshed to the new size.
            todos.remove(clickedTodo);
            clickedTodo = null;
            updateTitle();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        todos = new ArrayList<>();
        adapter = new BaseViewHolderAdapter<Todo>(getBaseActivity(), todos, R.layout.listview_copyme_item) {
            @Override
            public void convert(CommonViewHolder holder, Todo bean, int position) {
                holder.setText2(R.id.tv_code, bean.getProcess_sn());
                holder.setText2(R.id.tv_date, bean.getApplyTime());
                holder.setText2(R.id.tv_detail, bean.getName());
                holder.setText2(R.id.tv_handle_name, bean.getApplyName());
                holder.setText2(R.id.tv_handle_dept, bean.getApplyDept());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedTodo = todos.get(position);
                Intent intent = new Intent(getBaseActivity(), ApprovalDetailActivity.class);
                // The detail screen receives both the to-do id and its taskId.
                intent.putExtra("id", todos.get(position).getId());
                intent.putExtra("taskId", todos.get(position).getTaskId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so a long press neither opens the detail
                // nor changes clickedTodo.
                return true;
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Only pull-down refresh is enabled, and the header is not kept visible while the request
        // runs.
        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        refreshLayout.setKeepHeaderWhenRefresh(false);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadLatestTodos();
            }
        });
        loadTodos();
    }

    /**
     * Uses the same endpoint as loadTodos but merges rather than appends. If the server's first
     * item equals the current first item, the refresh stops with a no-update toast. Otherwise each
     * item not already present is added. Example: current [A, B] and server [C, A, B] add only C,
     * so count is 1 and the list is re-sorted.
     */
    private void loadLatestTodos() {
        String url = ApiUrl.buildUrl("workflow/todo/list");
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e.getMessage());
                        showContent(false);
                        refreshLayout.refreshComplete();
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError("jsonString:" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray array = json.getJSONArray("result");
                            int count = 0;
                            for (int i = 0; i < array.length(); i++) {
                                Todo todo = GsonUtils.fromJsonString(array.get(i).toString(), Todo.class);
                                if (i == 0 && !todos.isEmpty() && todos.get(0).equals(todo)) {
                                    // 没有新的数据
                                    // 停止刷新，Toast提示
                                    refreshLayout.refreshComplete();
                                    Toast.makeText(getBaseActivity(), "没有数据更新", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!todos.contains(todo)) {
                                    todos.add(todo);
                                    count++;
                                }
                            }
                            // With nothing new, the header and order are left as they are; the
                            // refresh indicator is still stopped below.
                            if (count != 0) {
                                updateTitle();
                                sortAndRefresh();
                                showContent(true);
                            }
                            refreshLayout.refreshComplete();
                        } catch (JSONException e) {
                            showContent(false);
                            refreshLayout.refreshComplete();
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadTodos() {
        String argument = getArguments().getString("argument");
        // url stays null unless the argument is "argument_todo".
        String url = null;
        if ("argument_todo".equals(argument)) {
            url = ApiUrl.buildUrl("workflow/todo/list");
            listType = 1;
        }
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e.getMessage());
                        showContent(false);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError("jsonString:" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray array = json.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                Todo todo = GsonUtils.fromJsonString(array.get(i).toString(), Todo.class);
                                // The first load appends every item with no duplicate check,
                                // unlike the refresh path.
                                todos.add(todo);
                            }
                            updateTitle();
                            sortAndRefresh();
                            showContent(true);
                        } catch (JSONException e) {
                            showContent(false);
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void updateTitle() {
        tipView.setText("全部代办(" + todos.size() + ")");
    }

    private void sortAndRefresh() {
        // Sorting is skipped for an empty list, but the adapter is notified either way.
        if (todos.size() != 0) {
            Collections.sort(todos);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Both outcomes reveal the list and hide the loading layout; only failure shows a toast.
     */
    private void showContent(boolean success) {
        if (!success) {
            Toast.makeText(getBaseActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * The argument is stored under "argument"; loadTodos only recognises "argument_todo".
     */
    public static TodoFragment newInstance(String argument) {
        Bundle args = new Bundle();
        args.putString("argument", argument);
        TodoFragment fragment = new TodoFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
