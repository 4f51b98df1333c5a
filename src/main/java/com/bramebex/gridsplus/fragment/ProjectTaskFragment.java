/*
 * Shows one of five task lists, chosen by the fragment argument, and lets the user follow,
 * unfollow, delete or open each task. loadTaskList fetches the list, parseTaskList sorts it and
 * shows it, and loadLeaderNames then sends one request per row to fill in leader names. The follow
 * and delete actions go through changeTask, which posts an EventBus event on a success code. The
 * subscriber methods here receive those events and patch the shared tasks list by task id, with
 * listType deciding which lists gain or lose rows. EventBus registration starts in initViews and
 * ends in onDestroyView.
 */
package com.bramebex.gridsplus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.task.TaskDetailActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.TaskEvent;
import com.bramebex.gridsplus.receiver.TaskFlagEvent;
import com.bramebex.gridsplus.receiver.TaskPositionEvent;
import com.bramebex.gridsplus.receiver.TaskStateEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectTaskFragment extends BaseContentFragment {

    private ListView listView;

    private View loadLayout;

    /**
     * Backing list, held by reference by the adapter, so every change must be followed by
     * notifyDataSetChanged; row listeners and changeTask index into it by position.
     */
    private List<Task> tasks;

    private BaseViewHolderAdapter<Task> adapter;

    /**
     * One dialog reference is shared by every changeTask call, so a newer call replaces the one
     * that the older callbacks dismiss.
     */
    private ProgressDialog progressDialog;
    /**
     * Both are recomputed on each follow click from the row's current flag, so they only hold the
     * direction of the latest click.
     */
    private boolean addingAttention;
    private String attentionText;

    /**
     * Set only by loadTaskList from the argument; it stays null if the argument matches none of
     * the five values.
     */
    private String url;

    /**
     * -1 until loadTaskList runs; afterwards 0 unlinked, 1 member, 2 managed, 3 followed, 4
     * finished, matching the argument values.
     */
    private int listType = -1;
    /**
     * Index of the row last opened in the detail screen; -1 makes onActivityResult ignore any
     * result.
     */
    private int clickedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so the subscriber methods stop touching tasks
        // and the adapter once the view is gone.
        EventBus.getDefault().register(this);
        listView = (ListView) v.findViewById(R.id.lv_project_list);
        loadLayout = v.findViewById(R.id.ll_load_layout);
    }

    @Override
    protected void initData() {
        tasks = new ArrayList<>();
        // Listeners capture position, so they act on whatever task occupies that index when they
        // are clicked, not necessarily the bean bound here.
        adapter = new BaseViewHolderAdapter<Task>(getBaseActivity(), tasks, R.layout.listview_unlink_item) {
            @Override
            public void convert(final CommonViewHolder holder, final Task bean, final int position) {
                final TextView attention;
                final ImageView attentionImage;
                final RelativeLayout attentionLayout;
                final ImageView deleteView;
                final TextView dateView = (TextView) holder.findView(R.id.tv_date);
                holder.setText2(R.id.tv_detail, bean.getTitle());
                if (bean.getLeaderName() != null) {
                    holder.setText2(R.id.tv_leader_name, bean.getLeaderName());
                }
                attention = (TextView) holder.findView(R.id.tv_attention);
                attentionImage = (ImageView) holder.findView(R.id.im_attention);
                attentionLayout = (RelativeLayout) holder.findView(R.id.ll_layout_attention);
                deleteView = (ImageView) holder.findView(R.id.iv_delete);

                // Empty or "0" means not followed and "1" means followed.
                if (TextUtils.isEmpty(bean.getIsAttention()) || "0".equals(bean.getIsAttention())) {
                    attention.setText("未关注");
                    holder.findView(R.id.im_attention).setBackgroundResource(R.mipmap.x_b);
                } else if ("1".equals(bean.getIsAttention())) {
                    attention.setText("已关注");
                    holder.findView(R.id.im_attention).setBackgroundResource(R.mipmap.x_c);
                }

                attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the flag from tasks at click time rather than from the captured
                        // bean, so a flag changed by an event since binding is respected.
                        if ("1".equals(tasks.get(position).getIsAttention())) {
                            attentionText = "取消关注";
                            addingAttention = false;
                        } else {
                            attentionText = "添加关注";
                            addingAttention = true;
                        }
                        // The label and icon flip before the request is sent; the stored flag
                        // changes only later, in onAttentionTaskEvent, after a success code.
                        if ("取消关注".equals(attentionText)) {
                            attention.setText("未关注");
                            attentionImage.setBackgroundResource(R.mipmap.x_b);
                        } else if ("添加关注".equals(attentionText)) {
                            attention.setText("已关注");
                            attentionImage.setBackgroundResource(R.mipmap.x_c);
                        }
                        changeTask(0, position, addingAttention);
                    }
                });

                if (!TextUtils.isEmpty(bean.getDueDate())) {
                    // substring(5) drops the first five characters, so a year-month-day value such
                    // as one starting with a four-digit year and a dash shows only month and day.
                    dateView.setText("截止日期  " + bean.getDueDate().substring(5));
                }

                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
                        builder.setTitle("确认删除任务吗?");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion also goes through changeTask; with action 1 the follow
                                // argument is ignored.
                                changeTask(1, position, true);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                });

                // When the task's manager is the signed-in account, the account's own head image
                // path is used; otherwise the image comes from a per-user endpoint keyed by
                // managerId.
                if (bean.getManagerId().equals(MainActivity.instance.getMyAccountId())) {
                    Glide.with(context)
                            .load(ApiUrl.PORTAL_URL + MainActivity.instance.getMyHeadImgUrl())
                            .into(((ImageView) holder.findView(R.id.civ_image)));
                } else {
                    String imageUrl = ApiUrl.PORTAL_URL + "appTaskImgShow?userId=" + bean.getManagerId();
                    Glide.with(context)
                            .load(imageUrl)
                            .into(((ImageView) holder.findView(R.id.civ_image)));
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so onActivityResult can replace or remove this row; request code 1 is
                // not checked there.
                clickedPosition = position;
                Intent intent = new Intent(getBaseActivity(), TaskDetailActivity.class);
                intent.putExtra("data", tasks.get(position));
                startActivityForResult(intent, 1);
            }
        });
        loadTaskList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTaskEvent(TaskPositionEvent event) {
        // Only the member and managed lists (types 1 and 2) gain newly added tasks; the list is
        // then re-sorted by Task's natural order.
        if (listType == 1 || listType == 2) {
            tasks.add(event.getTask());
            Collections.sort(tasks);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttentionTaskEvent(TaskFlagEvent event) {
        // The stored flag is updated in any list that holds the task; the followed list (type 3)
        // also adds it when followed and missing, or removes it when unfollowed. Example:
        // unfollowing the row at index 2 of a type 3 list sets its flag to "0" and then removes
        // index 2.
        final int index = indexOfTask(event.getTask().getId());
        if (index != -1) {
            if (event.getFlag()) {
                tasks.get(index).setIsAttention("1");
            } else {
                tasks.get(index).setIsAttention("0");
            }
        }
        if (listType == 3) {
            if (event.getFlag()) {
                if (index == -1) {
                    tasks.add(event.getTask());
                }
            } else {
                if (index != -1) {
                    tasks.remove(index);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyTaskEvent(TaskEvent event) {
        int index = indexOfTask(event.getTask().getId());
        if (index != -1) {
            // Replaces the whole object at its index without re-sorting; tasks not in this list
            // are ignored.
            tasks.set(index, event.getTask());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTaskEvent(TaskStateEvent event) {
        int index = indexOfTask(event.getTask().getId());
        if (index != -1) {
            tasks.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (clickedPosition != -1) {
                // In the unlinked list (type 0), a task that comes back with a project id is
                // removed and any other task is replaced in place; other list types post a
                // TaskEvent, so onModifyTaskEvent here updates the row by id.
                Task task = data.getParcelableExtra("task");
                if (listType == 0) {
                    if (!TextUtils.isEmpty(task.getProjectId())) {
                        tasks.remove(clickedPosition);
                    } else {
                        tasks.set(clickedPosition, task);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    EventBus.getDefault().post(new TaskEvent(task));
                }
            }
        }
    }

    /**
     * Linear scan returning the first index whose id matches, or -1 when none does.
     */
    private int indexOfTask(String id) {
        int index = -1;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId().equals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The argument is stored under "argument" and read by loadTaskList, which recognises five
     * values.
     */
    public static ProjectTaskFragment newInstance(String argument) {

        Bundle args = new Bundle();
        args.putString("argument", argument);
        ProjectTaskFragment fragment = new ProjectTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first argument picks the action: 0 follows or unfollows, with follow true meaning follow
     * and false unfollow; any other value deletes the task and ignores follow. The request body always
     * comes from the row at position when the method is called.
     */
    private void changeTask(final int action, final int position, final boolean follow) {// 请求接口
        // The request body carries id, vtorKey and projectId of the row; for deletion these same
        // three values form the URL path instead.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("id", tasks.get(position).getId());
            object.put("vtorKey", tasks.get(position).getVtorKey());
            object.put("projectId", tasks.get(position).getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown for both actions and dismissed in each callback below, whether the request
        // succeeds or fails.
        progressDialog = ProgressDialog.show(getBaseActivity(), "", "上传数据中...");
        progressDialog.setCancelable(true);

        // Following and unfollowing POST the same JSON body and differ only in the endpoint.
        if (action == 0) {//添加或取消关注
            String url;
            if (follow) { // 添加关注
                url = ApiUrl.buildUrl("project/task/addAttention");

            } else {// 取消关注

                url = ApiUrl.buildUrl("project/task/delAttention");
            }
            OkHttpUtils.postString().url(url)
                    .content(object.toString())
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.logError(request.urlString() + "onError:" + e);
                    progressDialog.dismiss();
                }

                public void handleResponse(String response) {
                    LogUtils.logError("response:" + response);
                    // 处理结果
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        String code = json.getString("code");
                        // Only code "0" counts as success. The event carries the task at position
                        // at reply time together with the new flag. Any other code just closes the
                        // dialog, with no toast.
                        if (code.equals("0")) {
                            EventBus.getDefault().post(new TaskFlagEvent(tasks.get(position), follow));
                            if (follow) {
                                Toast.makeText(getBaseActivity(), "添加关注成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getBaseActivity(), "取消关注成功！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {//删除任务
            // Deletion sends an HTTP DELETE through the underlying OkHttp client, with projectId,
            // id and vtorKey as path segments.
            String url = ApiUrl.buildUrl("project/task/delete/") + tasks.get(position).getProjectId() + "/" +
                    tasks.get(position).getId() + "/" + tasks.get(position).getVtorKey();
            OkHttpUtils
                    .getInstance()
                    .getOkHttpClient()
                    .newCall(new Request.Builder()
                            .delete()
                            .url(url)
                            .build())
                    .enqueue(new com.squareup.okhttp.Callback() {
                        @Override
                        public void onResponse(Response response) throws IOException {
                            // OkHttp runs enqueue callbacks on a background thread, which is why
                            // the event post and the toast below are wrapped in runOnUiThread.
                            final String result = response.body().string();
                            LogUtils.logError("result:" + result);
                            progressDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.getString("code");
                                if (code.equals("0")) {
                                    getBaseActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The second argument marks whether the deletion came
                                            // from the finished list (type 4); onDeleteTaskEvent
                                            // here removes the row by id.
                                            EventBus.getDefault().post(new TaskStateEvent(tasks.get(position), listType == 4));
                                            Toast.makeText(getBaseActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                            LogUtils.logError("onFailure:" + e);
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    private void loadTaskList() {
        // The argument chooses both the endpoint and listType; an unrecognised value leaves url
        // and listType as they were (null and -1 on first load).
        String argument = getArguments().getString("argument");
        if ("argument_unlink".equals(argument)) {
            url = ApiUrl.buildUrl("project/task/findUnrelevanceTask");
            listType = 0;
        } else if ("argument_part".equals(argument)) {
            // 相当于我的任务
            url = ApiUrl.buildUrl("project/task/queryMember");
            listType = 1;
        } else if ("argument_my".equals(argument)) {
            // 相当于我负责的任务
            url = ApiUrl.buildUrl("project/task/queryMyManage");
            listType = 2;
        } else if ("argument_attention".equals(argument)) {
            url = ApiUrl.buildUrl("project/task/queryMyAttention");
            listType = 3;
        } else if ("argument_finish".equals(argument)) {
            url = ApiUrl.buildUrl("project/task/queryMyFinish");
            listType = 4;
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
                        // On error the list area is still revealed, empty, along with a failure
                        // toast.
                        showContent(false);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError("jsonString:" + response);
                        parseTaskList(response);
                    }
                });
    }

    /**
     * Results are appended without clearing tasks. They are read back to front and then sorted;
     * because Collections.sort is stable, the reverse reading only decides the order among tasks
     * that compare equal.
     */
    private void parseTaskList(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray array = json.getJSONArray("result");
            // 倒序遍历结果
            for (int i = array.length() - 1; i >= 0; i--) {
                Task task = GsonUtils.fromJsonString(array.getJSONObject(i).toString(), Task.class);
                tasks.add(task);
                if (listType == 1) {
                }
            }
            showContent(true);
            Collections.sort(tasks);
            adapter.notifyDataSetChanged();
            // Leader names are requested after the list is already visible, so rows show without
            // names until each reply arrives.
            loadLeaderNames();
        } catch (JSONException e) {
            e.printStackTrace();
            showContent(false);
        }
    }

    private void loadLeaderNames() {
        // Sends one request per row, passing the row index and that task's managerId.
        for (int i = 0; i < tasks.size(); i++) {
            loadLeaderName(i, tasks.get(i).getManagerId());
        }
    }

    /**
     * One request per row. A reply with code "0" sets the leader name of the task that was at
     * position when it was sent (even after a reload) and rebinds; any other code or an error
     * leaves the row unchanged.
     */
    private void loadLeaderName(final int position, String managerId) {
        final Task task = tasks.get(position);
        OkHttpUtils
                .get()
                .url(ApiUrl.buildUrl("project/task/findTaskManagerUser/" + managerId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String code = json.getString("code");
                            if (code.equals("0")) {
                                JSONObject jo = json.getJSONObject("result");
                                task.setLeaderName(jo.getString("userName"));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Both outcomes hide the loading layout and show the list; only the failure case adds a toast.
     */
    private void showContent(boolean loaded) {
        if (!loaded) {
            Toast.makeText(getBaseActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
    }
}
