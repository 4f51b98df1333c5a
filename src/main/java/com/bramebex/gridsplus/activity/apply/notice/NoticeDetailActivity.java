/*
 * Shows one announcement, chosen by the "noticeId" intent extra, and lets the user fetch and open
 * its attachment. initData starts the detail and organ requests and posts a runnable that measures
 * the content area. The detail reply becomes the notice field and fills the header. After a 400 ms
 * delay, its HTML is adjusted with Jsoup and rendered by RichText into contentView, with tall
 * images scaled against the measured height. A non-empty annexpath triggers a file-name lookup
 * that reveals the attachment row. Tapping that row builds a local path under the download
 * directory, checks with canonical paths that it stays inside it, and then either opens an
 * existing file or offers to download it first.
 */
package com.bramebex.gridsplus.activity.apply.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.my.PhotoViewActivity;
import com.bramebex.gridsplus.bean.Notice;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.FileSizeUtils2;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zzhoujay.richtext.ImageFixCallback;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.OnImageClickListener;
import com.zzhoujay.richtext.RichText;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the intent in initData and used in the detail and organ request URLs.
     */
    private String noticeId;
    private TextView contentView;
    private TextView titleView;
    private TextView dateView;
    private TextView usernameView;
    private TextView annexView;
    private View annexLayout;
    private ImageView levelImageView;
    /**
     * Null until the detail response parses. loadAnnex, which makes the attachment row visible,
     * runs only after it is set.
     */
    private Notice notice;
    /**
     * Recreated for each download and dismissed when the download ends or fails.
     */
    ProgressDialog downloadDialog;
    /**
     * Shown at the start of initData and dismissed on either detail failure path or after the
     * content is rendered.
     */
    private ProgressDialog loadingDialog;
    /**
     * Base directory for attachments: each one is stored at downloadDir + annexpath, under the
     * name annexname.
     */
    private String downloadDir;
    /**
     * Created with the activity on the main thread, so the runnable posted by showDetail runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private TextView departmentView;
    /**
     * Size of the screen's content area, taken in initData's runnable once it is laid out, and used
     * when scaling images. It is 0 until that runnable runs.
     */
    private int contentHeight;
    private int contentWidth;
    /**
     * Filled by loadOrgans with organ names joined by "、".
     */
    private String organNames = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        departmentView = (TextView) findViewById(R.id.tv_department);
        annexView = (TextView) findViewById(R.id.tv_annex);
        usernameView = (TextView) findViewById(R.id.tv_username);
        annexLayout = findViewById(R.id.ll_annex);
        levelImageView = (ImageView) findViewById(R.id.iv_image);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        annexLayout.setOnClickListener(this);
        toolbarTitle.setText("公告详情");
    }

    @Override
    protected void initData() {
        // Shown before any request starts, so it covers the whole detail load.
        loadingDialog = ProgressDialog.show(this, null, "加载中...");
        noticeId = getIntent().getStringExtra("noticeId");
        downloadDir = StringUtils.getDownloadPath();
        loadDetail();
        loadOrgans();
        // Posted on the view, so it runs after its first layout: a view reports 0 width and height
        // before it is laid out.
        final View contentArea = findViewById(android.R.id.content);
        contentArea.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentArea.getHeight();
                contentWidth = contentArea.getWidth();
            }
        });
    }

    /**
     * 公告详细内容
     */
    private void loadDetail() {
        OkHttpUtils.get().url(ApiUrl.ROOT_URL + "attendance/announcement/querybyannouncementId/" + noticeId).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
                ToastUtils.showSimpleToast(NoticeDetailActivity.this, "加载数据失败");
                loadingDialog.dismiss();
            }

            public void handleResponse(String response) {
                LogUtils.logError("onResponse:" + response);
                try {
                    // Only the first element of the "result" array is used. An empty array or a
                    // missing field throws JSONException, which leads to the "possibly deleted"
                    // toast.
                    JSONObject object = new JSONObject(response).getJSONArray("result").getJSONObject(0).getJSONObject("announcementVO");
                    notice = GsonUtils.fromJsonString(object.toString(), Notice.class);
                    notice.setAnnexpath(notice.getAnnexpath());
                    showDetail();
                    if (!TextUtils.isEmpty(notice.getAnnexpath())) {
                        loadAnnex();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showSimpleToast(NoticeDetailActivity.this, "加载公告数据失败，公告可能已被删除");
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showDetail() {
        if (notice.getLevel().equals("0")) {
            levelImageView.setImageResource(R.mipmap.notice_normal);
        } else if (notice.getLevel().equals("1")) {
            levelImageView.setImageResource(R.mipmap.notice_middle);
        } else if (notice.getLevel().equals("2")) {
            levelImageView.setImageResource(R.mipmap.notice_urgent);
        }
        usernameView.setText(notice.getUsername());
        dateView.setText(notice.getDay());
        titleView.setText(notice.getTitle());
        // The HTML is parsed and rendered 400 ms later on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Document document = Jsoup.parse(notice.getContent());
                fixImages(document);
                Log.v("html", document.html());
                try {
                    // async(false) and autoFix are passed to RichText, and R.mipmap.site stands in
                    // for images that are loading or failed. Any exception is caught so that
                    // loadingDialog is still dismissed below.
                    RichText.from(document.html()).autoFix(true).async(false)
                            .error(R.mipmap.site)
                            .placeHolder(R.mipmap.site)
                            .imageClick(new OnImageClickListener() {
                                @Override
                                public void imageClicked(List<String> imageUrls, int position) {
                                    LogUtils.logError(imageUrls.get(position));
                                    String url = imageUrls.get(position);
                                    PhotoViewActivity.start(NoticeDetailActivity.this, "", url);
                                }
                            }).fix(new ImageFixCallback() {
                        @Override
                        public void onFix(ImageHolder imageHolder, boolean prepare) {
                            // Example with contentHeight 1800 and an image of 1000x2400: 2400 >
                            // 1650, so rate = 1800/2400 = 0.75, halved to 0.375. The width becomes
                            // 375 and the height 900, which keeps the aspect ratio and fits half
                            // the screen height.
                            if (imageHolder.getHeight() > contentHeight - 150) {  // 处理自适应屏幕宽度时，导致图片过长的情况

                                double rate = contentHeight * 1.0 / imageHolder.getHeight();
                                rate /= 2.0;
                                double width = imageHolder.getWidth() * rate;
                                LogUtils.logError("width" + width);
                                imageHolder.setWidth((int) width);
                                imageHolder.setHeight(contentHeight / 2);
                            }
                        }
                    }).into(contentView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }
        }, 400);
    }

    /**
     * 加载公告的附件名
     */
    private void loadAnnex() {
        // annexpath serves as the file id both for this name lookup and for the download URL.
        OkHttpUtils.get().url(ApiUrl.ROOT_URL + "attendance/announcement/queryFile/" + notice.getAnnexpath()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            public void handleResponse(String response) {
                LogUtils.logError("onResponse:" + response);
                try {
                    JSONObject object = new JSONObject(response).getJSONObject("result");
                    String filename = object.getString("fileName");
                    // A blank name leaves the row hidden and annexname unset.
                    if (!StringUtils.isBlank(filename)) {
                        annexLayout.setVisibility(View.VISIBLE);
                        annexView.setText(filename);
                        notice.setAnnexname(filename);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadOrgans() {
        OkHttpUtils.get().url(ApiUrl.buildUrl("attendance/announcementorgan/querybyid/") + noticeId).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        // Example: organ names A, B and C give "A、B、C"; the index check keeps a
                        // separator off the end.
                        organNames += array.getJSONObject(i).getString("organName");
                        if (i != array.length() - 1) {
                            organNames += "、";
                        }
                    }
                    departmentView.setText(organNames);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理<img>标签的图片显示问题
     */
    private void fixImages(Element element) {  // 修饰HTML数据
        // Inside pre blocks, newlines become <br/> and spaces become &nbsp;, so line breaks and
        // indentation survive HTML rendering.
        for (Element preElement : element.select("pre")) {
            String html = preElement.html();
            html = html.replaceAll("\n", "<br/>").replaceAll(" ", "&nbsp;");
            preElement.html(html);
        }
        for (Element imgElement : element.select("img")) {
            String url = imgElement.attr("src");
            LogUtils.logError("url:" + url);
            // Any src not starting with "http" (which also covers "https") gets ApiUrl.HOST_URL
            // put in front. Leading whitespace is ignored only for this check.
            if (!url.trim().startsWith("http")) {
                imgElement.attr("src", ApiUrl.HOST_URL + url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Two separate checks on the view id; each tap matches at most one of them.
        if (v.getId() == R.id.toolbar_left_image) {
            finish();
        }
        if (v.getId() == R.id.ll_annex) {
            // The file path is rebuilt from notice fields on each tap, so it matches the path
            // downloadFile writes to.
            File file = new File(downloadDir + notice.getAnnexpath(), notice.getAnnexname());
            if (!isInsideDir(file, downloadDir)) {
                Toast.makeText(NoticeDetailActivity.this, "附件路径无效", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!file.exists()) {
                showOpenChoice(file);
            } else {
                openFile(file);
            }
        }
    }

    /**
     * Both paths are made canonical first, so ".." segments and symlinks are resolved before
     * comparing. The trailing separator stops a directory such as /x/dl from matching /x/dl2/a. A
     * null dir counts as "", the file equal to the directory itself fails, and an IOException
     * counts as outside.
     */
    private boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 显示是否下载选择列表
     */
    private void showOpenChoice(final File file) {
        // Item index 0 downloads and then opens the file; index 1 only downloads it. Cancelling
        // the dialog does neither.
        String[] items = new String[]{"下载后打开文件", "仅下载文件"};
        final Dialog dialog = new AlertDialog.Builder(this).setTitle(null).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.logError("" + which);
                if (which == 0) {  // 下载后打开
                    downloadFile(file, true);
                } else if (which == 1) {  // 仅下载
                    downloadFile(file, false);
                }
            }
        }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 下载附件文件
     */
    private void downloadFile(final File file, final boolean isOpen) {
        // The path check is repeated because this method takes its file from the caller.
        if (!isInsideDir(file, downloadDir)) {
            Toast.makeText(NoticeDetailActivity.this, "附件路径无效", Toast.LENGTH_SHORT).show();
            return;
        }
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setTitle("下载文件");
        downloadDialog.setIndeterminate(false);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        downloadDialog.setMax(100);
        downloadDialog.show();
        // The download goes to the parent directory and name of the checked file, and annexpath is
        // the id sent to the portal.
        OkHttpUtils.get().url(ApiUrl.PORTAL_URL + "downLoad?id=" + notice.getAnnexpath()).build().execute(new FileCallBack(file.getParent(), file.getName()) {
            @Override
            public void onResponse(File downloadedFile) {
                handleFile(downloadedFile);
            }

            @Override
            public void inProgress(float progress) {
                LogUtils.logError("progress:" + progress);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
                // A partly written file would otherwise be opened as complete on the next tap.
                file.delete();
                downloadDialog.dismiss();
                Toast.makeText(NoticeDetailActivity.this, "下载发生错误", Toast.LENGTH_SHORT).show();
            }

            public void handleFile(File downloadedFile) {
                LogUtils.logError("onResponse:" + downloadedFile.getAbsolutePath());
                downloadDialog.dismiss();
                if (isOpen) {
                    // Opens the path that the callback was told to write to.
                    openFile(file);
                } else {
                    Toast.makeText(NoticeDetailActivity.this, "文件已下载到" + downloadDir + "目录下", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 打开文件
     */
    private void openFile(File file) {
        // Launches an ACTION_VIEW intent with a file URI and the MIME type from FileSizeUtils2.
        // Any exception, such as having no matching app, is turned into a toast.
        try {
            Intent intent = new Intent();
            //设置intent的Action属性
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            //获取文件file的MIME类型
            String type = FileSizeUtils2.getMimeType(file);
            //设置intent的data和Type属性。
            intent.setDataAndType(Uri.fromFile(file), type);
            //跳转
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(NoticeDetailActivity.this, "没有能打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
