/*
 * Shows one topic and its paged comments, and lets the user post, reply to and delete comments.
 * initData reads the Topic passed in the intent and fetches its full record. showTopicDetail
 * renders the HTML body through Jsoup and RichText, and only then stores topicId and requests the
 * first comment page, so every later comment call depends on that first response. Each comment
 * page is appended to the shared comments list behind the adapter, and pull-up paging advances
 * currentPage until totalPages. Posting clears the list and reloads from page 1, while deletion
 * removes the long-pressed entry once the server answers with code "0".
 */
package com.bramebex.gridsplus.activity.apply.topic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bramebex.gridsplus.activity.my.PhotoViewActivity;
import com.bramebex.gridsplus.bean.Comment;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.Topic;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.view.ListViewForScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zzhoujay.richtext.ImageFixCallback;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.OnImageClickListener;
import com.zzhoujay.richtext.RichText;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Implements View.OnClickListener so the toolbar back image and the submit button share one
 * onClick, which tells them apart by view id.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private View loadLayout;
    private TextView titleView;
    private TextView nameView;
    private TextView contentView;
    private ListViewForScrollView commentList;
    private EditText commentEdit;
    private Button submitButton;

    //评论数据
    private BaseViewHolderAdapter<Comment> commentAdapter;
    /**
     * The adapter is built on this exact list instance, so it is changed in place (add, remove,
     * clear) and then followed by notifyDataSetChanged; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<Comment> comments;
    /**
     * One-based page counter: incremented before each load-more attempt and set back to 1 after a
     * successful post.
     */
    private int currentPage = 1;
    /**
     * Refreshed from the "pages" field of every comment response; it stays 0 until the first page
     * arrives, so an early pull-up makes currentPage 2, which is greater than 0, and only shows
     * the no-more-data toast.
     */
    private int totalPages;//总页数
    /**
     * Null until showTopicDetail parses the topic record; it fills the comment list URL and the
     * topic_id field of posted comments.
     */
    private String topicId;
    private String resultCode;//结果码
    private ProgressDialog deletingDialog;

    private Topic topic;
    private Dialog dialog;

    private String commentContent;
    /**
     * Set to 1 by the reply item of the long-press menu and returned to 0 only after a reply has
     * been submitted.
     */
    private int replyMode = 0;//评论模式，0-评论话题，1-回复评论

    private String replyTargetName;//回复目标用户名
    private Employee currentUser;//当前用户
    private String accountId;//当前登录用户的AccountId
    private String deleteUrl;

    private PtrClassicFrameLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        //防止activity中的键盘 不被虚拟键盘遮蔽，并且上推空间
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return R.layout.activity_topic_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        clearToolbarFitsSystemWindows();
        toolbarTitle.setText("话题详情");
        loadLayout = findViewById(R.id.ll_load_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        contentView = (TextView) findViewById(R.id.tv_content);

        commentEdit = (EditText) findViewById(R.id.et_comment);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);

        commentList = (ListViewForScrollView) findViewById(R.id.lv_comment);
    }

    @Override
    protected void initData() {
        // Expects a Serializable Topic under the "data" extra; only its id is used, because the
        // full record is fetched again below.
        topic = (Topic) getIntent().getSerializableExtra("data");
        //加载话题内容
        Log.e("1",ApiUrl.buildUrl("topic/topic/findTopicById/")+topic.getId());
        // A successful response goes to showTopicDetail, which also starts the comment loading; on
        // error the failure is only logged, so neither the topic nor its comments are loaded.
        OkHttpUtils.get()
                .url(ApiUrl.buildUrl("topic/topic/findTopicById/")+topic.getId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                //打印异常信息
                LogUtils.logError("onError:"+e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                showTopicDetail(response);
            }
        });

        //加载话题评论内容
        comments = new ArrayList<>();
        // convert fills each row with the author name, time and text, then loads the avatar from
        // PORTAL_URL joined directly to the comment's relative head image path, with no separator
        // added.
        commentAdapter = new BaseViewHolderAdapter<Comment>(this, comments, R.layout.listview_topic_detail_item) {
            @Override
            public void convert(CommonViewHolder holder, Comment comment, int index) {
                holder.setText2(R.id.tv_name, comment.getCreateName());
                holder.setText2(R.id.tv_time, comment.getCreateTimeStr());
                holder.setText2(R.id.tv_comment_detail,comment.getContent());

                String headImgUrl = ApiUrl.PORTAL_URL+comment.getCreateHeadImgUrl();
                Glide.with(context) 
                        .load(headImgUrl) 
                        .into((ImageView) holder.findView(R.id.civ_image));
            }
        };
        commentList.setAdapter(commentAdapter);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pcf_layout);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Only the pull-up (load more) gesture is enabled, which is why onRefreshBegin below is
        // empty.
        refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                //加载更多
                currentPage++;
                // Worked case with totalPages 3: after page 1, pulls load pages 2 and 3; the next
                // pull makes currentPage 4, which fails this test, so the toast is shown and the
                // counter is left at 4.
                if(currentPage<=totalPages){
                    loadComments();
                }else {
                    // Posted to the layout rather than run inside the handler call;
                    // refreshComplete is required here because no request will end the load-more
                    // indicator on this path.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TopicDetailActivity.this,"已经没有更多的数据了",Toast.LENGTH_SHORT).show();
                            refreshLayout.refreshComplete();
                        }
                    });
                }                
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

            }
        });
        //长按评论管理评论
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press so it is not also handled as a normal
                // item click.
                showCommentMenu(position);
                return true;
            }
        });
    }

    private void showCommentMenu(final int position) {
        // Reads the logged-in employee through MainActivity's static instance each time the menu
        // opens, so the ownership check uses the current account.
        currentUser = MainActivity.instance.getCurrentEmployee();
        accountId = currentUser.getAccountId();
        
        // The author of a comment gets two items (index 0 reply, index 1 delete); anyone else gets
        // only the reply item.
        if (accountId.equals(comments.get(position).getCreater_id())){
            final String[] stringItems = {"回复评论","删除评论"};
            dialog = new AlertDialog.Builder(this).setTitle(null).setItems(stringItems, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    // Reply flow: focus the input, toggle the soft keyboard,
                                    // switch to reply mode and show the target name as a hint; the
                                    // prefix is added to the text only when it is submitted.
                                    commentEdit.setFocusable(true);
                                    commentEdit.requestFocus();
                                    //open keyboard
                                    InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    replyMode = 1;
                                    replyTargetName = comments.get(position).getCreateName();
                                    commentEdit.setHint("回复@" + replyTargetName);
                                    break;
                                case 1:
                                    // Deletion is reachable only from this owner menu, so only a
                                    // comment whose creater_id matches the current account id can
                                    // be deleted here.
                                    deleteComment(position);
                                    break;
                            }
                        }
                    }).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }else {
            // Single-item menu for other users' comments, where index 0 is the only selection that
            // does anything.
            final String[] stringItems = {"回复评论"};
            dialog = new  AlertDialog.Builder(this).setTitle(null).setItems(stringItems, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    commentEdit.setFocusable(true);
                                    commentEdit.requestFocus();
                                    //open keyboard
                                    InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    replyMode = 1;
                                    replyTargetName = comments.get(position).getCreateName();
                                    commentEdit.setHint("回复@" + replyTargetName);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        
    }

    private void deleteComment(final int position) {
        // Delete URL has the form base path + comment id + "/" + vtorKey, both read from the
        // comment at the long-pressed index.
        deleteUrl = ApiUrl.buildUrl("topic/discuss/deleteDiscuss/")+comments.get(position).getId()+"/"+comments.get(position).getVtorKey();

        // Uses the underlying OkHttp client directly to send an HTTP DELETE; its enqueue callbacks
        // run on an OkHttp worker thread, which is why the list change below is wrapped in
        // runOnUiThread.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .delete() 
                .url(deleteUrl) 
                .build()).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //打印异常log
                LogUtils.logError("onFailure:"+e);
                if (deletingDialog != null) {
                    deletingDialog.dismiss();
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // The response body can be read only once, so it is kept in result for both
                // logging and parsing.
                String result = response.body().string(); 
                LogUtils.logError("result:"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // Only code "0" removes the row; any other code, or a body that is not JSON,
                    // leaves the list unchanged with no message to the user.
                    if (code.equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removes by the index captured at long-press time rather than by
                                // comment id.
                                comments.remove(position);
                                commentAdapter.notifyDataSetChanged();
                                Toast.makeText(TopicDetailActivity.this,"删除成功！",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 加载评论
     */
    private void loadComments(){
        // Request path is topicId / currentPage / "8"; for example topic "t1" on page 2 gives
        // findByTopicId/t1/2/8.
        OkHttpUtils.get().url(ApiUrl.buildUrl("topic/discuss/findByTopicId/" + topicId + "/" + currentPage + "/" + "8")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showLoadResult(false);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // totalPages is overwritten from every page, so the load-more bound follows
                    // the server's latest count.
                    totalPages = resultObject.getInt("pages");
                    JSONArray jsonArray = resultObject.getJSONArray("list");
                    // Items are appended, not replacing earlier pages, which is why postComment
                    // clears the list before reloading page 1.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Comment comment = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).toString(), Comment.class);
                        comments.add(comment);
                    }
                    // showLoadResult(true) ends the pull-up indicator and reveals the list;
                    // notifyDataSetChanged then redraws it with the new items.
                    showLoadResult(true);
                    commentAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * show load result
     */
    private void showLoadResult(boolean success) {
        // On both success and failure the list is shown, the loading layout is hidden and the
        // load-more indicator is ended, so the screen never stays in its loading state after a
        // request error.
        if (!success) Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
        commentList.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
        refreshLayout.refreshComplete();
    }


    //显示完整的话题内容
    private void showTopicDetail(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject resultObject = jsonObject.getJSONObject("result");
            // The "result" object is mapped to a separate Topic; the intent's Topic is used only
            // for its id.
            final Topic resultTopic = GsonUtils.fromJsonString(resultObject.toString(), Topic.class);
            titleView.setText(resultTopic.getTitle());
            nameView.setText(resultTopic.getAuthorName());
            // The topic body is parsed as HTML so fixHtmlContent can rewrite pre blocks and image
            // sources before rendering.
            Document document = Jsoup.parse(resultTopic.getContent());

            fixHtmlContent(document);
            Log.v("html2",document.toString()+resultTopic.getTitle());

            // Renders the fixed HTML into contentView with background parsing and a placeholder
            // image for loading and for errors; tapping an image opens PhotoViewActivity with that
            // image's URL.
            RichText.from(document.html())//内容
                    .autoFix(true)//自动修复
                    .async(true)//后台执行解析
                    .error(R.mipmap.site)//错误时展示图片
                    .placeHolder(R.mipmap.site)//加载中展示图片
                    .imageClick(new OnImageClickListener() {
                        @Override
                        public void imageClicked(List<String> list, int position) {
                            // The list holds the content's image URLs and position indexes the
                            // tapped one.
                            LogUtils.logError(list.get(position));
                            String url = list.get(position);
                            PhotoViewActivity.start(TopicDetailActivity.this, "",url);
                        }
                    })//图片点击
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onFix(ImageHolder imageHolder, boolean imageReady) {
                            // Before an image is ready, auto-fix is enabled only when both sides
                            // exceed 500: an 800x600 image gets it, an 800x400 one does not.
                            if (!imageReady) {
                                if (imageHolder.getWidth() > 500 && imageHolder.getHeight() > 500) {
                                    imageHolder.setAutoFix(true);
                                }
                            }
                        }
                    })
                    .into(contentView);

            // topicId is set only here, after rendering has been set up, and this loadComments
            // call is the first comment page load.
            topicId = resultTopic.getId();
            loadComments();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // keeps line breaks and spaces in <pre> blocks and makes relative image sources absolute
    private void fixHtmlContent(Element document){
        // Inside each pre block, newlines become br tags and every space becomes a non-breaking
        // space entity, so "a b\nc" is rewritten as "a&nbsp;b<br/>c".
        for (Element preElement : document.select("pre")) {
            String content = preElement.html();
            content = content.replaceAll("\n","<br/>");
            content = content.replaceAll(" ","&nbsp;");
            preElement.html(content);
        }
        for (Element element : document.select("img")) {
            String url = element.attr("src");
            LogUtils.logError("url:"+url);
            // Any src starting with "http" (which includes "https") is kept; otherwise HOST_URL is
            // prepended, e.g. "/upload/x.png" becomes HOST_URL + "/upload/x.png". Surrounding
            // spaces are trimmed only for this test, not in the stored value.
            if (!url.trim().startsWith("http")) {
                url = ApiUrl.HOST_URL + url;
                element.attr("src",url);
            }
        }     
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.btn_submit:
                // Only the exact empty string is rejected, so input made only of spaces is still
                // posted.
                if(!"".equals(commentEdit.getText().toString())){
                    switch (replyMode){
                        case 0:
                            commentContent = commentEdit.getText().toString();
                            postComment(commentContent, topicId);
                            commentContent = commentEdit.getText().toString();
                            break;
                        case 1:
                            // A reply is sent as a prefixed comment on the same topic: with
                            // replyTargetName "A" and input "ok" the content is "回复@A\r\nok".
                            commentContent = "回复@"+replyTargetName + "\r\n" +commentEdit.getText().toString();
                            postComment(commentContent, topicId);
                            commentContent = commentEdit.getText().toString(); 
                            // Reply mode is reset as soon as the reply is sent, before the server
                            // answers, so the next submission is a plain comment.
                            replyMode = 0;
                            break;
                    }
                }else {
                    Toast.makeText(this,"未输入评论！",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sends the comment as a JSON body with "content" and "topic_id"; on success the whole list is
     * rebuilt from page 1.
     */
    private void postComment(String commentContent, String topicId){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("content",commentContent);
            jsonObject.put("topic_id",topicId);
            LogUtils.logError(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as JSON with a UTF-8 charset.
        OkHttpUtils.postString().url(ApiUrl.buildUrl("topic/discuss/saveDiscuss"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:"+e);
                Toast.makeText(TopicDetailActivity.this,"评论失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    resultCode = jsonObject.getString("code");
                    // On success the input is cleared; the list is then emptied and reloaded so
                    // the new comment is shown in server order.
                    if ("0".equals(resultCode)){
                        Toast.makeText(TopicDetailActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                        commentEdit.setText("");
                        // Must be cleared first because loadComments appends to the existing list.
                        comments.clear();
                        // reload the comment list from the first page
                        currentPage = 1;
                        loadComments();
                    }else {
                        // Any code other than "0" shows a failure toast and keeps the typed text
                        // in the input.
                        Toast.makeText(TopicDetailActivity.this,"评论失败，请检查网络",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
