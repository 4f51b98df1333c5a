/*
 * Screen for composing and publishing a notice with a title, body, priority, target departments,
 * pictures and one document attachment. Picture and attachment choices are held in fields and in
 * the picture grid; pressing publish validates the text and then asks for write-storage
 * permission. The grant callback starts a chain: the first selected picture is shrunk, saved to
 * the cache directory and uploaded, and its returned id becomes an img tag appended to the body;
 * then the attachment is uploaded, and finally the notice JSON is posted. Each step starts the
 * next from its success callback, and every failure dismisses the shared progress dialog.
 */
package com.bramebex.gridsplus.activity.apply.notice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.my.PhotoViewActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.biz.CommonResult;
import com.bramebex.gridsplus.utils.BitmapUtils;
import com.bramebex.gridsplus.utils.FileSizeUtils2;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;
import me.nereo.multi_image_selector.MultiImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加公告
 */
public class AddNoticeActivity extends BaseActivity implements View.OnClickListener {

    private View departmentLayout;
    private View priorityLayout;
    private TextView departmentText;
    private TextView priorityText;
    private TextView publishText;
    private TextView annexText;
    private TextView annexNameText;
    private TextView annexTipText;
    private EditText titleEdit;
    private EditText detailEdit;
    private GridView pictureGrid;

    private BaseViewHolderAdapter<String> pictureAdapter;
    /**
     * Paths shown in the grid: the entries of selectedPictures in the same order, followed by the
     * "footerAdd" marker that is always last and draws as the add button; the delete handler
     * relies on this index alignment.
     */
    private List<String> pictureList;
    /**
     * Paths returned by the image selector; null until the first selection, which publishNotice
     * checks before uploading.
     */
    private ArrayList<String> selectedPictures;

    /**
     * Local path of the chosen attachment, or null when there is none; publishing uploads it only
     * when non-null.
     */
    private String annexPath;
    /**
     * Index into priorityLevels picked in the priority dialog and sent as the "level" string;
     * stays 0 unless the dialog is used.
     */
    private int priorityLevel;
    private String title;// 标题
    private String content;// 内容
    /**
     * Accumulates img tags built from uploaded picture ids, and is appended to the body when the
     * notice is submitted after an image upload.
     */
    String imageHtml = "";
    /**
     * Directory prefix for the resized picture written before upload.
     */
    private String cachePath;

    /**
     * Checked state per department index, matching departmentNames positions; a missing key counts
     * as unchecked.
     */
    private Map<Integer, Boolean> selectedDepartments;

    /**
     * Department names copied from the main screen's organ list; null when that list is null or
     * empty.
     */
    private String[] departmentNames;

    String[] priorityLevels = {"普通", "一般", "紧急"};
    /**
     * Toggled by long-pressing a picture; while true, every picture cell shows its delete button.
     */
    private boolean deleteMode;
    /**
     * Created in publishNotice and dismissed by whichever upload or submit callback ends the
     * chain.
     */
    private ProgressDialog publishDialog;

    @Override protected int getLayoutId() {
        return R.layout.activity_add_notice;
    }

    /**
     * Binds the views and routes clicks on the department row, priority row, publish text, back
     * image and both attachment texts to onClick.
     */
    @Override protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        departmentLayout = findViewById(R.id.ll_department);
        priorityLayout = findViewById(R.id.ll_priority);
        departmentText = (TextView) findViewById(R.id.tv_department);
        priorityText = (TextView) findViewById(R.id.tv_priority);
        publishText = (TextView) findViewById(R.id.toolbar_right_text);
        annexText = (TextView) findViewById(R.id.tv_annex);
        annexNameText = (TextView) findViewById(R.id.tv_annex_name);
        annexTipText = (TextView) findViewById(R.id.tv_annex_tip);
        titleEdit = (EditText) findViewById(R.id.edt_title);
        detailEdit = (EditText) findViewById(R.id.edt_detail);
        pictureGrid = (GridView) findViewById(R.id.gv_picture);

