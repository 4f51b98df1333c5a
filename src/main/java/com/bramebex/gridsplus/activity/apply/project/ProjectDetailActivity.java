/*
 * Shows the tasks of one project in three stage tabs: upcoming, in progress and done. start
 * launches it with the project id as an intent extra. initData fetches the project's tasks, and
 * parseTasks stores stage ids in reply order plus a map from stage id to tasks. parseTasks then
 * builds three TaskListFragments from the first three stages and shows the first. A popup under
 * the title bar switches tabs, and the right toolbar image opens AddTaskActivity for the same
 * project. getStageIds and indexOfStage make the stage order available to outside code.
 */
package com.bramebex.gridsplus.activity.apply.project;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.apply.task.AddTaskActivity;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.fragment.TaskListFragment;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener {

    private View titleBar, topBar;
    private ImageView arrowView;
    private PopupWindow popupWindow;
    private TextView soonText, beingText, finishText;
    /**
     * Starting at -1 means the first showTab(0) passes the guard; with 0 it would be skipped.
     */
    private int tabIndex = -1;
    /**
     * Null until parseTasks builds them, or until showTab builds one for a tab chosen before then.
     */
    private Fragment soonFragment, beingFragment, finishFragment;
    private ProgressDialog loadingDialog;
    /**
     * The map gives no order, so stageIds keeps the reply's stage order, which decides which stage
     * goes in which tab.
     */
    private Map<String, ArrayList<Task>> taskMap;
    private ArrayList<String> stageIds;

    /**
     * The extra set here is read back by getProjectId on each call, so the id needs no field.
     */
    public static void start(Context context, String projectId) {
        Intent intent = new Intent(context, ProjectDetailActivity.class);
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }

    public String getProjectId() {
        // Returns null when the activity was started without the extra.
        return getIntent().getStringExtra("projectId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        titleBar = findViewById(R.id.ll_title_bar);
        topBar = findViewById(R.id.ll_top_bar);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightImage.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        initPopup();
    }

    @Override
    protected void initData() {
        // Stays up until parseTasks finishes or the request fails; both paths dismiss it.
        loadingDialog = ProgressDialog.show(this, null, "加载数据中...");
        taskMap = new HashMap<>();
        stageIds = new ArrayList<>();
        // The id is appended directly: for id 42 the URL is buildUrl's result followed by "42".
        String url = ApiUrl.buildUrl("project/task/findTask/") + getProjectId();
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // On failure only the dialog is closed; no fragments are made, so the content area
                // stays empty until a tab is chosen.
                LogUtils.logError("onError:" + e.getMessage());
                loadingDialog.dismiss();
            }

            public void handleResponse(String response) {
                LogUtils.logError("jsonString:" + response);
                parseTasks(response);
            }
        });
    }

    private void parseTasks(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Expected shape: {"result":[{"stageId":"...","list":[task objects]}, ...]}.
            JSONArray array = jsonObject.getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                String stageId = jsonObject.getString("stageId");
                // A repeated stageId is listed twice here but the map keeps only its later list,
                // so both positions return that list.
                stageIds.add(stageId); // 添加阶段id
                JSONArray taskArray = jsonObject.getJSONArray("list");
                // 添加每个阶段里的任务
                ArrayList<Task> tasks = new ArrayList<>();
                for (int j = 0; j < taskArray.length(); j++) {
                    // Each task goes back to a string and through Gson, so its fields follow
                    // Task's Gson mapping.
                    Task task = GsonUtils.fromJsonString(taskArray.getJSONObject(j).toString(), Task.class);
                    tasks.add(task);
                }
                taskMap.put(stageId, tasks);
            }
            // Stages 0, 1 and 2 become the soon, being and finish tabs; a stage the reply lacks
            // gets an empty tab. Any further stages are not shown.
            soonFragment = TaskListFragment.newInstance("argument_soon", stageTasks(0));
            beingFragment = TaskListFragment.newInstance("argument_being", stageTasks(1));
            finishFragment = TaskListFragment.newInstance("argument_finish", stageTasks(2));
            // All three are added at once with soon and finish hidden. showTab(0) then hides all
            // and shows soon, so being is not left visible next to it. A recreated screen's
            // restored board makes way for this one.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // instanceof also skips null entries in the fragment list.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof TaskListFragment) {
                    transaction.remove(restored);
                }
            }
            transaction
                    .add(R.id.fl_content,soonFragment)
                    .add(R.id.fl_content,beingFragment)
                    .add(R.id.fl_content,finishFragment)
                    .hide(soonFragment)
                    .hide(finishFragment)
                    .commit();
            showTab(0);
            // Closed only after the fragments are committed and the first tab is shown.
            loadingDialog.dismiss();
        } catch (JSONException e) {
            // On a parse error the fragments stay null; a later tab choice builds them in showTab
            // from whatever stages were read before the failure.
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    private void initPopup() {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_task_progress, null);
        // The popup's views use the same ids as ProjectActivity's popup; onClick maps them to tabs
        // 0, 1 and 2 in this order.
        soonText = (TextView) view.findViewById(R.id.tv_project_unlink);
        beingText = (TextView) view.findViewById(R.id.tv_project_archive);
        finishText = (TextView) view.findViewById(R.id.tv_project_unarchive);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                arrowView.setBackgroundResource(R.mipmap.header_popwindow_arrow_down);
            }
        });
        soonText.setOnClickListener(this);
        beingText.setOnClickListener(this);
        finishText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_image:
                Intent intent = new Intent(this, AddTaskActivity.class);
                // The new task screen gets the same project id this screen was started with.
                intent.putExtra("projectId", getProjectId());
                startActivity(intent);
                break;
            case R.id.ll_title_bar:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    arrowView.setBackgroundResource(R.mipmap.header_popwindow_arrow_up);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                    popupWindow.showAsDropDown(topBar, 0, 0);
                }
                break;
            case R.id.tv_project_unlink:
                showTab(0);
                popupWindow.dismiss();
                break;
            case R.id.tv_project_archive:
                showTab(1);
                popupWindow.dismiss();
                break;
            case R.id.tv_project_unarchive:
                showTab(2);
                popupWindow.dismiss();
                break;
        }
    }

    /** The tasks of the stage at that position, empty when the reply has fewer stages. */
    private ArrayList<Task> stageTasks(int index) {
        // With two stages read, index 2 returns a new empty list. Otherwise the map always has an
        // entry, because parseTasks puts one for every id it adds.
        return index < stageIds.size() ? taskMap.get(stageIds.get(index)) : new ArrayList<Task>();
    }

    public ArrayList<String> getStageIds() {
        // Returns the live list itself, so changes made by a caller also change which stage each
        // tab uses.
        return stageIds;
    }

    /**
     * A linear scan returns the first matching position, or -1 when the id is not one of the
     * reply's stages.
     */
    public int indexOfStage(String stageId) {
        for (int i = 0; i < stageIds.size(); i++) {
            if (stageIds.get(i).equals(stageId)) {
                return i;
            }
        }
        return -1;
    }

    public void showTab(int index) {
        // Repeating the current tab does nothing; tabIndex is set before the transaction, so a
        // quick second call is also skipped.
        if (tabIndex != index) {
            tabIndex = index;
            resetTabColors();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            hideAllFragments(transaction);
            switch (index) {
                case 0:// 即将开始
                    toolbarTitle.setText("即将开始");
                    soonText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    // Reached only when a tab is chosen before parseTasks has built the fragments,
                    // as after a parse error.
                    if (soonFragment == null) {
                        soonFragment = TaskListFragment.newInstance("argument_soon", stageTasks(0));
                        // Added without a tag; parseTasks finds restored ones by type rather than
                        // by tag.
                        transaction.add(R.id.fl_content, soonFragment);
                    } else {
                        transaction.show(soonFragment);
                    }
                    break;
                case 1: // 正在进行
                    toolbarTitle.setText("正在进行");
                    beingText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    if (beingFragment == null) {
                        beingFragment = TaskListFragment.newInstance("argument_being", stageTasks(1));
                        transaction.add(R.id.fl_content, beingFragment);
                    } else {
                        transaction.show(beingFragment);
                    }
                    break;
                case 2: // 已完成
                    toolbarTitle.setText("已完成");
                    finishText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    if (finishFragment == null) {
                        finishFragment = TaskListFragment.newInstance("argument_finish", stageTasks(2));
                        transaction.add(R.id.fl_content, finishFragment);
                    } else {
                        transaction.show(finishFragment);
                    }
                    break;
            }
            transaction.commit();
        }
    }

    private void resetTabColors() {
        soonText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        beingText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        finishText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
    }

    /**
     * Null checks let this run before parseTasks has built any fragment.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (soonFragment != null) {
            transaction.hide(soonFragment);
        }
        if (beingFragment != null) {
            transaction.hide(beingFragment);
        }
        if (finishFragment != null) {
            transaction.hide(finishFragment);
        }
    }

}
