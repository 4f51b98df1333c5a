/*
 * Shows the push messages stored on the device for one message type and the logged-in account,
 * oldest first, and scrolls to the newest. start() passes the title and type as extras, and
 * initData reads them, queries the local greenDAO table and binds the rows through an adapter
 * whose icon depends on the type. A tap opens a screen chosen by the type, and for notices it also
 * reports the read to the server. A long press opens a dialog whose first choice deletes the row
 * from the table and from the in-memory list. The adapter is built on the same list that the
 * delete path edits, so the screen and the data stay in step.
 */
package com.bramebex.gridsplus.activity.apply;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.approval.ApprovalDetailActivity;
import com.bramebex.gridsplus.activity.apply.check.CheckActivity;
import com.bramebex.gridsplus.activity.apply.notice.NoticeDetailActivity;
import com.bramebex.gridsplus.bean.PushMessage;
import com.bramebex.gridsplus.bean.PushMessageType;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.dao.PushMessageDao;
import com.bramebex.gridsplus.utils.DateUtils;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 通知公告（列表）
 */

public class MessageBriefActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private BaseViewHolderAdapter<PushMessage> adapter;
    /**
     * The same list instance the adapter displays. Deleting changes it in place and then notifies
     * the adapter, so no new list is ever handed over.
     */
    private List<PushMessage> messages;
    private PushMessageDao messageDao;
    private String accountName;
    /**
     * Only index 0 (delete) has an action in the dialog handler. Choosing either of the other two
     * just closes the dialog.
     */
    String[] options = {"删除", "分享", "取消"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_brief;
    }

    /**
     * Builds and fires the launch intent. The type should be one of the PushMessageType values:
     * any other value gives rows with no icon set and taps that do nothing.
     */
    public static void start(Context context,String title,int type){
        Intent intent=new Intent(context,MessageBriefActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        listView= (ListView) findViewById(R.id.lv_notice_list);
        // The back image is hidden by default and is shown here. Its click reaches onClick, which
        // finishes the screen.
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        LogUtils.logError("getExtraTitle:"+getExtraTitle());
        toolbarTitle.setText(getExtraTitle());

        // Read once and captured as a final by the adapter and the click listener below, so the
        // whole screen works on a single type. A missing extra gives 0.
        final int type=getType();


        messageDao=InitApplication.getInstance().getDaoSession().getPushMessageDao();
        // The query below filters on this alias. It runs synchronously on the calling thread when
        // list() is called.
        accountName= MainActivity.instance.getLoginAlias();
        // quotes are doubled so the name cannot break out of the SQL literal
        String escapedAccountName = accountName == null ? null : accountName.replace("'", "''");
        // Rows must match both the type and the account column. greenDAO aliases the table as T in
        // raw string conditions, hence the T. prefix. Sorting ascending on contentTime puts the
        // newest message at the bottom.
        messages=messageDao.queryBuilder()
                .where(PushMessageDao.Properties.typeProperty.eq(type),
                        new WhereCondition.StringCondition("T.ACCOUNT_NAME = '"+escapedAccountName+"'"))
                .orderAsc(PushMessageDao.Properties.contentTimeProperty)
                .list();
        adapter=new BaseViewHolderAdapter<PushMessage>(this,messages,R.layout.listview_msg_brief_item) {
            @Override
            public void convert(CommonViewHolder holder, PushMessage pushMessage, int position) {
                // contentTime is taken as epoch milliseconds, as Date(long) expects. The same
                // instant feeds both the relative time and the calendar date.
                Date date=new Date(pushMessage.getContentTime());
                holder.setText2(R.id.tv_time, DateUtils.formatRelativeTime(date));
                holder.setText2(R.id.tv_date,DateUtils.formatDate(date));
                holder.setText2(R.id.tv_title,pushMessage.getTitle());
                holder.setText2(R.id.tv_detail, pushMessage.getAlert());
                if(type== PushMessageType.APPROVAL.getType()){
                    holder.setImageResource2(R.id.iv_image,R.mipmap.wf_approve);
                }else if(type==PushMessageType.CHECK.getType()){
                    holder.setImageResource2(R.id.iv_image,R.mipmap.remind);
                }else if(type==PushMessageType.NOTICE.getType()){
                    holder.setImageResource2(R.id.iv_image,R.mipmap.announcement);
                }else if(type==PushMessageType.NEWS.getType()){
                    holder.setImageResource2(R.id.iv_image,R.mipmap.wf_todo);
                    // News rows hide the read-detail area, and the tap handler has no branch for
                    // news. Because the type is fixed for the whole screen, a recycled row never
                    // needs this area shown again.
                    holder.findView(R.id.rl_read_detail).setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Check messages all open the same CheckActivity with no per-item extra. Approval
                // and notice taps pass the tapped item's own id.
                if(type==PushMessageType.CHECK.getType()){
                    Intent intent=new Intent(MessageBriefActivity.this, CheckActivity.class);
                    MessageBriefActivity.this.startActivity(intent);
                }else if(type==PushMessageType.APPROVAL.getType()){
                    Intent intent=new Intent(MessageBriefActivity.this,ApprovalDetailActivity.class);
                    intent.putExtra("id",messages.get(position).getInstanceId());
                    MessageBriefActivity.this.startActivity(intent);
                }else if(type==PushMessageType.NOTICE.getType()){
                    // The read record is sent before the detail screen starts. Its outcome is only
                    // logged and does not hold up or change the navigation.
                    saveAnnouncementAccount(position);
                    Intent intent=new Intent(MessageBriefActivity.this,NoticeDetailActivity.class);
                    intent.putExtra("noticeId",messages.get(position).getNoticeId());
                    MessageBriefActivity.this.startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                showOptionsDialog(position);
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire after the dialog opens.
                return true;
            }
        });

        // Posted to the main looper so that it runs after the current setup has finished.
        // setSelection then jumps to the last row, which is the newest message. An empty list is
        // skipped because it has no last row.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (messages.size() != 0) {
                    listView.setSelection(messages.size() - 1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.toolbar_left_image){
            finish();
        }
    }
    /**
     * The position is fixed when the dialog opens. The delete choice uses that index both to find
     * the database entity and to remove the entry from the list.
     */
    private void showOptionsDialog(final int position){
        Dialog dialog=new AlertDialog.Builder(this)
                .setTitle(null)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if(which==0){
                            // The DAO row goes first, then the same index is dropped from the
                            // shared list, and the adapter refresh makes the row disappear.
                            messageDao.delete(messages.get(position));
                            messages.remove(position);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showSimpleToast(MessageBriefActivity.this,"删除完成");
                        }
                    }
                })
                .create();
        // Back or a touch outside closes the dialog without any action.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * The notice id goes both in the JSON body and at the end of the URL path. accountId and
     * tenantId are added only when a current employee exists. The response and any error are only
     * logged.
     */
    private void saveAnnouncementAccount(int position){
        HashMap<String,Object> params=new HashMap<>();
        // The id sent in the body is the notice id, not the push message's own key. Gson turns the
        // map into a JSON object such as {"id":…,"accountId":…,"tenantId":…}.
        params.put("id",messages.get(position).getNoticeId());
        if(MainActivity.instance.getCurrentEmployee()!=null){
            params.put("accountId",MainActivity.instance.getMyAccountId());
            params.put("tenantId",MainActivity.instance.getCurrentEmployee().getTenantId());
        }

        // The path is resolved through ApiUrl.buildUrl, and the same notice id is appended after
        // save/.
        OkHttpUtils.postString().url(ApiUrl.buildUrl("attendance/announcementaccount/save/"+messages.get(position).getNoticeId()))
                .content(GsonUtils.toJsonString(params)).mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                logResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:"+e);

            }

            public void logResponse(String result){
                LogUtils.logError("onResponse:"+result);
            }
        });
    }

    public int getType(){
        // A missing extra yields 0.
        return getIntent().getIntExtra("type",0);
    }

    public String getExtraTitle(){
        // Returns null when the caller did not set a title extra.
        return getIntent().getStringExtra("title");
    }

}
