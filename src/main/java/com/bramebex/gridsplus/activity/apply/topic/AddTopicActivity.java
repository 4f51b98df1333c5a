/*
 * Collects a title, label, description and body for a new topic, with one optional image, and
 * posts them to the server. Tapping save checks the four fields and then requests write-storage
 * permission with code 300. When that is granted, compressAndUploadImage either submits at once
 * or, if an image was picked, shrinks it on a background thread, saves a copy under imageDir,
 * uploads it, and then submits with the returned fileId. Tapping the image requests read
 * permission with code 301 and opens the picker, whose result with request code 2 sets
 * selectedImagePath. The text fields and fileId are shared state, so onClick must fill them before
 * submitTopic reads them from a network callback.
 */
package com.bramebex.gridsplus.activity.apply.topic;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.BitmapUtils;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加话题
 */

public class AddTopicActivity extends BaseActivity implements View.OnClickListener{
    private EditText etTitle;
    private EditText etlabel;
    private EditText etText;
    private EditText etDescription;
    private ImageView ivTopicImage;

    /**
     * Set from the inputs only when save is tapped, and read later by submitTopic.
     */
    private String title,label,description,content;
    /**
     * Stays null until the picker returns a path; compressAndUploadImage treats null as "no image"
     * and skips the upload.
     */
    private String selectedImagePath;
    private String imageDir;
    //上传返回的fileId
    private int fileId;
    /**
     * Created in compressAndUploadImage before any network call, then dismissed by every error
     * callback and by the submit response.
     */
    private ProgressDialog uploadDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_topic;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        etTitle = (EditText) findViewById(R.id.et_title);
        etlabel = (EditText) findViewById(R.id.et_label);
        etDescription = (EditText) findViewById(R.id.et_description);
        etText = (EditText) findViewById(R.id.et_text);
        ivTopicImage = (ImageView) findViewById(R.id.iv_topic_image);

        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setGravity(Gravity.TOP);
        editText.setHorizontallyScrolling(false);
        // Both toolbar items and the image route clicks to onClick: the left image closes the
        // screen, and the right text acts as save.
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
        ivTopicImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("新建话题");
        toolbarRightText.setText("保存");
        // Makes sure the directory exists before compressAndUploadImage writes compressed copies
        // into it.
        imageDir = StringUtils.getImageDir();
        File dir = new File(imageDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                // Values are trimmed, so input made only of whitespace counts as empty. The checks
                // run in the order title, label, description, content, and only the first empty
                // field is reported.
                title = etTitle.getText().toString().trim();
                label = etlabel.getText().toString().trim();
                content = etText.getText().toString().trim();
                description = etDescription.getText().toString().trim();
                if(TextUtils.isEmpty(title)){
                    Toast.makeText(this, "标题内容输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(label)){
                    Toast.makeText(this, "话题标签输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(description)){
                    Toast.makeText(this, "话题描述输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(this, "话题正文输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submission continues only through the permission result, which arrives in
                // onRequestPermissionsResult and reaches compressAndUploadImage on grant or
                // onWriteStorageDenied on denial.
                MPermissions.requestPermissions(AddTopicActivity.this,300,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.iv_topic_image:
                MPermissions.requestPermissions(this,301,Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
        }
    }

    /**
     * Opens the picker in single-selection mode with the camera allowed, using request code 2,
     * which onActivityResult checks.
     */
    @PermissionGrant(301)
    public void openImageSelector() {
        // 开启图片选择器
        MultiImageSelector imageSelector = MultiImageSelector.create(this);
        imageSelector.showCamera(true);
        imageSelector.single();
        imageSelector.start(this, 2);
    }
    @PermissionDenied(301)
    public void onReadStorageDenied(){
        ToastUtils.showSimpleToast(this,"读取SDCard失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // MPermissions calls the @PermissionGrant or @PermissionDenied method that matches
        // requestCode, such as compressAndUploadImage for 300.
        MPermissions.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called from the background thread in compressAndUploadImage. It posts the file as multipart
     * together with the allowed extensions. On success the JSON goes to parseUploadResponse, which
     * chains into submitTopic.
     */
    private void uploadImage(File file) {
        //上传图片
        LogUtils.logError("fileName:"+file.getName());
        // The saved copy's name always ends in an extension set by compressAndUploadImage, so a
        // dot is found here. For example, "123.jpg" logs ".jpg".
        LogUtils.logError("fileName:"+file.getName().substring(file.getName().lastIndexOf(".")));


        OkHttpUtils.post()
                .url(ApiUrl.PORTAL_URL + "upload")
                .addParams("extensions","jpg,jpeg,gif,png")
                .addFile("file",file.getName(), file)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onResponse(String response) {
                        parseUploadResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError("onError:");
                        uploadDialog.dismiss();
                        Toast.makeText(AddTopicActivity.this, "网络故障，上传失败", Toast.LENGTH_SHORT).show();
                    }
                    public void parseUploadResponse(String response){
                        LogUtils.logError("response:"+response);
                        try {
                            JSONObject response_obj = new JSONObject(response);
                            // The integer "id" in the response becomes fileId. If "id" is missing
                            // or not an integer, a JSONException follows: the dialog closes and
                            // nothing is submitted or shown.
                            fileId = response_obj.getInt("id");
                            //提交数据
                            submitTopic();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uploadDialog.dismiss();
                        }
                    }
                });
    }

    private void submitTopic(){
        // The map is serialized to JSON and sent as application/json. fileId is sent as 0 when no
        // image was uploaded, because the field is only assigned in parseUploadResponse.
        Map<String, Object> params = new HashMap<>();
        params.put("title",title);
        params.put("depict",description);
        params.put("lable",label);
        params.put("fileId", fileId);
        params.put("content", content);
        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl("topic/topic/saveTopic"))
                .content(GsonUtils.toJsonString(params))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        parseSubmitResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        uploadDialog.dismiss();
                        Toast.makeText(AddTopicActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    public void parseSubmitResponse(String response){
                        LogUtils.logError("response:"+response);
                        // The dialog is closed before parsing, so it also closes when the response
                        // is not valid JSON.
                        uploadDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a "code" of "0" counts as success. RESULT_OK then tells the
                            // calling screen that a topic was saved.
                            if(jsonObject.getString("code").equals("0")){
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                AddTopicActivity.this.finish();
                                Toast.makeText(AddTopicActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(AddTopicActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddTopicActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @PermissionGrant(300)
    public void compressAndUploadImage(){
        // The dialog is shown before either branch, because both submitTopic and the upload
        // callbacks dismiss it.
        uploadDialog = ProgressDialog.show(this, "", "上传数据中...");
        // With no image picked, the topic is submitted directly with fileId left as it is.
        if (selectedImagePath == null) {
            submitTopic();
            return;
        }
        // Decoding, compressing and saving run off the main thread, and uploadImage is started
        // from this thread as well.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.loadSampledBitmap(selectedImagePath, 800, 480);
                bitmap = BitmapUtils.compressToSize(bitmap, 1024);
                // The extension keeps its dot. For example, "/sdcard/a.jpg" gives ".jpg", and the
                // copy is saved as imageDir plus the current milliseconds plus ".jpg", so each
                // save gets a new name. A file name without a dot gets ".png".
                int dot = selectedImagePath.lastIndexOf(".");
                String fileName = dot > selectedImagePath.lastIndexOf("/") ? selectedImagePath.substring(dot) : "";
                if(TextUtils.isEmpty(fileName)){
                    fileName = ".png";
                }
                String path = imageDir+System.currentTimeMillis()+fileName;
                BitmapUtils.saveBitmap(path,bitmap);
                File uploadFile = new File(path);
                uploadImage(uploadFile);
            }
        }).start();
    }
    @PermissionDenied(300)
    public void onWriteStorageDenied(){
        // Shown when write permission is refused; nothing is uploaded or submitted in that case.
        ToastUtils.showSimpleToast(this,"文件写入SDCard失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the one given to imageSelector.start. Because the picker is
        // single-select, only the first entry of "select_result" is used.
        if(requestCode == 2){
            if(resultCode == RESULT_OK){
                List<String> selectedPath = data.getStringArrayListExtra("select_result");
                selectedImagePath = selectedPath.get(0).toString();
                LogUtils.logError(selectedImagePath);
                // A non-empty path is previewed in ivTopicImage and kept for the upload on save.
                if (!TextUtils.isEmpty(selectedImagePath)) {
                    Glide.with(AddTopicActivity.this).load(selectedImagePath).into(ivTopicImage);
                }
            }
        }
    }
}
