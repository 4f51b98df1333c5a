/*
 * Binds rows of a conversation list that mixes chat conversations with push-notification entries,
 * all wrapped as ConversationWrapper. BaseQuickAdapter calls convert for each row, which casts the
 * item and routes it to the push binder or the chat binder; both then share the unread-count
 * bubble. Chat rows resolve titles and avatars through MainActivity.instance lookups and the
 * company tenant id. They also show a summary of the latest message, with a prefix for unread
 * mentions, and mark that message's send state. Clicks, long clicks and the end of the bubble's
 * dismiss animation go to an optional OnItemActionListener.
 */
package com.bramebex.gridsplus.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.simple.bubbleviewlibrary.BubbleView;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.PushMessageType;
import com.bramebex.gridsplus.receiver.ConversationStateEvent;
import com.bramebex.gridsplus.utils.DateUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ConversationListAdapter extends BaseQuickAdapter {

    /**
     * Optional; it is checked for null when an event fires, so it can be set after rows are bound.
     */
    private OnItemActionListener listener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        // Items arrive as raw Objects, so every element of the data list must be a
        // ConversationWrapper or this cast throws.
        bindItem(baseViewHolder, (ConversationWrapper) item);
    }


    /**
     * Row interaction callbacks; the holder is passed along so the receiver can reach the row's
     * views and position.
     */
    public interface OnItemActionListener {
        void onItemClick(BaseViewHolder baseViewHolder, ConversationWrapper item);

        void onBubbleAnimationEnd(ConversationWrapper item);

        void onItemLongClick(BaseViewHolder baseViewHolder, ConversationWrapper item);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public ConversationListAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindItem(final BaseViewHolder holder, final ConversationWrapper wrapper) {
        //给 TextView 设置数据
        if (wrapper.getIsPushType()) {
            bindPushItem(holder, wrapper);
        } else {
            bindConversation(holder, wrapper);
        }
        // Listeners are replaced on every bind and capture this row's current wrapper, so a
        // recycled row never reports its previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder, wrapper);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(holder, wrapper);
                }
                // Returning true consumes the long press, so a normal click is not delivered as
                // well.
                return true;
            }
        });
    }

    private void bindConversation(final BaseViewHolder holder, ConversationWrapper wrapper) {
        if (wrapper.getConversation() != null) {
            // A zero update time leaves the time text untouched.
            if (wrapper.getUpdateTime() != 0) {
                holder.setText(R.id.tv_news_time, DateUtils.formatRelativeTime(new Date(wrapper.getUpdateTime())));
            }

            Message msg = wrapper.getConversation().getLatestMessage();
            ImageView imageView = holder.getView(R.id.civ_image);
            if (wrapper.getConversation().getType() == ConversationType.single) {
                holder.setText(R.id.tv_news_title, resolveDisplayName(wrapper.getConversation().getTitle()));
                String senderName = getMessageSenderName(msg);
                // The avatar is looked up by the other party's account name, and an empty string
                // result means no stored image.
                String headImgUrl = MainActivity.instance.getHeadImgByAccountId(senderName);
                String url;
                if ("".equals(headImgUrl)) {
                    // Falls back to loading the image by user id from the portal's appTaskImgShow
                    // endpoint.
                    url = com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "appTaskImgShow?userId=" + senderName;
                } else {
                    url = com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + headImgUrl;
                }
                Glide.with(mContext).load(url).into(imageView);
            } else if (wrapper.getConversation().getType() == ConversationType.group) {
                holder.setText(R.id.tv_news_title, wrapper.getConversation().getTitle());
                // A group avatar comes from a local file when a path is known, otherwise from the
                // bundled group icon.
                if (TextUtils.isEmpty(wrapper.getPicFilePath())) {
                    Glide.with(mContext).load(Integer.valueOf(R.mipmap.talking_icon_group)).into(imageView);
                } else {
                    Glide.with(mContext).load(new File(wrapper.getPicFilePath())).into(imageView);
                }
            }


            bindBubble(holder, wrapper);  //绑定气泡view

            //有未读的@我的消息时加上提示前缀
            if (hasUnreadMention(wrapper)) {
                // The summary comes from the latest message even when the mention prefix is added.
                holder.setText(R.id.tv_news_detail, "[有人@我]" + ChatUtils.getMessageSummary(msg));
            } else {
                holder.setText(R.id.tv_news_detail, ChatUtils.getMessageSummary(msg));
            }

            View statusView = holder.getView(R.id.chat_item_fail);

            //根据消息状态设置各种 View
            if (msg != null) {
                // Success states hide the status icon, and fail or in-progress states show their
                // matching icon. Other states, or a null message, leave the view as it was.
                switch (msg.getStatus()) {
                    case send_success:
                    case receive_success:
                        statusView.setVisibility(View.GONE);
                        break;
                    case send_fail:
                    case receive_fail:
                        statusView.setBackgroundResource(R.mipmap.msg_state_fail_resend);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                    case send_going:
                    case receive_going:
                        statusView.setBackgroundResource(R.mipmap.sending);
                        statusView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void bindPushItem(BaseViewHolder holder, ConversationWrapper wrapper) {
        holder.setText(R.id.tv_news_title, wrapper.getPushTitle());
        if (wrapper.getUpdateTime() != 0) {
            holder.setText(R.id.tv_news_time, DateUtils.formatRelativeTime(new Date(wrapper.getUpdateTime())));
        }
        holder.setText(R.id.tv_news_detail, wrapper.getPushContent());
        holder.setImageResource(R.id.civ_image, getPushIcon(wrapper.getPushType()));
        holder.getView(R.id.chat_item_fail).setVisibility(View.GONE);
        bindBubble(holder, wrapper);
    }

    private void bindBubble(final BaseViewHolder holder, final ConversationWrapper wrapper) {
        //设置气泡view
        BubbleView bubbleView = holder.getView(R.id.bubble_view);
        // Shown only when the unread count is positive.
        bubbleView.setVisibility(wrapper.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        bubbleView.setText("" + wrapper.getUnreadCount());
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setCircleColor(Color.RED);
        bubbleView.setOnAnimationEndListener(new BubbleView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(BubbleView view) {    // 设置动画结束监听器
                view.setVisibility(View.GONE);
                // The event carries the count read before the next line resets it to zero, so
                // receivers learn how many messages were cleared; swapping the two lines would
                // post 0.
                EventBus.getDefault().post(new ConversationStateEvent(false, wrapper.getUnreadCount()));
                wrapper.setUnreadCount(0);
                if (listener != null) {
                    listener.onBubbleAnimationEnd(wrapper);
                }
            }
        });
    }

    public boolean hasUnreadMention(ConversationWrapper item) {
        int unReadMsgCnt = item.getConversation().getUnReadMsgCnt();
        List<Message> allMessage = item.getConversation().getAllMessage();
        int maxMessageCount = allMessage.size();
        // Checks only the last unReadMsgCnt messages, with the newest taken to be last. For
        // example, with 10 messages and 3 unread it checks indexes 7 to 9; with more unread than
        // stored messages it checks them all.
        for (int i = Math.max(0, maxMessageCount - unReadMsgCnt); i < maxMessageCount; ++i) {
            Message msg = allMessage.get(i);
            // Only text messages count, and a mention is any occurrence of '@' followed by the
            // current employee's user name.
            if (msg.getContentType() == ContentType.text && ((TextContent) msg.getContent()).getText().contains("@" + MainActivity.instance.getCurrentEmployee().getUserName()))
                return true;
        }
        return false;
    }

    /**
     * Turns a tenant-qualified title into the matching employee's user name; a title without the
     * tenant id, or one with no matching employee, is returned unchanged.
     */
    private String resolveDisplayName(String title) {
        String displayUser = title;
        if (displayUser.contains(InitApplication.getInstance().getCompany().getTenantId())) {
            String userName = ChatUtils.stripTenantPrefix(displayUser);
            Employee employee = MainActivity.instance.getEmployeeByAccountId(userName);
            if (employee != null) {
                displayUser = employee.getUserName();
            }
        }
        return displayUser;
    }

    /**
     * Names the other party: the target for a sent message, the sender for a received one, with
     * the tenant prefix stripped. A null message gives an empty string, which is still passed to
     * the avatar lookup.
     */
    private String getMessageSenderName(Message msg) {
        String senderName = "";
        if (msg == null) return senderName;
        if (msg.getDirect() == MessageDirect.send) {
            //发送者为自己
            senderName = msg.getTargetID();
        } else {
            //接收者即为自己
            senderName = msg.getFromUser().getUserName();
        }
        senderName = ChatUtils.stripTenantPrefix(senderName);
        return senderName;
    }


    /**
     * Maps a push type to its icon, and any type not listed falls back to the same icon as NEWS.
     */
    public int getPushIcon(int type) {
        int resId = R.mipmap.a2;
        if (type == PushMessageType.APPROVAL.getType()) {
            resId = R.mipmap.a1;
        } else if (type == PushMessageType.NOTICE.getType()) {
            resId = R.mipmap.a3;
        } else if (type == PushMessageType.CHECK.getType()) {
            resId = R.mipmap.a4;
        } else if (type == PushMessageType.NEWS.getType()) {
            resId = R.mipmap.a2;
        } else if (type == PushMessageType.TIP.getType()) {
            resId = R.mipmap.apply_h;
        }
        return resId;
    }
}
