/*
 * Shows one stage's tasks of a project in a list and keeps that list in step with the server and
 * with the lists of the other stages. newInstance stores the stage key and the task list in the
 * arguments. initData reads them back, builds the row adapter and starts one leader-name request
 * per task, so initViews must run first for listView to exist. Follow and delete taps on a row go
 * through updateTask, which changes the shared tasks list only after the server answers with code
 * 0. Moves between stages travel as TaskPositionEvent over EventBus, so the fragment stays
 * registered from initViews until onDestroyView.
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
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.apply.project.ProjectDetailActivity;
import com.bramebex.gridsplus.activity.apply.task.TaskDetailActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.TaskPositionEvent;
import com.bramebex.gridsplus.receiver.TaskStateEvent;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends BaseContentFragment {
    /**
     * Bundle keys for the stage key and the task list; the three ARGUMENT_* values after them are
     * the stage keys that initData maps to listType.
     */
    private final static String ARGUMENT = "argument";
    private final static String ARGUMENT_LIST = "argument_list";
    private final static String ARGUMENT_COMING = "argument_soon";
    private final static String ARGUMENT_NOW = "argument_being";
    private final static String ARGUMENT_OVER = "argument_finish";
    /**
     * Inside this class these labels only record which way the follow toggle is going, and
     * attentionAction and addingAttention are always set together to the same choice.
     */
    public final static String ATTENTION_ADD = "添加关注";
    public final static String ATTENTION_CANCLE = "取消关注";

    /**
     * The list the adapter draws; every add, set or remove on it is followed by
     * adapter.notifyDataSetChanged, and the positions held by callbacks index into it.
     */
    private ArrayList<Task> tasks;
    private ListView listView;
    private BaseViewHolderAdapter<Task> adapter;
    // 0 = upcoming, 1 = in progress, 2 = finished
    private int listType = -1;
    private String attentionAction;
    private boolean addingAttention;
    private View loadLayout;
    /**
     * Row last opened in TaskDetailActivity; it stays -1 until a row is tapped, and
     * onActivityResult ignores results while it is -1.
     */
    private int clickedPosition = -1;
    private Task currentTask;
    /**
     * Shown for the length of one updateTask request and dismissed by that request's success or
     * failure callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists; EventBus throws if the same object registers twice with no
        // unregister in between.
        EventBus.getDefault().register(this);
        listView = (ListView) view.findViewById(R.id.lv_project_list);
        loadLayout = view.findViewById(R.id.ll_load_layout);
        // Makes the list visible and hides the loading layout at once; with true no toast is
        // shown.
        showList(true);
        currentTask = new Task();
    }

    @Override
    protected void initData() {
        // Maps the stage key to listType, so ARGUMENT_NOW gives 1. Any other key leaves listType
        // at -1, which then matches indexOfStage's -1 in onActivityResult and matches no
        // TaskPositionEvent position other than -1.
        String arg = getArguments().getString(ARGUMENT);
        if (ARGUMENT_COMING.equals(arg)) {
            listType = 0;
        } else if (ARGUMENT_NOW.equals(arg)) {
            listType = 1;
        } else if (ARGUMENT_OVER.equals(arg)) {
            listType = 2;
        }
        // The adapter is built over tasks, and each later change to tasks is followed by
        // notifyDataSetChanged.
        tasks = getArguments().getParcelableArrayList(ARGUMENT_LIST);
        adapter = new BaseViewHolderAdapter<Task>(getBaseActivity(),tasks,R.layout.listview_unlink_item) {
            @Override
            public void convert(CommonViewHolder holder, final Task task, final int position) {
                TextView date = (TextView) holder.findView(R.id.tv_date);
                holder.setText2(R.id.tv_detail, task.getTitle());
                // A null name leaves the text view as it was; loadLeaderName sets the name later
                // and calls notifyDataSetChanged.
                if (task.getLeaderName() != null) {
                    holder.setText2(R.id.tv_leader_name, task.getLeaderName());
                }
                final TextView attentionText = (TextView) holder.findView(R.id.tv_attention);
                final ImageView attentionImage = (ImageView) holder.findView(R.id.im_attention);
                RelativeLayout attentionLayout = (RelativeLayout) holder.findView(R.id.ll_layout_attention);
                ImageView deletebtn = (ImageView) holder.findView(R.id.iv_delete);

                // An empty or "0" flag draws the unmarked state with x_b, and "1" draws the marked
                // state with x_c; any other value leaves the text and image as the row view last
                // had them.
                if (TextUtils.isEmpty(task.getIsAttention()) || "0".equals(task.getIsAttention())) {
                    attentionText.setText("未关注");
                    holder.findView(R.id.im_attention).setBackgroundResource(R.mipmap.x_b);
                } else if ("1".equals(task.getIsAttention())) {
                    attentionText.setText("已关注");
                    holder.findView(R.id.im_attention).setBackgroundResource(R.mipmap.x_c);
                }
                if (!TextUtils.isEmpty(task.getDueDate())) {
                    // Shows the due date without its first five characters.
                    date.setText("截止日期  " + task.getDueDate().substring(5));
                }
                attentionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the stored flag, not the row's text, so the direction follows the
                        // last state the server confirmed: "1" means remove the mark, anything
                        // else means add it.
                        if ("1".equals(tasks.get(position).getIsAttention())) {
                            attentionAction = ATTENTION_CANCLE;
                            addingAttention = false;
                        } else {
                            attentionAction = ATTENTION_ADD;
                            addingAttention = true;
                        }
                        // The row's text and image flip before the request is sent; the stored
                        // flag changes only on a code 0 answer, and the next redraw shows that
                        // stored value.
                        if (ATTENTION_CANCLE.equals(attentionAction)) {
                            attentionText.setText("未关注");
                            attentionImage.setBackgroundResource(R.mipmap.x_b);
                        } else if (ATTENTION_ADD.equals(attentionAction)) {
                            attentionText.setText("已关注");
                            attentionImage.setBackgroundResource(R.mipmap.x_c);
                        }
                        updateTask(0, position, addingAttention);
                    }
                });
                deletebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getBaseActivity());
                        alertBuilder.setTitle("确认删除任务吗?");
                        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any action other than 0 deletes; the third argument is not read
                                // on that path.
                                updateTask(1, position, true);
                            }
                        });
                        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertBuilder.show();
                    }
                });
                // Loads the manager's picture by user id from the portal, with Glide tied to the
                // list view's context.
                final String url = ApiUrl.PORTAL_URL + "appTaskImgShow?userId=" + task.getManagerId();
                Glide.with(listView.getContext()).load(url).into((ImageView) holder.findView(R.id.civ_image));
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so that onActivityResult knows which row the detail screen edited.
                clickedPosition = position;
                // The host is cast to ProjectDetailActivity; its stage ids go to the detail screen
                // together with listType and the tapped task.
                ProjectDetailActivity activity = (ProjectDetailActivity) getBaseActivity();
                Intent intent = new Intent(activity, TaskDetailActivity.class);
                intent.putStringArrayListExtra("stageIds", activity.getStageIds());
                intent.putExtra("taskType", listType);
                intent.putExtra("data", tasks.get(position));
                // Request code 1; onActivityResult does not check the code and acts on any
                // RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
        // Runs after the adapter is set, because each response calls adapter.notifyDataSetChanged.
        loadLeaderNames();
    }

    private void loadLeaderNames() {
        // This sends one request per task. Responses may come back in any order, and each writes
        // only the task it was started for, even after a reload.
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            loadLeaderName(i, task.getManagerId());
        }
    }

    /**
     * Fetches the user name of one task's manager by id and stores it on that task on code 0; a
     * failed request or an answer that is not valid JSON is only logged and leaves the name unset.
     */
    private void loadLeaderName(final int position, String leaderId) {
        final Task task = tasks.get(position);
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("project/task/findTaskManagerUser/" + leaderId))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                    }

                    public void parseResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String code = json.getString("code");
                            if (code.equals("0")) {
                                JSONObject result = json.getJSONObject("result");
                                task.setLeaderName(result.getString("userName"));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Receives tasks that another list of the same activity removed in onActivityResult. The event
     * position is the target stage index, so only the list whose listType equals it appends. A
     * task moved to stage 2 is appended only by list 2, and the sending list ignores its own post
     * because its listType differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTaskEvent(TaskPositionEvent event) {
        if (event.getPosition() == listType) {
            tasks.add(event.getTask());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK after a row tap; the task returned under "task" either replaces
        // the row at clickedPosition or moves out of this list.
        if (resultCode == Activity.RESULT_OK && clickedPosition != -1) {
            Task task = data.getParcelableExtra("task");
            String stageId = task.getStageId();
            // For example, a task from list 0 that comes back in stage 1 gives indexOfStage 1, so
            // list 0 removes it and list 1 appends it.
            int indexOfStage = ((ProjectDetailActivity) getBaseActivity()).indexOfStage(stageId);
            // This compares a stage index from ProjectDetailActivity with listType, so the list
            // types 0/1/2 must follow that activity's stage order. A task still in this stage, or
            // in a stage the board does not know, is replaced in place. Otherwise it is removed
            // here and posted for the matching list to append.
            if (indexOfStage == listType || indexOfStage == -1) {
                tasks.set(clickedPosition, task);
            } else {
                // The task moved to another stage: hand it over to that list
                tasks.remove(clickedPosition);
                EventBus.getDefault().post(new TaskPositionEvent(task, indexOfStage));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initViews; without it, events would still reach a
        // fragment whose list view is gone.
        EventBus.getDefault().unregister(this);
    }

    // action 0 adds or removes the attention mark, any other action deletes the task
    private void updateTask(final int action, final int position, final boolean addAtt) {
        // Builds the body for the attention calls from the task's id, vtorKey and projectId; the
        // delete path puts the same three values into its URL instead.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("id", tasks.get(position).getId());
            json.put("vtorKey", tasks.get(position).getVtorKey());
            json.put("projectId", tasks.get(position).getProjectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cancelable, so the user can close it early; the callbacks still call dismiss and still
        // apply their result.
        progressDialog = ProgressDialog.show(getBaseActivity(), "", "上传数据中...");
        progressDialog.setCancelable(true);
        if (action == 0) {
            String url;
            if (addAtt) {
                url = ApiUrl.buildUrl("project/task/addAttention");
            } else {
                url = ApiUrl.buildUrl("project/task/delAttention");
            }
            // Posts the JSON body; on success the stored flag is updated, a toast is shown and the
            // list is redrawn.
            OkHttpUtils
                    .postString()
                    .url(url)
                    .content(json.toString())
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            parseResponse(response);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtils.logError(request.urlString() + "onError:" + e);
                            progressDialog.dismiss();
                        }

                        public void parseResponse(String response) {
                            LogUtils.logError("response:" + response);
                            progressDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(response);
                                String code = json.getString("code");
                                // Only code "0" counts as success; any other code just closes the
                                // dialog and leaves the stored flag as it was.
                                if (code.equals("0")) {
                                    if (addAtt) {
                                        tasks.get(position).setIsAttention("1");
                                        Toast.makeText(getBaseActivity(), "添加关注成功！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        tasks.get(position).setIsAttention("0");
                                        Toast.makeText(getBaseActivity(), "取消关注成功！", Toast.LENGTH_SHORT).show();
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {

            // After project/task/delete/ the path holds projectId, then id, then vtorKey.
            String url = ApiUrl.buildUrl("project/task/delete/") + tasks.get(position).getProjectId() + "/" + tasks.get(position).getId() + "/" + tasks.get(position).getVtorKey();
            // Sends a DELETE through the underlying OkHttp client, whose callbacks run off the
            // main thread, so the list changes below are moved to the UI thread.
            OkHttpUtils.getInstance().getOkHttpClient().newCall(
                    new Request.Builder()
                            .delete()
                            .url(url)
                            .build())
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Response response) throws IOException {
                            String result = response.body().string();
                            LogUtils.logError("result:" + result);
                            progressDialog.dismiss();
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                String code = json.getString("code");
                                if (code.equals("0")) {
                                    getBaseActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted before the removal, so the event still
                                            // carries the deleted task, with a flag that is true
                                            // only when this is list 2.
                                            EventBus.getDefault().post(new TaskStateEvent(tasks.get(position), listType == 2));
                                            tasks.remove(position);
                                            adapter.notifyDataSetChanged();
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

    /**
     * Always shows the list and hides the loading layout; false only adds a failure toast.
     */
    private void showList(boolean show) {
        if (!show) {
            Toast.makeText(getBaseActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the stage key and the tasks in the arguments for initData to read; the key should
     * equal one of the ARGUMENT_* stage values, or listType stays -1.
     */
    public static TaskListFragment newInstance(String argument, ArrayList<Task> tasks) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT, argument);
        args.putParcelableArrayList(ARGUMENT_LIST, tasks);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
