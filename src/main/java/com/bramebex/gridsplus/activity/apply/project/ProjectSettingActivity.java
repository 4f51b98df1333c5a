/*
 * Shows a project's secrecy setting and its member grid, and lets the project's creator change
 * both. initData reads the project and a creator flag from the launching intent. Non-creators get
 * disabled radio buttons and no edit controls. The member list is fetched from the server into the
 * shared `members` list, which the grid adapter renders directly. The same list is handed to the
 * member-editing screens and updated in place from their results. Submitting posts the chosen
 * secret value and returns it to the caller before finishing.
 */
package com.bramebex.gridsplus.activity.apply.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.activity.apply.ModifyParterActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.Project;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSettingActivity extends BaseActivity implements
        View.OnClickListener {
    private RadioGroup radioGroup;
    private Button submitButton;
    private Button addMemberButton;
    private TextView queryView;
    private GridView memberGrid;

    /**
     * Comes from the "project" intent extra and must be present, since initData reads its secret
     * and id right away.
     */
    private Project project;
    /**
     * Backing list of memberAdapter; it is mutated in place, never reassigned, so the adapter
     * keeps seeing every change after notifyDataSetChanged.
     */
    private ArrayList<Employee> members;
    private BaseViewHolderAdapter<Employee> memberAdapter;
    /**
     * True only when the launcher passed "isCreator"; it defaults to false, which puts the screen
     * in read-only mode.
     */
    private boolean creator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        submitButton = (Button) findViewById(R.id.btn_submit);
        addMemberButton = (Button) findViewById(R.id.btn_add_member);
        memberGrid = (GridView) findViewById(R.id.gv_member);
        queryView = (TextView) findViewById(R.id.tv_query);


        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        queryView.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        toolbarTitle.setText("项目设置");
        project = (Project) getIntent().getSerializableExtra("project");
        creator = getIntent().getBooleanExtra("isCreator", false);
        // Relies on the radio group's first two children being the two secrecy options; disabling
        // them keeps the current choice visible but fixed.
        if (!creator) {
            //不是项目创建者
            radioGroup.getChildAt(0).setEnabled(false);
            radioGroup.getChildAt(1).setEnabled(false);
            queryView.setVisibility(View.GONE);
            addMemberButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }

        // A secret of 0 checks the first option; any other value checks the second.
        if (project.getSecret() == 0) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        } else ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);

        members = new ArrayList<Employee>();

        // Each cell shows the employee's name and loads the head image from PORTAL_URL joined with
        // the employee's relative image path.
        memberAdapter = new BaseViewHolderAdapter<Employee>(this, members, R.layout.gridview_icon_item) {
            @Override
            public void convert(CommonViewHolder helper, Employee item, int position) {
                helper.setText2(R.id.tv_name, item.getUserName());
                Glide.with(context).
                        load(ApiUrl.PORTAL_URL + item.getHeadImgUrl()).
                        into((ImageView) helper.findView(R.id.civ_image));
            }
        };
        memberGrid.setAdapter(memberAdapter);

        // The project id is appended as a path segment, so id 42 requests ".../queryMember/42". A
        // failed request is only logged, leaving the grid empty.
        OkHttpUtils.get().
                url(ApiUrl.buildUrl("project/project/queryMember" + "/" + project.getId())).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError("response:" + response);
                        parseMembers(response);
                    }
                });
    }

    /**
     * Expects an object whose "result" array holds employee objects; each is converted with Gson
     * and appended, not replacing earlier entries. If parsing fails midway, employees added before
     * the failure stay in the list, but the adapter is not notified.
     */
    private void parseMembers(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray result = json.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                Employee employee = GsonUtils.fromJsonString(obj.toString(),Employee.class);
                members.add(employee);
            }

            memberAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.btn_submit:
                submitSecret();
                break;
            // The member list goes along as "data", and the result comes back through
            // onActivityResult under result code 200.
            case R.id.tv_query: {
                Intent intent = new Intent(ProjectSettingActivity.this,ModifyParterActivity.class);
                intent.putExtra("projectId",project.getId());
                intent.putExtra("vtorkey",project.getVtorKey());
                intent.putExtra("data",members);
                startActivityForResult(intent,101);
            }
                break;
            case R.id.btn_add_member:
                // Sends the current members so the picker can see who is already present;
                // additions return under result code 1.
                Intent intent = AddMembersActivity.createIntentWithProject(this,"添加参与人员", project.getId(),members);
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * The rb_private option maps to 0 and the other option to 1. The value is copied into a final
     * local so the callback can return it.
     */
    private void submitSecret() {
        int secret = 0;
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_private) {
            secret = 0;
        } else secret = 1;

        final int selected = secret;
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("secret", secret);
            json.put("id", project.getId());
            json.put("vtorKey", project.getVtorKey());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String url = ApiUrl.buildUrl("project/project/update");

        // The body looks like {"secret":1,"id":...,"vtorKey":...}, sent as UTF-8 JSON.
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/json;charset=utf-8")).
                content(json.toString()).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                        Toast.makeText(ProjectSettingActivity.this, "更新项目失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError("response:" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Reading "result" as an object is the success test: if it is missing
                            // or not an object, JSONException leads to the failure toast and the
                            // screen stays open.
                            JSONObject result = json.getJSONObject("result");
                            Toast.makeText(ProjectSettingActivity.this, "更新项目成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("secret", selected);
                            // The caller receives the chosen secret in the "secret" extra with
                            // RESULT_OK.
                            setResult(RESULT_OK,intent);
                            ProjectSettingActivity.this.finish();
                        } catch (JSONException e) {
                            Toast.makeText(ProjectSettingActivity.this, "更新项目失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Branches on resultCode rather than requestCode. Code 1 merges the "objects" list, skipping
     * employees that Employee.equals already finds in members. Code 200 replaces the whole list
     * with "data".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        Bundle extras = data.getExtras();
        if (resultCode == 1) {

            ArrayList<Employee> result = extras.getParcelableArrayList("objects");
            for (Employee em : result) {
                if (!members.contains(em)) {
                    members.add(em);
                }
            }

            memberAdapter.notifyDataSetChanged();

        } else if (resultCode == 200){
            ArrayList<Employee> result = extras.getParcelableArrayList("data");
            // Empties the list but keeps the same instance bound to the adapter, so the following
            // addAll shows the edited list.
            members.removeAll(members);
            members.addAll(result);
            memberAdapter.notifyDataSetChanged();
        }
    }
}
