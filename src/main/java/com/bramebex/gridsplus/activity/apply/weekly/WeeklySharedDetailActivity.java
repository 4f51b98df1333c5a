/*
 * Shows one shared weekly report with its summary text, this week's and next week's work items,
 * and a comment thread where the user can post comments, reply to any comment, and delete their
 * own comments. initView reads the WeeklySharedDetailActivity intent extras and starts the report
 * request. The report response fills the two work lists and then starts the comment request with
 * the report id the server returned. A long press on a comment opens a menu that can switch the
 * input into reply mode by setting inputMode, replyToName and replyTargetId. The submit button
 * reads those fields to choose between posting a comment and posting a reply, and each successful
 * post reloads the comment list from the server.
 */
package com.bramebex.gridsplus.activity.apply.weekly;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.weekly.WeeklyComment;
import com.bramebex.gridsplus.bean.weekly.WeeklyNext;
import com.bramebex.gridsplus.bean.weekly.WeeklyShared;
import com.bramebex.gridsplus.bean.weekly.WeeklyThis;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three list fields and their adapters are paired: the network callbacks append to the lists
 * and then notify the matching adapter, so both must be created in initData before any response is
 * handled.
 */
public class WeeklySharedDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView rewardView;
    private EditText commentInput;
    private ListView thisWeekList;
    private ListView nextWeekList;
    private ListView commentList;
    private List<WeeklyThis> thisWeekItems;
    private BaseViewHolderAdapter<WeeklyThis> thisWeekAdapter;
    private List<WeeklyNext> nextWeekItems;
    private BaseViewHolderAdapter<WeeklyNext> nextWeekAdapter;
    private List<WeeklyComment> commentItems;
    private BaseViewHolderAdapter<WeeklyComment> commentAdapter;
    private WeeklyShared sharedReport;
    private LinearLayout contentLayout;
    private TextView submitButton;
    private String commentText;
    private String accountId;
    private String weeklyId;
    /**
     * Selects what the submit button sends: 0 posts a new comment on the report, and 1 posts a
     * reply to the comment picked from the long-press menu. onClick sets it back to 0 after
     * sending a reply.
     */
    private int inputMode = 0;
    private String replyToName;
    private ProgressDialog progressDialog;
    private String reportTime;
    private String resultCode;
    private Dialog actionDialog;
    private Employee currentEmployee;
    private String quotedContent;
    private String deleteUrl;
    /**
     * Read by onClick in reply mode as the comment id passed to submitReply, so it must hold a
     * comment id before a reply is sent.
     */
    private String replyTargetId;
    /**
     * Filled from MainActivity's current employee each time the comment menu opens, and compared
     * with a comment's account id to decide whether deletion is offered.
     */
    private String myAccountId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shared_weekly_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        // The "data" extra must be a WeeklyShared. Its user name titles the toolbar, its id
        // becomes weeklyId (the report id sent with new comments and replies), and its account id
        // selects which report to fetch.
        sharedReport = (WeeklyShared) getIntent().getSerializableExtra("data");
        toolbarTitle.setText(sharedReport.getUserName() + "的周报");
        weeklyId = sharedReport.getId();
        reportTime = getIntent().getStringExtra("time");
        accountId = sharedReport.getAccountId();
        // The request runs asynchronously, and its callback writes to rewardView and to the list
        // adapters. Those are assigned later in this method and in initData, so they are only
        // ready because the response arrives after setup has finished.
        loadWeeklyReport(reportTime, accountId);
        accountId = sharedReport.getAccountId();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        rewardView = (TextView) findViewById(R.id.tv_reward);
        commentInput = (EditText) findViewById(R.id.et_comment);
        thisWeekList = (ListView) findViewById(R.id.lv_this_week);
        nextWeekList = (ListView) findViewById(R.id.lv_next_week);
        commentList = (ListView) findViewById(R.id.lv_comment);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        thisWeekItems = new ArrayList<>();
        // Each this-week row shows its number followed by a dot, its content, and an icon chosen
        // by exact match on the work status. A status that matches neither string skips
        // setImageResource2, so the row keeps whatever image its view already has.
        thisWeekAdapter = new BaseViewHolderAdapter<WeeklyThis>(this, thisWeekItems, R.layout.listview_weekly_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, WeeklyThis wt, int position) {
                holder.setText2(R.id.tv_number, wt.getNumber() + ".");
                holder.setText2(R.id.tv_content, wt.getContent());
                if ("已完成".equals(wt.getWorkStatus())) {
                    holder.setImageResource2(R.id.imageView, R.mipmap.weekly2);
                } else if ("正在进行".equals(wt.getWorkStatus())) {
                    holder.setImageResource2(R.id.imageView, R.mipmap.weekly3);
                }
            }
        };
        thisWeekList.setAdapter(thisWeekAdapter);
        nextWeekItems = new ArrayList<>();
        // Next-week rows use the same layout as this-week rows, but with a different pair of
        // status strings and icons. An unmatched status likewise leaves the icon untouched.
        nextWeekAdapter = new BaseViewHolderAdapter<WeeklyNext>(this, nextWeekItems, R.layout.listview_weekly_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, WeeklyNext next, int position) {
                holder.setText2(R.id.tv_number, next.getNumber() + ".");
                holder.setText2(R.id.tv_content, next.getContent());
                if ("即将开始".equals(next.getWorkStatus())) {
                    holder.setImageResource2(R.id.imageView, R.mipmap.weekly1);
                } else if ("正在进行".equals(next.getWorkStatus())) {
                    holder.setImageResource2(R.id.imageView, R.mipmap.weekly3);
                }
            }
        };
        nextWeekList.setAdapter(nextWeekAdapter);
        commentItems = new ArrayList<>();
        // Each comment row shows the author, the creation date, the "@:" marker with the replier's
        // name only when that name is non-empty, and the content. The tag text is explicitly set
        // to empty otherwise so that no stale value remains. The avatar URL is built from the
        // author's account id; for example, account "42" gives PORTAL_URL +
        // "appTaskImgShow?userId=42".
        commentAdapter = new BaseViewHolderAdapter<WeeklyComment>(this, commentItems, R.layout.listview_topic_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, WeeklyComment comment, int position) {
                holder.setText2(R.id.tv_name, comment.getUserName());
                holder.setText2(R.id.tv_time, comment.getCreateDate());
                if (TextUtils.isEmpty(comment.getReplyer_userName())) {
                    holder.setText2(R.id.tv_comment, "");
                } else {
                    holder.setText2(R.id.tv_comment, "@:" + comment.getReplyer_userName());
                }
                holder.setText2(R.id.tv_comment_detail, comment.getContent());
                String url = ApiUrl.PORTAL_URL + "appTaskImgShow?userId=" + comment.getAccountId();
                LogUtils.logError(url);
                Glide.with(context).load(url).into((ImageView) (holder.findView(R.id.civ_image)));
            }
        };
        commentList.setAdapter(commentAdapter);
        // Returning true consumes the long press, so no ordinary item click follows the menu.
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showCommentMenu(position);
                return true;
            }
        });
    }

    // Own comments can be replied to or deleted; other users' comments can only be replied to.
    private void showCommentMenu(final int position) {
        // Requires MainActivity.instance to be set and to have a current employee with an account
        // id, because the equality check below calls equals on that id.
        currentEmployee = MainActivity.instance.getCurrentEmployee();
        myAccountId = currentEmployee.getAccountId();
        Log.e("1", myAccountId);
        if (myAccountId.equals(commentItems.get(position).getAccountId())) {
            String[] items = new String[]{"回复评论", "删除评论"};
            actionDialog = new AlertDialog.Builder(this).setTitle(null).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Focusing the field and toggling the soft input brings up the
                            // keyboard so the user can type the reply right away.
                            commentInput.setFocusable(true);
                            commentInput.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) commentInput.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            // Switching to mode 1 here, together with storing the comment's author
                            // and id, is what makes the next submit go through submitReply with
                            // this comment as its target.
                            inputMode = 1;
                            replyToName = commentItems.get(position).getUserName();
                            quotedContent = commentItems.get(position).getContent();
                            replyTargetId = commentItems.get(position).getId();
                            commentInput.setHint("回复@" + replyToName);
                            break;
                        case 1:
                            deleteComment(position);
                            break;
                    }
                }
            }).create();
            actionDialog.setCancelable(true);
            actionDialog.setCanceledOnTouchOutside(true);
            actionDialog.show();
        } else {
            String[] items = new String[]{"回复评论"};
            actionDialog = new AlertDialog.Builder(this).setTitle(null).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Same reply setup as in the own-comment branch. The one difference is
                            // that this branch also clears any text already typed before setting
                            // the reply hint.
                            commentInput.setFocusable(true);
                            commentInput.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) commentInput.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            inputMode = 1;
                            replyToName = commentItems.get(position).getUserName();
                            quotedContent = commentItems.get(position).getContent();
                            replyTargetId = commentItems.get(position).getId();
                            commentInput.setText("");
                            commentInput.setHint("回复@" + replyToName);
                            break;
                    }
                }
            }).create();
            actionDialog.setCancelable(true);
            actionDialog.setCanceledOnTouchOutside(true);
            actionDialog.show();
        }
    }

    private void deleteComment(final int position) {
        Log.e("1", commentItems.get(position).getId());
        // The comment id is appended to the path; for example, id "7" gives
        // buildUrl("attendance/shareworkreport/deleteCommentById/") + "7". The request goes out as
        // an HTTP DELETE.
        deleteUrl = ApiUrl.buildUrl("attendance/shareworkreport/deleteCommentById/") + commentItems.get(position).getId();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .delete().url(deleteUrl)
                .build()).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentItems.remove(position);
                        commentAdapter.notifyDataSetChanged();
                        Toast.makeText(WeeklySharedDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure only logs the error; the comment list is left unchanged.
                LogUtils.logError("onFailure:" + e);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Appends every element of the response's "result" array to commentItems without clearing the
     * list first. Callers that reload the thread must therefore empty the list beforehand, as the
     * save handlers do. onError is empty, so a failed request leaves the list as it was.
     */
    private void loadComments(String reportId) {
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("attendance/shareworkreport/queryCommentList/") + reportId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        parseComments(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    public void parseComments(String response) {
                        try {
                            // Expects a JSON object whose "result" is an array of comment objects.
                            // Each element is re-serialized and mapped to WeeklyComment by Gson.
                            // An empty array adds nothing but still refreshes the adapter.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                WeeklyComment comment = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).toString(), WeeklyComment.class);
                                commentItems.add(comment);
                            }
                            commentAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The URL joins the time and the account id as path segments; for time T and account A, it is
     * buildUrl("attendance/shareworkreport/queryWorkReportByaccountId/") + "T/A". onError is
     * empty, so a failed request leaves the screen unfilled.
     */
    private void loadWeeklyReport(String reportTime, String accountId) {
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("attendance/shareworkreport/queryWorkReportByaccountId/") + reportTime
                        + "/" + accountId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        parseWeeklyReport(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    public void parseWeeklyReport(String response) {
                        LogUtils.logError("response:" + response);
                        try {
                            // The response must hold a "result" object with "finalReport", "id",
                            // "thisWorkReportVO" and "nextWorkReportVO". A missing key throws
                            // JSONException and shows the failure toast. Any items parsed before
                            // the failure stay in their list.
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                            rewardView.setText(jsonObject.getString("finalReport"));
                            // This field holds the report id returned by the server, and comments
                            // are loaded with it. A reply overwrites it with the comment's id.
                            replyTargetId = jsonObject.getString("id");
                            JSONArray jsonArray = jsonObject.getJSONArray("thisWorkReportVO");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                WeeklyThis wt = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).toString(), WeeklyThis.class);
                                thisWeekItems.add(wt);
                            }
                            thisWeekAdapter.notifyDataSetChanged();
                            JSONArray nextArray = jsonObject.getJSONArray("nextWorkReportVO");
                            for (int i = 0; i < nextArray.length(); i++) {
                                WeeklyNext next = GsonUtils.fromJsonString(nextArray.getJSONObject(i).toString(), WeeklyNext.class);
                                nextWeekItems.add(next);
                            }
                            nextWeekAdapter.notifyDataSetChanged();
                            // Comments are requested only after the report has parsed
                            // successfully, using the id from the report response rather than the
                            // id from the intent.
                            loadComments(replyTargetId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(WeeklySharedDetailActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the body {"content": content, "weekWorkReportId": reportId}. reportId is final so
     * that the success handler can reload comments for the same report.
     */
    private void submitComment(String content, final String reportId) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("content", content);
            object.put("weekWorkReportId", reportId);
            LogUtils.logError(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a JSON string with a UTF-8 content type to the save-comment endpoint.
        OkHttpUtils.postString()
                .url(ApiUrl.buildUrl("attendance/shareworkreport/saveComment"))
                .content(object.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        parseSaveResult(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                        Toast.makeText(WeeklySharedDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    public void parseSaveResult(String response) {
                        LogUtils.logError("response:" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            resultCode = object.getString("code");
                            // A "code" of "0" counts as success. The input is emptied, the list is
                            // cleared, and the comments are fetched again, so the new comment
                            // appears as the server stores it. Any other code only shows the
                            // failure toast and keeps the typed text.
                            if ("0".equals(resultCode)) {
                                Toast.makeText(WeeklySharedDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                commentInput.setText("");
                                commentItems.clear();
                                loadComments(reportId);
                            } else {
                                Toast.makeText(WeeklySharedDetailActivity.this, "评论失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts a reply under the comment id. The text, the comment id and the report id are sent as
     * replyer_content, id and weekWorkReportId.
     */
    private void submitReply(String content, final String commentId, final String reportId) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("replyer_content", content);
            object.put("id", commentId);
            object.put("weekWorkReportId", reportId);
            LogUtils.logError(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to its own endpoint, but its response is handled exactly as in
        // submitComment: on code "0", the input and the list are cleared and the comments are
        // reloaded for reportId.
        OkHttpUtils.postString()
                .url(ApiUrl.buildUrl("attendance/shareworkreport/saveReplyComment"))
                .content(object.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        parseSaveResult(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                        Toast.makeText(WeeklySharedDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    public void parseSaveResult(String response) {
                        LogUtils.logError("response:" + response);
                        try {
                            JSONObject result = new JSONObject(response);
                            resultCode = result.getString("code");
                            if ("0".equals(resultCode)) {
                                Toast.makeText(WeeklySharedDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                commentInput.setText("");
                                commentItems.clear();
                                loadComments(reportId);
                            } else {
                                Toast.makeText(WeeklySharedDetailActivity.this, "评论失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Handles both the toolbar back image and the submit button. Back simply finishes the
        // activity.
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.btn_submit:
                // Only an exactly empty input is rejected; text made of spaces passes and is sent.
                if (!"".equals(commentInput.getText().toString())) {
                    switch (inputMode) {
                        case 0:
                            commentText = commentInput.getText().toString();
                            Log.e("Replyer_content", commentText);
                            Log.e("weeklyId", weeklyId);
                            // A new comment is always attached to weeklyId, the id of the
                            // WeeklyShared passed in the intent.
                            submitComment(commentText, weeklyId);
                            commentText = commentInput.getText().toString();
                            break;
                        case 1:
                            // The reply text carries the target's name in front of the typed text.
                            // For example, replyToName "A" and the input "ok" give "回复@A\r\nok",
                            // and this is sent as replyer_content.
                            commentText = "回复@" + replyToName + "\r\n" + commentInput.getText().toString();
                            Log.e("Replyer_content", commentText);
                            Log.e("id", replyTargetId);
                            Log.e("my", myAccountId);
                            submitReply(commentText, replyTargetId, weeklyId);
                            commentText = commentInput.getText().toString();
                            // Going back to mode 0 makes the next submit post a plain comment
                            // unless the menu is used again. The input hint is not reset here,
                            // though.
                            inputMode = 0;
                            break;
                    }
                } else {
                    Toast.makeText(this, "未输入评论！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
