/*
 * Changes my avatar in three steps that run strictly in order. The picked image is copied into a
 * cache file and previewed. That file is uploaded to PORTAL_URL + "upload", which answers with a
 * file id. The id is then posted to core/employee/updateHeadImg. The progress dialog appears just
 * before the upload. It is dismissed either on final success, which returns result 200 and closes
 * the screen, or in onFailure, the one exit for every error after the copy.
 */
package com.bramebex.gridsplus.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows my avatar (extra "imageUrl"); "更换" picks an image, uploads it and makes it my avatar on
 * the server. The caller gets result 200 with the file "id" and "isUpdate".
 */
public class ModifyAvatarActivity extends BaseActivity {

    /**
     * Request code that tells onActivityResult the gallery pick apart from other results.
     */
    private static final int REQUEST_PICK = 1;

    private PhotoView photoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_avatar;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        photoView = (PhotoView) findViewById(R.id.iv_photo);
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection opens the device's image picker.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            }
        });
    }

    @Override
    protected void initData() {
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("个人头像");
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText("更换");
        // The current avatar is loaded from the URL the caller passes as "imageUrl".
        Glide.with(this).load(getIntent().getStringExtra("imageUrl")).into(photoView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result without a URI is ignored.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The upload accepts jpg, jpeg, gif and png by the file name's extension.
            String name = uri.getLastPathSegment();
            // A picked URI often ends in a media id with no extension, so "avatar.jpg" gives the
            // upload an accepted extension.
            if (name == null || !name.contains(".")) {
                name = "avatar.jpg";
            }
            // The copy goes to the app's cache directory; a later pick with the same name
            // overwrites it.
            File file = new File(getCacheDir(), name);
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, so the copy runs in 8 KB chunks until
                // then.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
                // Returns before the progress dialog is shown, so there is nothing to dismiss.
                return;
            }
            // The preview shows the picked file at once, before the upload finishes.
            Glide.with(this).load(file).into(photoView);
            showProgressDialog("上传中");
            uploadImage(file);
        }
    }

    private void uploadImage(File file) {
        // A multipart post: the allowed extensions as a form field, plus the file under the part
        // name "file" with its local name.
        OkHttpUtils.post()
                .url(ApiUrl.PORTAL_URL + "upload")
                .addParams("extensions", "jpg,jpeg,gif,png")
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response that is not JSON or has no int "id" goes to onFailure, as
                            // does a JSONException from updateHeadImg.
                            updateHeadImg(new JSONObject(response).getInt("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        onFailure();
                    }
                });
    }

    /** Stores the uploaded file as my avatar. */
    private void updateHeadImg(final int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The server gets the id as a string under "fileId".
        jsonObject.put("fileId", String.valueOf(id));
        OkHttpUtils.postString()
                .url(ApiUrl.buildUrl("core/employee/updateHeadImg"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only code "0" completes the change; the dialog is dismissed here
                            // because this is the success exit.
                            if ("0".equals(new JSONObject(response).getString("code"))) {
                                dismissProgressDialog();
                                Toast.makeText(ModifyAvatarActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("id", String.valueOf(id));
                                intent.putExtra("isUpdate", true);
                                // The result code is 200 rather than RESULT_OK, so the caller must
                                // check for 200; "id" is sent as a string.
                                setResult(200, intent);
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A non-zero code or an unparsable response ends in the same failure path
                        // as a network error.
                        onFailure();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        onFailure();
                    }
                });
    }

    /**
     * The one failure exit after the copy: it closes the dialog and shows a toast, and the screen
     * stays open for another pick.
     */
    private void onFailure() {
        dismissProgressDialog();
        Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
    }
}
