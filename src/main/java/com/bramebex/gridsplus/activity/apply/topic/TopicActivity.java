/*
 * Shows a month's topics in a list, fetched from the server a page of 8 at a time, and lets the
 * user comment on them, delete their own, add new ones or switch months. loadTopics appends each
 * page to the shared topics list, and for every topic it sends a detail request that leads to a
 * comment fetch and a plain-text summary of the topic's HTML. The topics list and the comments and
 * summaries maps belong to the adapter too, so they are changed in place and followed by
 * notifyDataSetChanged. Changing the month, or returning from the add screen with RESULT_OK,
 * clears the list, resets page to 1 and reloads. Tapping a row's comment view picks the topic that
 * ChatKeyboard's send action then posts a comment on.
 */
package com.bramebex.gridsplus.activity.apply.topic;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.TopicAdapter;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.chat.ChatShareType;
import com.bramebex.gridsplus.activity.chat.function.ChatFuncFragment;
import com.bramebex.gridsplus.activity.chat.view.ChatKeyboard;
import com.bramebex.gridsplus.bean.Comment;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.Topic;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TopicActivity extends BaseActivity implements View.OnClickListener,ChatFuncFragment.OnFunctionSelectedListener,ChatKeyboard.ChatKeyboardListener,io.github.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener , io.github.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener{


    /**
     * The same list object the adapter displays; it is cleared in place rather than replaced, so
     * the adapter keeps seeing it.
     */
    private List<Topic> topics;
    /**
     * Comments per topic, keyed by the Topic object; each entry holds only the first page of up to
     * 8 comments.
     */
    private Map<Topic, List<Comment>> comments ;
    /**
     * Plain text taken from each topic's HTML content by parseTopicDetail, shown by the adapter as
     * a summary.
     */
    private Map<Topic,String> summaries ;
    private TopicAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Page currently loaded, counting from 1; it only grows through load-more and goes back to 1
     * on every month change.
     */
    private int page = 1;
    private ListView listView;
    private View loadingView;
    private TextView quantityText;
    private TextView timeText;
    /**
     * Topic whose comment view was tapped last; sendComment reads its id, so a comment can only be
     * sent after such a tap.
     */
    private Topic selectedTopic;
    /**
     * Page count reported by the last topic-list reply; it is 0 until the first reply arrives, so
     * an early load-more is rolled back.
     */
    private int totalPages;
    private Dialog dialog;
    private LinearLayout lastButton;
    private LinearLayout nextButton;
    private ProgressDialog deletingDialog;
    private int year;
    /**
     * Month numbered 1 to 12, except inside onDateSet where it briefly holds the picker's 0-based
     * value.
     */
    private int month;
    private int day;
    /**
     * Year and padded month joined by a dash; sent as the last path segment of the topic-list URL
     * and compared in loadTopics to drop stale replies.
     */
    private String dateText;
    private Employee employee;//当前的登陆者信息
    private String creatorId;
    private String accountId;
    private String url;
    private ChatKeyboard chatKeyboard;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        chatKeyboard = (ChatKeyboard)findViewById(R.id.chat_keyboard);
        chatKeyboard.setOnOperationListener(this);
        loadingView = findViewById(R.id.ll_load_layout);
        listView = (ListView)findViewById(R.id.lv_notice_list);
        quantityText = (TextView) findViewById(R.id.tv_quantity);
        timeText = (TextView)findViewById(R.id.tv_time);
        timeText.setOnClickListener(this);
        lastButton = (LinearLayout) findViewById(R.id.iv_last);
        lastButton.setOnClickListener(this);
        nextButton = (LinearLayout)findViewById(R.id.iv_next);
        nextButton.setOnClickListener(this);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 range that the previous and
        // next buttons wrap at 0 and 13.
        month = calendar.get(Calendar.MONTH) + 1;
        dateText = year + "-" + StringUtils.padZero(month);
        timeText.setText(dateText);
        toolbarTitle.setText("话题");
        toolbarRightText.setText("新增");
        topics = new ArrayList<>();
        comments = new HashMap<>();
        summaries = new HashMap<>();
        // An anonymous TopicAdapter subclass whose bindExtraViews gives each row's comment view a
        // click handler that remembers the topic and opens the chat keyboard.
        adapter = new TopicAdapter(topics,comments,summaries,this){
            @Override
            public void bindExtraViews(TopicViewHolder holder, final Topic topic) {
                holder.commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTopic = topic;
                        chatKeyboard.setVisibility(View.VISIBLE);
                        chatKeyboard.showKeyboard(TopicActivity.this);
                    }
                });
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TopicActivity.this,TopicDetailActivity.class);
                // The cast only succeeds at runtime if Topic implements Serializable.
                intent.putExtra("data", (Serializable) topics.get(position));
                startActivity(intent);
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Only the topic's creator gets the delete dialog: the logged-in account id must
                // equal the topic's creator id. Returning true consumes the long press, so the
                // item click does not also open the detail screen.
                employee = MainActivity.instance.getCurrentEmployee();
                creatorId = topics.get(position).getCreater_id();
                accountId = employee.getAccountId();
                if (accountId.equals(creatorId)) {
                   showDeleteDialog(position);
                }
                return true;
            }
        });
        //设置触摸事件，用于隐藏聊天键盘
        listView.setOnTouchListener(createListTouchListener());

        refreshLayout = (PtrClassicFrameLayout)findViewById(R.id.pcf_layout);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // LOAD_MORE mode only allows pulling up at the bottom; that gesture calls onLoadMoreBegin.
        refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {


            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // page is increased before the check and reduced again when it passes totalPages.
                // For example, with totalPages 3, page 3 becomes 4, nothing is loaded and page is
                // set back to 3.
                page++;
                if (page<=totalPages) {
                    loadTopics();
                }else{
                    //没有更多数据了
                    page--;

                    // Posted to the layout's queue, so refreshComplete runs after onLoadMoreBegin
                    // has returned.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TopicActivity.this, "已经没有更多的数据了", Toast.LENGTH_SHORT).show();
                            refreshLayout.refreshComplete();
                        }
                    });
                }
            }
        });
        // First load: page 1 of the current month.
        loadTopics();
    }

    /**
     * 获取话题详细信息
     */
    public void loadTopic(final Topic topic){

        // The topic id is appended as the last path segment before the request is sent.
        String url = ApiUrl.buildUrl("topic/topic/findTopicById/");

        OkHttpUtils.get().url(url + topic.getId()).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:"+e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                parseTopicDetail(response,topic);
            }
        });
    }

    /**
     * 加载话题点评
     */
    public void loadComments(final Topic topic){
        // Comment replies arrive one per topic, in any order, and each one redraws the list.
        String topicId = topic.getId();


        // The topic's first page of comments, 8 to a page.
        String url = ApiUrl.buildUrl("topic/discuss/findByTopicId/"+topicId+"/1/8");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showLoadResult(false);
            }


            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsObject =  jsonObject.getJSONObject("result");
                    JSONArray jsonArray = jsObject.getJSONArray("list");
                    List<Comment> list = new ArrayList<Comment>();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Comment comment = GsonUtils.fromJsonString(jo.toString(), Comment.class);
                        list.add(comment);
                        Log.v("comment", comment.getContent());
                    }
                    // The topic's entry is replaced, not appended to, so reloading after a new
                    // comment leaves no duplicates.
                    comments.put(topic, list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解析话题详细信息
     */
    private void parseTopicDetail(String response,Topic topic){
        try {
            // getJSONObject throws when the reply has no "result" object, and then neither the
            // comments nor the summary are loaded for this topic.
            JSONObject jsonObject = new JSONObject(response);
            jsonObject.getJSONObject("result");
            //获取评论
            loadComments(topic);
            //提取后台的body信息
            Document document = Jsoup.parse(topic.getContent());
            document.attr("body");
            Log.v("bodys",document.text()+"123");
            summaries.put(topic,document.text());
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadTopics(){
        // page and dateText are copied at request time, because a month change can alter both
        // before the reply arrives.
        final int requestPage = page;
        final String date = dateText;
        Log.e("2", ApiUrl.buildUrl("topic/topic/findAllTopic/" +requestPage+"/"+8 +"/"+ dateText));

        // Path segments are page, page size 8 and month, e.g. ".../findAllTopic/2/8/" followed by
        // dateText for the second page.
        OkHttpUtils.get().url(ApiUrl.buildUrl("topic/topic/findAllTopic/" +requestPage+"/"+8+"/"+ dateText)).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {

                showLoadResult(false);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:"+response);
                // A month left before its reply came must not add its topics to the one shown now.
                if (!date.equals(dateText)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsObject =  jsonObject.getJSONObject("result");
                    // Overwritten by every reply, so the page limit follows the latest month and
                    // page fetched.
                    totalPages = jsObject.getInt("pages");
                    JSONArray jsonArray = jsObject.getJSONArray("list");
                    Topic topic;
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jo = jsonArray.getJSONObject(i);
                        topic = GsonUtils.fromJsonString(jo.toString(), Topic.class);
                        // Every topic on the page starts its own detail request, which leads to
                        // its comments and summary, before it is added to the list.
                        loadTopic(topic);
                        topics.add(topic);
                    }
                    // Counts the topics loaded so far on this screen, not the server's total for
                    // the month.
                    quantityText.setText("" + topics.size());
                    showLoadResult(true);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Both outcomes hide the loading view, show the list and end the pull-up state; only a failure
     * shows a toast.
     */
    private void showLoadResult(boolean success){
        if (!success){
            Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        refreshLayout.refreshComplete();
    }


    private void showDeleteDialog(final int position){
        String[] items = {"删除话题","取消"};

        // Item 0 deletes and item 1 only closes the dialog, since selecting an item dismisses it.
        dialog = new AlertDialog.Builder(this)
                .setTitle(null)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which==0) {
                            deleteTopic(position);
                        }
                    }
                })
                .create();

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 删除话题
     */
    private void deleteTopic(final int position){
        // The topic id and its vtorKey are added as two path segments and sent as an HTTP DELETE.
        url = ApiUrl.buildUrl("topic/topic/deleteTopic/")+topics.get(position).getId() + "/" + topics.get(position).getVtorKey();
        LogUtils.logError("URL:"+url);
        Request request = new Request.Builder().delete().url(url).build();
        // This goes through the bare OkHttp client and not the StringCallback wrapper, so its
        // callbacks run off the main thread; list changes are therefore posted with runOnUiThread.
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.logError("onFailure:"+e);
                if (deletingDialog != null) {
                    deletingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String result = response.body().string();
                LogUtils.logError("result:"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the code "0" counts as success; any other code leaves the list
                    // unchanged with no message.
                    if (jsonObject.getString("code").equals("0")){
                      runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              // position is the index captured when the long press happened and is
                              // used to remove the row locally after the server has deleted it.
                              topics.remove(position);
                              adapter.notifyDataSetChanged();
                              Toast.makeText(TopicActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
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
     * 发送一条评论内容给服务器
     */
    private void sendComment(String content){
        String topicId = selectedTopic.getId();
        JSONObject jsonObject = null;
        try {
            // Request body is a JSON object with "content" and "topic_id", posted as
            // application/json.
            jsonObject = new JSONObject();
            jsonObject.put("content", content);
            jsonObject.put("topic_id", topicId);
            LogUtils.logError(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl("topic/discuss/saveDiscuss"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:"+e);
                        Toast.makeText(TopicActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError("response:"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            if ("0".equals(code)) {
                                Toast.makeText(TopicActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                //更新点评列表
                                loadComments(selectedTopic);
                            } else {
                                Toast.makeText(TopicActivity.this, "评论失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_image://返回
                this.finish();
                break;
            case R.id.toolbar_right_text://新增
                Intent intent = new Intent(this,AddTopicActivity.class);
                // Request code 100 is not checked in onActivityResult; any RESULT_OK reloads the
                // list.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_time:
                //日期选择器
                DatePickerDialog datePickerDialog = new DatePickerDialog(TopicActivity.this,AlertDialog.THEME_HOLO_LIGHT,dateSetListener,year,month,day);
                datePickerDialog.setCanceledOnTouchOutside(false);
                datePickerDialog.setCancelable(false);
                datePickerDialog.show();
                break;
            case R.id.iv_last:
                // Going back from month 1 wraps to month 12 of the previous year; the next button
                // wraps from 12 to 1 of the following year.
                month--;
                if (month==0) {
                    month = 12;
                    year--;
                }

                dateText = year + "-" +StringUtils.padZero(month);
                timeText.setText(dateText);
                // Clears the rows and sets page to 1 before loading, so the new month starts at
                // its first page; any reply still due for the old month is dropped by the date
                // check in loadTopics.
                topics.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadTopics();
                break;
            case R.id.iv_next:
                month++;
                if (month==13) {
                    month = 1;
                    year++;
                }
                dateText = year + "-" +StringUtils.padZero(month);
                timeText.setText(dateText);
                topics.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadTopics();
                break;
        }
    }
    /**
     * 加载日期监听器
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int dayOfMonth) {
            LogUtils.logError(pickedYear+","+pickedMonth);
            // DatePicker reports months from 0, hence pickedMonth+1 against the 1-based month; picking
            // the year and month already shown does nothing, and the day is ignored.
            if (pickedYear == year && pickedMonth+1 == month) {
                return;
            }
            year = pickedYear;
            // The 0-based picker month is stored as is; applyDate adds the 1 back, so it must run
            // right after this assignment.
            month = pickedMonth;
            //改变年月
            applyDate();
        }

        // Does the same reset-and-reload as the previous and next buttons after converting month
        // to 1-based.
        private void applyDate() {
            month += 1;
            dateText = year + "-" + StringUtils.padZero(month);
            timeText.setText(dateText);
            topics.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            loadTopics();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful return from the add screen reloads the current month from page 1 so the
        // new topic shows up.
        if(resultCode == RESULT_OK){
            topics.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            loadTopics();
        }
    }

    @Override
    public void onFunctionSelected(ChatShareType type) {

    }

    @Override
    public void onSendText(String content) {
        // Sent from ChatKeyboard's send action; the comment is attached to selectedTopic.
        sendComment(content);
    }

    @Override
    public void onPanelOpened() {

    }

    @Override
    public void onPanelClosed() {

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji handlers edit the chat keyboard's own input field.
        io.github.rockerhieu.emojicon.EmojiconsFragment.backspace(chatKeyboard.getEditText());
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        io.github.rockerhieu.emojicon.EmojiconsFragment.input(chatKeyboard.getEditText(), emojicon);
    }

    private View.OnTouchListener createListTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                    // Any touch on the list closes the emoji panel and the soft keyboard and hides
                    // the comment bar.
                    chatKeyboard.hidePanel();
                    chatKeyboard.hideKeyboard(TopicActivity.this);
                    chatKeyboard.setVisibility(View.INVISIBLE);



                // Returning false lets the list still handle the touch, so scrolling, taps and
                // long presses keep working.
                return false;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the emoji panel is open, Back only closes the panel; otherwise the default
        // handling finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && chatKeyboard.isPanelShowing()) {
            chatKeyboard.hidePanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