        publishText.setVisibility(View.VISIBLE);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        departmentLayout.setOnClickListener(this);
        priorityLayout.setOnClickListener(this);
        publishText.setOnClickListener(this);
        toolbarLeftImage.setOnClickListener(this);
        annexText.setOnClickListener(this);
        annexNameText.setOnClickListener(this);
    }

    @Override protected void initData() {
        toolbarTitle.setText("新增公告");
        publishText.setText("发布");
        cachePath = StringUtils.getCachePath();
        pictureList = new ArrayList<>();
        selectedDepartments = new HashMap<>();

        // The marker is added before the adapter is built, so the grid starts with only the add
        // cell.
        addFooterItem();
        int size = 0;
        if (MainActivity.instance.getOrgans() != null) {
            size = MainActivity.instance.getOrgans().size();
        }
        // With organs present, department 0 is preselected and shown, so a notice goes to the
        // first department unless the user changes it; for example, organs [A, B] give
        // departmentNames [A, B] and the label "A".
        if (size != 0) {
            departmentNames = new String[size];
            for (int i = 0; i < size; i++) {
                departmentNames[i] = MainActivity.instance.getOrgans().get(i).getName();
            }
            selectedDepartments.put(0, true);
            departmentText.setText(departmentNames[0]);
        }
        pictureAdapter = new BaseViewHolderAdapter<String>(this, pictureList, R.layout.gridview_image_item) {
            @Override
            public void convert(CommonViewHolder holder, String item, final int position) {
                View imageDeleteView = holder.findView(R.id.iv_delete);
                // The last position always holds the footer marker, so it shows the add icon
                // instead of its string and never a delete button.
                if (pictureList.size() - 1 == position) {
                    Glide.with(context).load(R.mipmap.image_add).into((ImageView) holder.findView(R.id.iv_image));
                    imageDeleteView.setVisibility(View.GONE);
                } else {
                    if (deleteMode) {
                        imageDeleteView.setVisibility(View.VISIBLE);
                    } else {
                        imageDeleteView.setVisibility(View.GONE);
                    }
                    imageDeleteView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // position is captured when the cell is bound; removing the same index
                            // from both lists keeps them aligned, because pictureList mirrors
                            // selectedPictures ahead of the footer.
                            selectedPictures.remove(position);
                            pictureList.remove(position);
                            pictureAdapter.notifyDataSetChanged();
                        }
                    });

                    Glide.with(context).load(item).into((ImageView) holder.findView(R.id.iv_image));
                }
            }
        };

        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the footer opens the picker; any other cell opens that picture
                // full-size.
                if (position == pictureList.size() - 1) {
                    pickImages();
                } else {
                    String url = pictureList.get(position);
                    PhotoViewActivity.startWithTransition(AddNoticeActivity.this,"",url,view);
                }
            }
        });
        pictureGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the footer does nothing, while on a picture it flips delete mode
                // and rebinds all cells. Returning true consumes the event, so no item click
                // follows.
                if (position != pictureList.size() - 1) {
                    deleteMode = !deleteMode;
                    pictureAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        pictureGrid.setAdapter(pictureAdapter);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_department:
            showDepartmentDialog();
            break;
        case R.id.ll_priority:
            showPriorityDialog();
            break;
        case R.id.tv_annex:
            // Opens a system chooser for a file; the result comes back to onActivityResult with
            // request code 100.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            startActivityForResult(intent, 100);
            break;
        case R.id.tv_annex_name:
            // Tapping the shown attachment name drops the attachment.
            annexPath = null;
            annexNameText.setVisibility(View.GONE);
            break;
        case R.id.toolbar_left_image:
            finish();
            break;
        case R.id.toolbar_right_text:
            // Publishing requires a non-empty trimmed title and body; both are stored in fields
            // because the upload callbacks read them later.
            title = titleEdit.getText().toString().trim();
            content = detailEdit.getText().toString().trim();
            if ("".equals(title)) {
                Toast.makeText(this, "标题输入不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if ("".equals(content)) {
                Toast.makeText(this, "公告内容输入不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Hides the keyboard before the progress dialog appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Publishing continues only through the write-permission grant callback for code 300.
            requestWritePermission();
            break;
        }
    }

    private void requestWritePermission() {
        MPermissions.requestPermissions(this, 300, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs when code 300 is granted. Bitmap decoding and saving run on a new thread, and the chain
     * skips any stage that has nothing to send.
     */
    @PermissionGrant(300)
    public void publishNotice() {
        publishDialog = ProgressDialog.show(AddNoticeActivity.this, "", "发布公告中...");
        new Thread(new Runnable() {
            @Override public void run() {
                if (selectedPictures != null && selectedPictures.size() != 0) {
                    // The sampled bitmap is compressed and written under cachePath with a
                    // timestamp name, e.g. cachePath + "<millis>.jpg", and that file is what gets
                    // uploaded.
                    Bitmap sampleBitmap = BitmapUtils.loadSampledBitmap(selectedPictures.get(0), 800, 480);
                    Bitmap bitmap = BitmapUtils.compressToSize(sampleBitmap, 1024);
                    String path = selectedPictures.get(0);
                    // The suffix keeps the dot: "dir/photo.jpg" gives ".jpg"; a name without one gets ".png".
                    int dot = path.lastIndexOf(".");
                    String suffix = dot > path.lastIndexOf("/") ? path.substring(dot) : "";
                    if (TextUtils.isEmpty(suffix)) {
                        suffix = ".png";
                    }
                    String filePath = cachePath + System.currentTimeMillis() + suffix;
                    BitmapUtils.saveBitmap(filePath, bitmap);

                    File file = new File(filePath);
                    uploadImage(file);
                } else {
                    // Without pictures, the attachment alone is uploaded, or the notice is posted
                    // directly with no annex fields.
                    if (annexPath != null) {
                        File file = new File(annexPath);
                        uploadAttachment(file);
                    } else {
                        submitNotice(title, content, null, null);
                    }
                }
            }
        }).start();
    }

    @PermissionDenied(300)
    public void onWritePermissionDenied() {
        ToastUtils.showSimpleToast(this, "文件写入SDCard失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    /**
     * Uploads the attachment with an extension list matching the check in onActivityResult. The
     * reply's "id" becomes the notice's annexpath and the file name becomes its annexname.
     */
    private void uploadAttachment(final File file) {
        OkHttpUtils.post().url(ApiUrl.PORTAL_URL + "upload")
                .addParams("extensions", "txt,rar,zip,doc,docx,xls,xlsx")
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError("onError:");
                        publishDialog.dismiss();
                        Toast.makeText(AddNoticeActivity.this, "网络故障，发布失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("response:" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String fileId = json.getString("id");
                            // imageHtml is empty here unless an image upload ran first, so the
                            // body carries img tags only in that case.
                            submitNotice(title, content + imageHtml, fileId, file.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or lacks "id" stops the chain with only the
                            // dialog dismissed and no message shown.
                            publishDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Uploads the resized picture; on success its id is turned into a download-URL img tag before
     * the chain moves on.
     */
    private void uploadImage(final File file) {
        LogUtils.logError("fileName:" + file.getName());
        OkHttpUtils.post().url(ApiUrl.PORTAL_URL + "upload")
                .addParams("extensions", "jpg,jpeg,gif,png")
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError("onError:");
                        publishDialog.dismiss();
                        Toast.makeText(AddNoticeActivity.this, "网络故障，上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("response:" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String fileId = json.getString("id");
                            // For example, id "42" yields a tag pointing at PORTAL_URL +
                            // "downLoad?id=42".
                            imageHtml = imageHtml + buildImageTag(ApiUrl.PORTAL_URL + "downLoad?id=" + fileId);
                            if (annexPath != null) {
                                File file = new File(annexPath);
                                uploadAttachment(file);
                            } else {
                                submitNotice(title, content + imageHtml, null, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            publishDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Builds the JSON body and posts it. The annexPath parameter here is the server file id from
     * uploadAttachment, and it shadows the local-path field.
     */
    private void submitNotice(String title, String content, String annexPath, String annexName) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        ArrayList<String> selectIds = new ArrayList<>();
        // Index i of selectedDepartments matches both departmentNames and the organ list, because
        // departmentNames was filled from that list in the same order. It stays null when the
        // main screen has no departments, and then none is sent.
        for (int i = 0; departmentNames != null && i < departmentNames.length; i++) {
            // A null entry means the department was never toggled, so it is skipped.
            if (selectedDepartments.get(i) != null && selectedDepartments.get(i)) {
                selectIds.add(MainActivity.instance.getOrgans().get(i).getId());
            }
        }
        params.put("send_organ_ids", selectIds);
        // Priority is sent as a string, e.g. index 2 gives "2".
        params.put("level", "" + priorityLevel);
        params.put("content", content);
        params.put("type", "1");
        params.put("id", "");
        // Annex fields are sent only when an attachment was uploaded.
        if (annexPath != null) {
            params.put("annexpath", annexPath);
            params.put("annexname", annexName);
        }
        LogUtils.logError(GsonUtils.toJsonString(params));
        LogUtils.logError(ApiUrl.buildUrl("attendance/announcement/save"));
        OkHttpUtils.postString().url(ApiUrl.buildUrl("attendance/announcement/save"))
                .content(GsonUtils.toJsonString(params))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError("onError:");
                        publishDialog.dismiss();
                        Toast.makeText(AddNoticeActivity.this, "发布公告失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        publishDialog.dismiss();
                        // An HTML page returned instead of JSON is treated as a refused
                        // permission.
                        if (response.contains("<!DOCTYPE html>")) {
                            Toast.makeText(AddNoticeActivity.this, "发布公告失败，无权限操作", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CommonResult commonResult = GsonUtils.fromJsonString(response, CommonResult.class);
                        // Code "0" means success: RESULT_OK goes back to the caller and the screen
                        // closes.
                        if (commonResult.getCode().equals("0")) {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            Toast.makeText(AddNoticeActivity.this, "发布公告成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddNoticeActivity.this, "发布公告失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void addFooterItem() {
        // The adapter and click handlers recognise this marker by its position, not by its text.
        pictureList.add("footerAdd");
    }

    private void pickImages() {
        // On API 16 and later, read-storage permission is requested first if it is missing. The
        // grant callback onReadPermissionGranted calls this method again, which then passes the
        // check.
        if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(this, Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            MPermissions.requestPermissions(this, 301, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // Opens the selector for up to nine pictures with a camera option, preselecting the
            // current selectedPictures; results come back with request code 2.
            MultiImageSelector.create(this)
                    .showCamera(true)
                    .count(9)
                    .multi()
                    .origin(selectedPictures)
                    .start(this, 2);
        }
    }

    @PermissionGrant(301)
    public void onReadPermissionGranted() {
        pickImages();
    }

    @PermissionDenied(301)
    public void onReadPermissionDenied() {
        ToastUtils.showSimpleToast(this, "读取SDCard失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Hands permission results to MPermissions, which calls the annotated grant or deny method
        // for the request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // The selector returns the full new selection, so the grid list is rebuilt from it
                // plus the footer. An empty result replaces selectedPictures but leaves the grid
                // as it was.
                selectedPictures = data.getStringArrayListExtra("select_result");
                if (selectedPictures.size() != 0) {
                    // Calling removeAll with the list itself empties it.
                    pictureList.removeAll(pictureList);
                    pictureList.addAll(selectedPictures);
                    addFooterItem();
                }
                LogUtils.logError("size:" + pictureList.size());
                pictureAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                String path = FileSizeUtils2.getPath(this, data.getData());
                LogUtils.logError(path);
                // Only the extensions that the attachment upload accepts are allowed.
                if (path.endsWith(".txt") || path.endsWith(".rar") || path.endsWith(".zip") || path.endsWith(".doc")
                        || path.endsWith(".docx") || path
                        .endsWith(".xls") || path.endsWith(".xlsx")) {
                    double size = FileSizeUtils2.getFileSize(path, 1);
                    LogUtils.logError(size + "Byte");
                    // The limit is 10 × 1024 × 1024 = 10,485,760, in the same unit that is logged
                    // as bytes.
                    if (size > 10 * 1024 * 1024) {
                        Toast.makeText(this, "上传文件大小不能超过10M", Toast.LENGTH_SHORT).show();
                    } else {
                        annexPath = path;
                        annexTipText.setVisibility(View.GONE);
                        annexNameText.setVisibility(View.VISIBLE);
                        // The label keeps the leading slash: "/sdcard/a.doc" shows "/a.doc".
                        annexNameText.setText(path.substring(path.lastIndexOf("/")));
                    }
                } else {
                    Toast.makeText(this, "上传文件类型错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Single-choice list where the tapped index becomes priorityLevel and the label; tapping the
     * third item sets level 2 and shows "紧急".
     */
    private void showPriorityDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择公告级别")
                .setItems(priorityLevels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        LogUtils.logError("" + which);
                        priorityLevel = which;
                        priorityText.setText(priorityLevels[which]);
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Multi-choice dialog seeded from selectedDepartments. Each toggle writes straight into that
     * map, so a choice stands even before confirming. Because the dialog cannot be cancelled, the
     * confirm button is the way out.
     */
    private void showDepartmentDialog() {
        if (departmentNames == null) {
            Toast.makeText(this, "无部门数据", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builtder = new AlertDialog.Builder(this);
        builtder.setTitle("选择发送部门");
        boolean[] initcheckedItems = new boolean[departmentNames.length];
        for (int i = 0; i < initcheckedItems.length; i++) {
            if (selectedDepartments.get(i) != null && selectedDepartments.get(i)) {
                initcheckedItems[i] = true;
            } else {
                initcheckedItems[i] = false;
            }
        }

        builtder.setMultiChoiceItems(departmentNames, initcheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedDepartments.put(which, isChecked);
            }
        });

        builtder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label joins the checked names, each followed by "、": A and C checked give
                // "A、C、", and none checked gives an empty label.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < departmentNames.length; i++) {
                    if (selectedDepartments.get(i) != null && selectedDepartments.get(i)) {
                        sb.append(departmentNames[i] + "、");
                    }
                }
                departmentText.setText(sb.toString());
            }
        });
        builtder.setCancelable(false);
        builtder.show();
    }

    /**
     * Returns a line break and an img tag with the URL unquoted as both src and _src; URL u gives
     * "<br/> <img src=u _src=u/>".
     */
    private String buildImageTag(String imgUrl) {
        return "<br/> <img src=" + imgUrl + " _src=" + imgUrl + "/>";
    }

}
