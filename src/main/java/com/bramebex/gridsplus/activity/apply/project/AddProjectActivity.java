/*
 * A form for creating a project from a title, a description and a radio choice that sets a secret
 * flag. Save validates both fields and posts them as JSON to the project/project/create endpoint.
 * On a good reply, the returned project is parsed and given the current user's name as leader. It
 * is then posted as a ProjectEvent on the default EventBus, and the screen closes. Back closes the
 * screen without sending anything.
 */
package com.bramebex.gridsplus.activity.apply.project;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Project;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.ProjectEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProjectActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit, detailEdit;
    private RadioGroup radioGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_project;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        titleEdit = (EditText) findViewById(R.id.edt_title);
        detailEdit = (EditText) findViewById(R.id.edt_detail);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        // Both toolbar buttons are routed to onClick below, which tells them apart by view id.
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("新增项目");
        toolbarRightText.setText("保存");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                // Trimming makes input that is only whitespace count as empty, so it is refused
                // below.
                String title = titleEdit.getText().toString().trim();
                String brief = detailEdit.getText().toString().trim();
                // Title is checked first, so with both fields empty only the title message is
                // shown.
                if ("".equals(title)) {
                    Toast.makeText(AddProjectActivity.this, "项目标题输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(brief)) {
                    Toast.makeText(AddProjectActivity.this, "项目描述输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With rb_private checked secret is 0; any other state, including no button
                // checked (id -1), sends 1.
                int secret = 0;
                if (radioGroup.getCheckedRadioButtonId() != R.id.rb_private) {
                    secret = 1;
                }
                createProject(title, brief, secret);
                break;
        }
    }

    private void createProject(String title, String brief, int secret) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("brief", brief);
            jsonObject.put("secret", secret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is sent as the raw request body with a JSON media type; the reply arrives in
        // the StringCallback below.
        OkHttpUtils.postString().url(ApiUrl.buildUrl("project/project/create"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // The form keeps its input after a failure, so the user can press save
                        // again.
                        LogUtils.logError("onError:" + e);
                        Toast.makeText(AddProjectActivity.this, "创建项目失败", Toast.LENGTH_SHORT).show();
                    }

                    public void handleResponse(String response) {
                        LogUtils.logError("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must hold an object under "result"; if it is missing or
                            // not an object, a JSONException is thrown and the failure toast is
                            // shown instead.
                            JSONObject result = jsonObject.getJSONObject("result");
                            Project project = GsonUtils.fromJsonString(result.toString(), Project.class);
                            // Needs MainActivity.instance to be set; the leader name comes from
                            // it, not from the reply.
                            project.setLeaderName(MainActivity.instance.getMyUserName());
                            // The event carries the project with its leader name already filled
                            // in, and is posted before this screen finishes.
                            EventBus.getDefault().post(new ProjectEvent(project));
                            Toast.makeText(AddProjectActivity.this, "创建项目成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (JSONException e) {
                            Toast.makeText(AddProjectActivity.this, "创建项目失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
    }

}
