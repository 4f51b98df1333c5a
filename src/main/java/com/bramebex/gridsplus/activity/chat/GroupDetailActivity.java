/*
 * Lists the user's chat conversations; tapping a group chat opens it, and the toolbar button
 * starts a new chat. The rows come from MainActivity.instance.getNewsConversations and are bound
 * directly to the adapter, and bindItem fills in each row's title, relative time, group avatar and
 * latest-message summary. The activity registers on EventBus in initData and unregisters in
 * onDestroy, and closes itself when a FlagEvent with a true flag arrives.
 */
package com.bramebex.gridsplus.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.receiver.FlagEvent;
import com.bramebex.gridsplus.utils.DateUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

    private List<ConversationWrapper> conversations;
    private BaseViewHolderAdapter<ConversationWrapper> adapter;
    private ListView listGroup;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupDetailActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
        toolbarRightText.setText("发起聊天");
        toolbarTitle.setText("聊天群组");

        listGroup = findViewOf(R.id.lv_group);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);

        // The adapter is given this list reference directly, so rows reflect that collection's
        // contents when notified.
        conversations = MainActivity.instance.getNewsConversations();

        adapter = new BaseViewHolderAdapter<ConversationWrapper>(this, conversations, R.layout.listview_news_item) {
            @Override
            public void convert(CommonViewHolder holder, ConversationWrapper conversation, int position) {
                bindItem(holder, conversation);
            }
        };

        listGroup.setAdapter(adapter);
        listGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position).getConversation();
                // Only group conversations respond to taps. The target id is parsed as a long and
                // passed with the title and unread count, and this list then finishes.
                if(conversation.getType()== ConversationType.group){
                    GroupChatActivity.start(GroupDetailActivity.this,Long.valueOf(conversation.getTargetId()),conversation.getTitle(),conversation.getUnReadMsgCnt());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; only a true flag closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddGroupMemberEvent(FlagEvent event){
        if(event.getFlag()){
            finish();
        }
    }


    /**
     * Rows whose wrapper holds no IM conversation are left unbound.
     */
    private void bindItem(final CommonViewHolder holder, final ConversationWrapper conversation) {
        Conversation imConversation = conversation.getConversation();

        if(imConversation!=null) {
            holder.setText2(R.id.tv_news_title, imConversation.getTitle());
            // An update time of 0 skips the time text.
            if(conversation.getUpdateTime()!=0){
                holder.setText2(R.id.tv_news_time, DateUtils.formatRelativeTime(new Date(conversation.getUpdateTime())));
            }

            Message message = conversation.getConversation().getLatestMessage();

            ImageView imageView = holder.findView(R.id.civ_image);
            //群组消息
            if (conversation.getConversation().getType() == ConversationType.group) {

                // An empty or null path falls back to the default group icon; non-group
                // conversations get no image set here.
                if (TextUtils.isEmpty(conversation.getPicFilePath())) {
                    Glide.with(this).load(Integer.valueOf(R.mipmap.talking_icon_group)).into(imageView);
                } else {
                    Glide.with(this).load(new File(conversation.getPicFilePath())).into(imageView);
                }
            }


            // The row detail shows ChatUtils' summary of the conversation's latest message.
            holder.setText2(R.id.tv_news_detail, ChatUtils.getMessageSummary(message));

        }

    }




    @Override
    public void onClick(View v) {
        // Both checks run on every click, but a view matches at most one id.
        if(v.getId()==R.id.toolbar_left_image){
            finish();
        }
        if(v.getId()==R.id.toolbar_right_text){
            // The contact picker opens with the current employee preselected and "确定" as its
            // right-side action; no result is awaited here.
            ArrayList<Employee> list = new ArrayList<>();
            list.add(MainActivity.instance.getCurrentEmployee());
            Intent intent = AddMembersActivity.createIntentWithRightText(this, "选择联系人", true, "确定", list);
            startActivity(intent);
        }
    }
}
