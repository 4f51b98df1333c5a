/*
 * Searches the chat conversations and push-message entries taken from MainActivity as the user
 * types, and opens the chosen chat or message screen on a tap. initData builds an adapter whose
 * convert sends each row to bindPushItem or bindConversationItem, and initView's text watcher
 * passes every edit to that adapter's filter. A tap reads the adapter's filtered list, starts the
 * target screen, and, when the row had unread items, posts a ConversationStateEvent and zeroes its
 * count. onResume fetches the list again, so later searches see changes made elsewhere.
 */
package com.bramebex.gridsplus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.bumptech.glide.Glide;
import com.jauker.widget.BadgeView;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.adapter.ConversationSearchAdapter;
import com.bramebex.gridsplus.activity.apply.MessageBriefActivity;
import com.bramebex.gridsplus.activity.chat.ChatActivity;
import com.bramebex.gridsplus.activity.chat.GroupChatActivity;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.PushMessageType;
import com.bramebex.gridsplus.dao.ConversationWrapperDao;
import com.bramebex.gridsplus.receiver.ConversationStateEvent;
import com.bramebex.gridsplus.utils.DateUtils;
import com.bramebex.gridsplus.utils.StatusBarUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseActivity {
    private EditText searchEdit;
    private TextView cancelView;
    private ConversationSearchAdapter adapter;
    private ListView newsList;
    private ConversationWrapperDao conversationDao;
    private List<ConversationWrapper> allConversations;
    private List<ConversationWrapper> filteredConversations;
    private Map<Integer, List<Integer>> groupPositions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The base class's status bar handling is turned off in favour of a translucent status
        // bar, and adjustTopMargin keeps the search bar from sitting under it.
        setStatusBarEnabled(false);
        StatusBarUtils.setTranslucentStatus(this);
        adjustTopMargin(findViewById(R.id.search_layout));

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        newsList = (ListView) findViewById(R.id.lv_news);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Focus is requested at once so the user can start typing without tapping the field.
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before each edit the adapter is handed whatever list the field holds at that
                // moment, so the filter that follows runs over that list.
                adapter.setAllConversations(allConversations);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter's filter runs on the full new text at every change, including
                // deletions.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    // On KitKat's translucent status bar, push the view below the status bar
    private void adjustTopMargin(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The cast requires the view's layout params to be MarginLayoutParams, and it only
            // happens on API 19 and 20.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = StatusBarUtils.getStatusBarHeight(this);
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void initData() {
        groupPositions = new HashMap<>();
        conversationDao = InitApplication.getInstance().getDaoSession().getConversationWrapperDao();
        // The list is read from MainActivity's static instance, so that activity must already
        // exist. The adapter starts on the empty filteredConversations list and shows no rows
        // until a filter pass runs.
        allConversations = MainActivity.instance.getOtherConversations();
        filteredConversations = new ArrayList<>();
        adapter = new ConversationSearchAdapter(SearchActivity.this,
                filteredConversations, R.layout.listview_news_item) {
            @Override
            public void convert(CommonViewHolder holder, ConversationWrapper item, int pos) {
                // Push rows carry their own title, content and count, while chat rows wrap a
                // Conversation, so each kind has its own binder.
                if (item.getIsPushType()) {
                    bindPushItem(holder, item);
                } else {
                    bindConversationItem(holder, item);
                }
            }
        };
        Log.v("length", "" + allConversations.size());
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the filtered rows, so the list is taken from the
                // adapter before indexing. The field keeps this list until onResume or the next
                // tap.
                allConversations = adapter.getFilteredList();
                if (allConversations.get(position).getIsPushType()) {
                    int pushCode = allConversations.get(position).getPushType();
                    // A TIP push opens the invite screen. Every other push type opens the brief
                    // list with its title and type code.
                    if (pushCode == PushMessageType.TIP.getType()) {
                        Intent intent = new Intent(SearchActivity.this, InviteFriendActivity.class);
                        startActivity(intent);
                    } else {
                        MessageBriefActivity.start(SearchActivity.this, allConversations.get(position).getPushTitle(), pushCode);
                    }
                    // The event carries the count from before it is cleared. notifyDataSetChanged
                    // then rebinds the row, and showBadge hides the badge for a count of 0.
                    if (allConversations.get(position).getUnreadCount() != 0) {
                        EventBus.getDefault().post(new ConversationStateEvent(false, allConversations.get(position).getUnreadCount()));
                        allConversations.get(position).setUnreadCount(0);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Conversation conv = allConversations.get(position).getConversation();
                    // Group chats open by numeric target id. Single chats need a matching
                    // employee, and when none is found no screen opens, although the unread count
                    // below is still cleared.
                    if (conv.getType() == ConversationType.group) {
                        GroupChatActivity.start(SearchActivity.this, Long.valueOf(conv.getTargetId()), conv.getTitle(), conv.getUnReadMsgCnt());
                    } else if (conv.getType() == ConversationType.single) {
                        String employeeId = ChatUtils.stripTenantPrefix(conv.getTargetId());
                        Employee employee = MainActivity.instance.getEmployeeByAccountId(employeeId);
                        if (employee != null) {
                            ChatActivity.start(SearchActivity.this, employee);
                        }
                    }
                    if (conv.getUnReadMsgCnt() != 0) {
                        // For chat rows the event carries the whole wrapper rather than a count.
                        EventBus.getDefault().post(new ConversationStateEvent(false, allConversations.get(position)));
                        conv.setUnReadMessageCnt(0);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });

        newsList.setAdapter(adapter);
    }

    /**
     * Fills a chat row with its time, its title and avatar by chat type, a summary of the latest
     * message, the send state icon and the unread badge. A row without a Conversation is not
     * written at all, and an update time of 0 leaves the time view unwritten.
     */
    private void bindConversationItem(CommonViewHolder holder, ConversationWrapper item) {
        if (item.getConversation() != null) {

            if (item.getUpdateTime() != 0) {
                holder.setText2(R.id.tv_news_time, DateUtils.formatRelativeTime(new Date(item.getUpdateTime())));
            }

            Message lastestMessage = item.getConversation().getLatestMessage();
            ImageView headImageView = holder.findView(R.id.civ_image);
            if (item.getConversation().getType() == ConversationType.single) {
                // Single chat titles may be prefixed account ids, so resolveUserName swaps them
                // for the employee's name where one is found.
                holder.setText2(R.id.tv_news_title, resolveUserName(item.getConversation().getTitle()));
                // The avatar URL is the portal base followed by the head image path of the peer in
                // the latest message.
                String headImageUrl = com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + getPeerHeadImg(lastestMessage);
                Glide.with(this).load(headImageUrl).into(headImageView);
            } else if (item.getConversation().getType() == ConversationType.group) {
                holder.setText2(R.id.tv_news_title, item.getConversation().getTitle());
                // Groups show the default group icon unless a local picture file path is stored.
                if (TextUtils.isEmpty(item.getPicFilePath())) {
                    Glide.with(this).load(R.mipmap.talking_icon_group).into(headImageView);
                } else {
                    Glide.with(this).load(new File(item.getPicFilePath())).into(headImageView);
                }
            }

            // A mention of the current user among the unread messages adds a prefix to the
            // summary.
            if (hasMentionOfMe(item)) {
                holder.setText2(R.id.tv_news_detail, "[有人@我]" + ChatUtils.getMessageSummary(lastestMessage));
            } else {
                holder.setText2(R.id.tv_news_detail, ChatUtils.getMessageSummary(lastestMessage));
            }
            View sendState = holder.findView(R.id.chat_item_fail);
            // The state icon and the badge are only updated when the conversation has a latest
            // message.
            if (lastestMessage != null) {
                // Success hides the icon, in-progress states show the sending image, and failures
                // show the resend image.
                switch (lastestMessage.getStatus()) {
                    case send_success:
                    case receive_success:
                        sendState.setVisibility(View.GONE);
                        break;
                    case send_going:
                    case receive_going:
                        sendState.setBackgroundResource(R.mipmap.sending);
                        sendState.setVisibility(View.VISIBLE);
                        break;
                    case receive_fail:
                    case send_fail:
                        sendState.setBackgroundResource(R.mipmap.msg_state_fail_resend);
                        sendState.setVisibility(View.VISIBLE);
                        break;
                }
                ViewGroup parentView = holder.findView(R.id.rl_news_layout);
                // Child 3 of the row layout is the badge anchor. After the first badge is drawn it
                // is the frame that BadgeView wrapped around the anchor, and that frame's tag
                // holds the badge.
                View view = parentView.getChildAt(3);
                showBadge(view, item.getConversation().getUnReadMsgCnt());
            }
        }
    }


    /**
     * Scans only the newest unreadMsgCnt messages. For example, with 10 messages and 3 unread it
     * checks indices 7 to 9. An unread count above the number of messages held here (history
     * cleared, partly synced) checks them all.
     */
    public boolean hasMentionOfMe(ConversationWrapper conversationWrapper) {
        int unreadMsgCnt = conversationWrapper.getConversation().getUnReadMsgCnt();
        List<Message> messages = conversationWrapper.getConversation().getAllMessage();
        int cnt = messages.size();
        boolean result = false;

        // An unread count of 0 makes the start index equal cnt, so nothing is scanned and the
        // result is false.
        for (int i = Math.max(0, cnt - unreadMsgCnt); i < cnt; i++) {
            Message message = messages.get(i);
            // Only text messages are checked, for the current employee's user name with "@" in
            // front of it.
            if (message.getContentType() == ContentType.text) {
                String content = ((TextContent) message.getContent()).getText();
                String targetStr = "@" + MainActivity.instance.getCurrentEmployee().getUserName();
                if (content.contains(targetStr)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The peer id comes from getMessagePeerId, which gives "" when there is no message.
     */
    private String getPeerHeadImg(Message message) {
        String peerId = getMessagePeerId(message);
        return MainActivity.instance.getHeadImgByAccountId(peerId);
    }

    /**
     * Push rows always hide the send state icon and take their badge count from the wrapper
     * instead of a Conversation.
     */
    private void bindPushItem(CommonViewHolder holder, ConversationWrapper item) {
        holder.setText2(R.id.tv_news_title, item.getPushTitle());
        if (item.getUpdateTime() != 0) {
            holder.setText2(R.id.tv_news_time, DateUtils.formatRelativeTime(new Date(item.getUpdateTime())));
        }

        holder.setText2(R.id.tv_news_detail, item.getPushContent());
        holder.setImageResource2(R.id.civ_image, getPushIconRes(item.getPushType()));
        View sendState = holder.findView(R.id.chat_item_fail);
        sendState.setVisibility(View.GONE);

        ViewGroup parentView = holder.findView(R.id.rl_news_layout);
        View view = parentView.getChildAt(3);
        showBadge(view, item.getUnreadCount());

    }

    /**
     * A title that contains the company's tenant id is treated as a prefixed account id. It is
     * stripped and looked up, and the title comes back unchanged when no employee matches.
     */
    private String resolveUserName(String jmessageName) {
        String name = jmessageName;
        if (name.contains(InitApplication.getInstance().getCompany().getTenantId())) {
            String employeeId = ChatUtils.stripTenantPrefix(name);
            Employee employee = MainActivity.instance.getEmployeeByAccountId(employeeId);
            if (employee != null) {
                name = employee.getUserName();
            }
        }
        return name;
    }

    public int getPushIconRes(int pushType) {
        // Unknown types fall back to the same icon as NEWS.
        int iconRes = R.mipmap.a2;
        if (pushType == PushMessageType.APPROVAL.getType()) {
            iconRes = R.mipmap.a1;
        } else if (pushType == PushMessageType.NOTICE.getType()) {
            iconRes = R.mipmap.a3;
        } else if (pushType == PushMessageType.CHECK.getType()) {
            iconRes = R.mipmap.a4;
        } else if (pushType == PushMessageType.NEWS.getType()) {
            iconRes = R.mipmap.a2;
        } else if (pushType == PushMessageType.TIP.getType()) {
            iconRes = R.mipmap.apply_h;
        }
        return iconRes;
    }

    private String getMessagePeerId(Message message) {
        String peerId = "";
        if (message == null) {
            return peerId;
        }
        // For a sent message the peer is the target, and for a received one it is the sender. Both
        // ids have the tenant prefix stripped.
        if (message.getDirect() == MessageDirect.send) {
            peerId = ChatUtils.stripTenantPrefix(message.getTargetID());
        } else {
            peerId = ChatUtils.stripTenantPrefix(message.getFromUser().getUserName());
        }
        return peerId;
    }

    private void showBadge(View toolTip, int unreadCount) {
        // A count of 0 hides the anchor. Otherwise the row's badge shows the count: made on the
        // row's first bind, it wraps the anchor in a frame that is child 3 from then on and keeps
        // the badge in its tag.
        if (unreadCount != 0) {
            // The tag is read from the view at child 3. On a recycled row that view is the
            // wrapping frame, so the badge already made for the row is reused.
            BadgeView badgeView = (BadgeView) toolTip.getTag();
            if (badgeView == null) {
                badgeView = new BadgeView(SearchActivity.this);
                badgeView.setBackground(12, Color.RED);
                badgeView.setTargetView(toolTip);
                ((View) badgeView.getParent()).setTag(badgeView);
            }
            badgeView.setBadgeCount(unreadCount);
            toolTip.setVisibility(View.VISIBLE);
        } else {
            toolTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refetch also replaces the filtered list that a tap may have stored in the field.
        allConversations = MainActivity.instance.getOtherConversations();
    }
}
