/*
 * Shows a checkable list of tasks or projects fetched from the server and returns the ticked ones
 * to the caller. A caller starts it through createIntent with a title and a type. initData builds
 * the adapter and calls loadData, whose response parseData turns into SelectData rows plus a
 * parallel checkedStates list of the same length. The row views and the click handlers read and
 * write that shared list by position, and the confirm button gathers the positions marked true
 * into the result.
 */
package com.bramebex.gridsplus.activity.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.Project;
import com.bramebex.gridsplus.bean.SelectData;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDataActivity extends BaseActivity implements View.OnClickListener {

    private List<SelectData> dataList;
    /**
     * One flag per entry of dataList at the same index; both lists are filled in parseData, and
     * every lookup by position in the adapter and the click handlers relies on their sizes
     * matching.
     */
    private List<Boolean> checkedStates;
    private BaseViewHolderAdapter<SelectData> adapter;
    private ListView listView;
    /**
     * Read from the intent extra: 1 turns rows into tasks and 2 into projects; any value other
     * than 2 fetches the task URL, but parseData adds rows only for 1 and 2.
     */
    private int type;
    private View loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_task;
    }

    /**
     * Builds the launching intent; the keys "title" and "type" must match those read back by
     * getTitleExtra and getType, and the picked rows come back through the activity result.
     */
    public static Intent createIntent(Context context, String title, int type) {
        Intent intent = new Intent(context, SelectDataActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
        toolbarRightText.setText("确定");
        toolbarTitle.setText(getTitleExtra());
        listView = findViewOf(R.id.lv_data);
        loadingLayout = findViewById(R.id.ll_load_layout);
    }

    @Override
    protected void initData() {
        // Must be set before loadData runs, since both the URL choice and the parsing branch read
        // it.
        type = getType();
        dataList = new ArrayList<>();
        checkedStates = new ArrayList<>();
        adapter = new BaseViewHolderAdapter<SelectData>(SelectDataActivity.this, dataList, R.layout.listview_select_data) {
            @Override
            public void convert(CommonViewHolder holder, SelectData data, final int position) {
                holder.setText2(R.id.tv_title, data.getTitle());

                final CheckBox checkBox = holder.findView(R.id.chb_member);
                // The ListView recycles row views, so the box state is applied again from
                // checkedStates on every bind rather than kept in the view.
                if (checkedStates.get(position)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        // The platform toggles the box before calling this listener, so isChecked
                        // already holds the new state that is copied back.
                        checkedStates.set(position, checkBox.isChecked());
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row body rather than on the box toggles it by hand; a checked box
                // is always cleared, while an unchecked box is ticked only when it is enabled.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.chb_member);
                //当前已经选中了,取消选中
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    checkedStates.set(position, false);
                } else if (!checkBox.isChecked() && checkBox.isEnabled()) {
                    //当前选项未被选且没有被禁用
                    checkBox.setChecked(true);
                    checkedStates.set(position, true);
                }
            }
        });
        loadData();
    }

    private void loadData() {
        String urlTail;
        // type 2: projects, otherwise tasks
        if (type == 2) {
            urlTail = "project/project/query/0";
        } else {
            urlTail = "project/task/queryMyManage";
        }
        String url = ApiUrl.buildUrl(urlTail);
        // Asynchronous GET: a successful body goes to parseData, and a failure ends the loading
        // state through showList(false).
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleJson(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e.getMessage());
                showList(false);
            }

            public void handleJson(String jsonString) {
                LogUtils.logError("jsonString:" + jsonString);
                parseData(jsonString);
            }

        });
    }

    private void parseData(String jsonString) {
        JSONArray jsonArray = null;
        try {
            // Expects an object with a "result" array; a missing key or a malformed body throws
            // JSONException and falls into the failure branch.
            jsonArray = new JSONObject(jsonString).getJSONArray("result");
            // Walks the array from the last element down, so rows appear in reverse response
            // order: a result of [A, B, C] is listed as C, B, A.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (type == 1) {
                    Task task = GsonUtils.fromJsonString(jsonObject.toString(), Task.class);
                    dataList.add(new SelectData(task.getId(), task.getTitle()));
                } else if (type == 2) {
                    Project project = GsonUtils.fromJsonString(jsonObject.toString(), Project.class);
                    dataList.add(new SelectData(project.getId(), project.getTitle()));
                }
            }
            // Adds one false flag per row, which gives checkedStates the same size as dataList
            // before the adapter is told to redraw.
            for (int i = 0; i < dataList.size(); i++) {
                checkedStates.add(false);
            }
            showList(true);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            showList(false);
        }
    }

    /**
     * Hides the loading layout and reveals the list in both outcomes; on failure the list stays
     * empty and a toast reports it.
     */
    private void showList(boolean success) {
        if (!success) {
            ToastUtils.showSimpleToast(this, "加载数据失败");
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
            case R.id.toolbar_right_text:
                // Collects the checked rows in list order; with nothing ticked the screen stays
                // open with a hint, otherwise the rows go back as a parcelable list under "data"
                // with RESULT_OK.
                ArrayList<SelectData> result = new ArrayList<>();
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        result.add(dataList.get(i));
                    }
                }
                if (result.size() == 0) {
                    Toast.makeText(this, "你还没选中任何一项", Toast.LENGTH_SHORT).show();
                } else {
                    LogUtils.logError("size:" + result.size());
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("data", result);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    public int getType() {
        // Defaults to 0 when the extra is absent, which fetches the task URL but yields no rows.
        return getIntent().getIntExtra("type", 0);
    }

    public String getTitleExtra() {
        return getIntent().getStringExtra("title");
    }
}
