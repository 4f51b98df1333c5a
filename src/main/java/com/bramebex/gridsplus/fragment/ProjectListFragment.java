/*
 * Shows the signed-in user's projects in a list, either archived or not depending on the
 * "argument" string that newInstance stores. initViews registers with EventBus and finds the
 * views; initData then builds the adapter over the shared projects list and calls fetchProjects.
 * fetchProjects loads the list from the server, and parseProjects fills it and starts one
 * leader-name request per project. A long press offers settings, archive or unarchive, and delete,
 * and each server reply edits projects before calling notifyDataSetChanged. EventBus events from
 * other screens add projects or adjust task counts in the same list.
 */
package com.bramebex.gridsplus.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.project.ProjectDetailActivity;
import com.bramebex.gridsplus.activity.apply.project.ProjectSettingActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.Project;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.ProjectEvent;
import com.bramebex.gridsplus.receiver.ProjectOpenEvent;
import com.bramebex.gridsplus.receiver.ProjectUpdateEvent;
import com.bramebex.gridsplus.receiver.TaskStateEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListFragment extends BaseContentFragment {

    private ListView listView;
    private View loadLayout;
    /**
     * Backing list of the adapter, shared by every callback and event handler; each change to it
     * is followed by notifyDataSetChanged so the ListView stays in step.
     */
    private List<Project> projects;
    private BaseViewHolderAdapter<Project> adapter;
    private Dialog dialog;
    /**
     * Shown just before an archive or delete request and dismissed in both the success and failure
     * callbacks of that request.
     */
    private ProgressDialog progressDialog;
    /**
     * Row whose settings screen was opened, so onActivityResult knows which project to update;
     * only menu item 0 sets it.
     */
    private int pendingPosition;
    /**
     * Holds the list query URL set by fetchProjects; deleteProject later overwrites it with its
     * own delete URL.
     */
    private String url;

    /**
     * True for the archived list; it decides which events add projects, the middle menu label and
     * the filing flag sent by toggleArchive.
     */
    private boolean isArchive;

    /**
     * The argument must be "argument_archive" or "argument_unarchive"; fetchProjects reads it to
     * choose the query and mode.
     */
    public static ProjectListFragment newInstance(String argument) {
        Bundle args = new Bundle();
        args.putString("argument", argument);
        ProjectListFragment fragment = new ProjectListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        // Registering here, before initData runs, lets the subscriber methods receive events once
        // the list exists; onDestroyView unregisters.
        EventBus.getDefault().register(this);

        listView = (ListView) rootView.findViewById(R.id.lv_project_list);
        loadLayout = rootView.findViewById(R.id.ll_load_layout);
    }

    @Override
    protected void initData() {

        projects = new ArrayList<>();

        adapter = new BaseViewHolderAdapter<Project>(getBaseActivity(), projects, R.layout.listview_archive_item) {
            @Override
            public void convert(CommonViewHolder holder, Project bean, int position) {

                holder.setText2(R.id.tv_title, bean.getTitle());

                // The leader name is filled in later by loadLeaderName, so until that reply
                // arrives this row's leader text is not set.
                if (bean.getLeaderName() != null) {
                    holder.setText2(R.id.tv_leader_name, bean.getLeaderName());
                }

                String taskNum = String.valueOf(bean.getTaskNum());
                String taskFinishNum = String.valueOf(bean.getTaskFinishNum());

                //若任务总数为零,不显示墨墨数字
                if (bean.getTaskNum() == 0) {
                    // With no tasks only the total shows, e.g. "0"; otherwise the row reads
                    // finished/total, e.g. 2 of 5 tasks gives "2" "/" "5".
                    holder.setText2(R.id.tv_interval, "");
                    holder.setText2(R.id.tv_total, "");
                    holder.setText2(R.id.tv_end, taskNum);
                } else {
                    holder.setText2(R.id.tv_interval, "/");
                    holder.setText2(R.id.tv_total, taskFinishNum);
                    holder.setText2(R.id.tv_end, taskNum);
                }

                // getManagerId must be non-null here; a match uses the signed-in user's stored
                // avatar path instead of asking the server by id.
                if (bean.getManagerId().equals(MainActivity.instance.getMyAccountId())) {
                    //负责人是自己时,直接使用自己的头像地址
                    Glide.with(listView.getContext()).load(ApiUrl.PORTAL_URL + MainActivity.instance.getMyHeadImgUrl())
                            .into((ImageView) holder.findView(R.id.civ_image));
                } else {
                    //否则按负责人id加载头像
                    String imageUrl = ApiUrl.PORTAL_URL + "appTaskImgShow?userId=" + bean.getManagerId();
                    Glide.with(listView.getContext()).load(imageUrl).into((ImageView) holder.findView(R.id.civ_image));
                }
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ProjectDetailActivity.start(getActivity(), projects.get(position).getId());

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                String[] items;

                // Item order matters: showItemMenu acts on the index, so non-managers get a single
                // entry at index 0 and managers get settings, archive toggle and delete at 0, 1
                // and 2.
                if (!MainActivity.instance.isProjectManager(projects.get(position))) {
                    items = new String[]{"项目详情"};
                } else {

                    // The middle label depends on the list mode: an archived list offers
                    // unarchive, any other list offers archive.
                    items = new String[]{"项目设置", isArchive ? "取消归档" : "归档项目", "删除项目"};
                }

                showItemMenu(position, items);
                return true;
            }
        });

        fetchProjects();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project;
    }

    /**
     * A newly added project goes to the top of the unarchived list only; the archived list ignores
     * this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddProjectEvent(ProjectEvent event) {
        //未完成
        if (!isArchive) {
            if (event.getProject() != null) {
                projects.add(0, event.getProject());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * toggleArchive posts this event after archiving, so the archived list appends the project
     * that the unarchived list just removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirchiveProjectEvent(ProjectUpdateEvent event) {
        //已完成
        if (isArchive) {
            if (event.getProject() != null) {
                projects.add(event.getProject());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The reverse of the archive event: toggleArchive posts it after unarchiving, and the
     * unarchived list appends the project at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnAirchiveProjectEvent(ProjectOpenEvent event) {
        //未完成
        if (!isArchive) {
            if (event.getProject() != null) {
                projects.add(event.getProject());
                adapter.notifyDataSetChanged();
            }
        }
    }

    //长按菜单
    private void showItemMenu(final int position, final String[] items) {

        dialog = new AlertDialog.Builder(getBaseActivity()).setTitle(null).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                LogUtils.logError(which + "");

                // Index 0 opens the settings screen for everyone; isCreator is false only when the
                // menu had a single entry, i.e. the user is not the project manager.
                if (which == 0) {
                    pendingPosition = position;
                    Intent intent = new Intent(getBaseActivity(), ProjectSettingActivity.class);
                    intent.putExtra("project", projects.get(position));
                    if (items.length == 1) {
                        intent.putExtra("isCreator", false);
                    } else {
                        intent.putExtra("isCreator", true);
                    }
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } else {
                    // Only indexes 1 and 2 reach here, and both start a request whose callbacks
                    // dismiss this dialog.
                    progressDialog = ProgressDialog.show(getBaseActivity(), "", "上传数据中...");
                    progressDialog.setCancelable(true);

                    //归档或取消归档
                    if (which == 1) {
                        toggleArchive(position);
                    }

                    //删除项目
                    if (which == 2) {
                        deleteProject(position);
                    }
                }
            }
        }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent under request code 1 updates the project; a missing "secret" extra
        // sets it to 0.
        if (requestCode == 1 && data != null) {
            int secret = data.getIntExtra("secret", 0);
            LogUtils.logError("secret:" + secret);
            projects.get(pendingPosition).setSecret(secret);
        }
    }

    private void toggleArchive(final int position) {
        // The server flag is the target state: an archived list sends 0 to unarchive, any other
        // list sends 1 to archive.
        int flag = isArchive ? 0 : 1;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("filing", flag);
            jsonObject.put("id", projects.get(position).getId());
            jsonObject.put("vtorKey", projects.get(position).getVtorKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The project id and vtorKey identify the project, and "filing" carries the new state as a
        // JSON body.
        OkHttpUtils.postString().url(ApiUrl.buildUrl("project/project/update")).content(jsonObject.toString()).mediaType(MediaType.parse("application/json;charset=utf-8")).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:" + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply whose code is not "0" leaves the list unchanged and shows no toast.
                    if (jsonObject.getString("code").equals("0")) {

                        String toastMsg;

                        if (isArchive) {

                            toastMsg = "取消归档成功";
                            // The event is posted before the row is removed because it carries
                            // projects.get(position); removing first would send the wrong project
                            // or go out of range.
                            EventBus.getDefault().post(new ProjectOpenEvent(projects.get(position)));
                        } else {
                            toastMsg = "归档项目成功";
                            EventBus.getDefault().post(new ProjectUpdateEvent(projects.get(position)));
                        }

                        projects.remove(position);
                        adapter.notifyDataSetChanged();

                        Toast.makeText(getBaseActivity(), toastMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
                progressDialog.dismiss();
            }
        });
    }

    //删除项目
    private void deleteProject(final int position) {
        // The id and vtorKey go into the path, e.g. id "p1" and vtorKey "k" give the delete base
        // URL followed by "p1/k".
        url = ApiUrl.buildUrl("project/project/delete/") + projects.get(position).getId() + "/" + projects.get(position).getVtorKey();
        OkHttpUtils
                .getInstance()
                .getOkHttpClient()
                .newCall(new Request.Builder()
                        .delete()
                        .url(url)
                        .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogUtils.logError("onFailure:" + e);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String result = response.body().string();
                        LogUtils.logError("result:" + result);
                        progressDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getString("code").equals("0")) {
                                getBaseActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        projects.remove(position);
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(getBaseActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void fetchProjects() {

        Bundle bundle = getArguments();
        String argument = bundle.getString("argument");

        // Only these two argument values set the query URL and mode; the trailing 1 or 0 matches
        // the filing flag used by toggleArchive.
        if ("argument_archive".equals(argument)) {

            url = ApiUrl.buildUrl("project/project/query/1");
            isArchive = true;
        } else if ("argument_unarchive".equals(argument)) {

            url = ApiUrl.buildUrl("project/project/query/0");
            isArchive = false;
        }

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String jsonString) {
                LogUtils.logError("jsonString:" + jsonString);

                parseProjects(jsonString);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e.getMessage());
                // On failure the list is still revealed, empty, alongside a failure toast.
                showContent(false);
            }
        });
    }

    private void parseProjects(String jsonString) {
        try {
            // 最外围的一个对象
            JSONObject jsonObject = new JSONObject(jsonString);
            // The reply must hold a "result" array; if it is missing, a JSONException sends
            // control to the failure path.
            JSONArray result = jsonObject.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                // 转成Bean
                Project project = GsonUtils.fromJsonString(result.getJSONObject(i).toString(),
                        Project.class);
                projects.add(project);
            }
            // Leader names are requested only after the list is filled, because loadLeaderName
            // reads projects by index.
            showContent(true);
            adapter.notifyDataSetChanged();
            loadLeaderNames();
        } catch (JSONException e) {
            e.printStackTrace();
            showContent(false);
        }
    }

    private void loadLeaderNames() {
        // This sends one request per project. Responses can arrive in any order, and each one
        // updates only the project it was sent for, even after a reload.
        for (int i = 0; i < projects.size(); i++) {
            loadLeaderName(i, projects.get(i).getManagerId());
        }
    }

    private void loadLeaderName(final int position, String managerId) {
        // The Project object is captured at send time, so a reply updates that object even if rows
        // have shifted since.
        final Project project = projects.get(position);
        String url = ApiUrl.buildUrl("project/task/findTaskManagerUser/" + managerId);

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String jsonString) {
                LogUtils.logError(jsonString);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // A reply with a code other than "0" leaves the leader name unset.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        project.setLeaderName(result.getString("userName"));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTaskEvent(TaskStateEvent event) {

        LogUtils.logError("onDeleteTaskEvent:" + event.getFlag());

        // event.getTask() must be non-null; its project id is matched against each listed project.
        String projectId = event.getTask().getProjectId();
        LogUtils.logError("taskId:" + projectId);

        int currTaskNum;
        int completedTaskNum;

        //找到任务所属的项目,更新其任务计数
        for (int i = 0; i < projects.size(); i++) {

            // projectId is the deleted task's project id, matched against project ids. The loop
            // stops at the first match.
            if (projects.get(i).getId().equals(projectId)) {

                if (event.getFlag()) {

                    completedTaskNum = projects.get(i).getTaskFinishNum();

                    // Counts never go below zero: e.g. total 3 and finished 1 with a true flag
                    // become 2 and 0, while a finished count already at 0 stays 0.
                    if (completedTaskNum != 0) {
                        completedTaskNum = completedTaskNum - 1;
                    }
                    projects.get(i).setTaskFinishNum(completedTaskNum);
                }

                currTaskNum = projects.get(i).getTaskNum();

                if (currTaskNum != 0) {
                    currTaskNum = currTaskNum - 1;
                }

                projects.get(i).setTaskNum(currTaskNum);

                LogUtils.logError("taskNum:" + currTaskNum);

                adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    private void showContent(boolean isShow) {

        // Both outcomes hide the loading layout and show the list; only a failure adds the toast.
        if (!isShow) {
            Toast.makeText(getBaseActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews so a destroyed view receives no further events.
        EventBus.getDefault().unregister(this);
    }
}
