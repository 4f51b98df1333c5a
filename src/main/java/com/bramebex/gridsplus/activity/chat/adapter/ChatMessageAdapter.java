/*
 * Binds JMessage chat messages into list rows, using the right layout (type 1) for sent messages
 * and the left layout (type 2) for all others. Each bind resolves an account id and fills nickname
 * and avatar through MainActivity.instance, which must already be set. It shows a date only when a
 * minute or more separates the message from the previous row, then shows one body view chosen by
 * content type. It then sets the send-status indicators and registers click targets. Rows are
 * recycled, so each bind first resets the tip and body views before showing the ones this message
 * needs.
 */
package com.bramebex.gridsplus.activity.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.utils.DateUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;

import java.util.Date;
import java.util.List;

/**
 * 消息列表 adapter
 */

public class ChatMessageAdapter extends BaseChatAdapter<Message> {
    private Context context;
    private String currentAccountId;

    /**
     * Only rows bound after this call follow the new value; rows already on screen keep their
     * state until rebound.
     */
    public void setHideUsername(boolean hideUsername) {
        this.hideUsername = hideUsername;
    }

    /**
     * When true, the username view is neither shown nor filled, so it keeps the visibility and
     * text it already had.
     */
    private boolean hideUsername = false;

    public ChatMessageAdapter(Context context, String currentAccountId, List<Message> messages) {
        super(messages);
        // These ids must match the values getItemType returns: 1 for sent, 2 otherwise.
        registerItemType(1, R.layout.list_chat_right_item);
        registerItemType(2, R.layout.list_chat_left_item);
        this.context = context;
        this.currentAccountId = currentAccountId;
    }

    @Override
    protected int getItemType(int position) {
        return mData.get(position).getDirect() == MessageDirect.send ? 1 : 2;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, Message message) {
        bindMessage(holder, message);
    }

    /**
     * Overriding this in a subclass replaces the whole row binding done by bindMessageView.
     */
    protected void bindMessage(com.chad.library.adapter.base.BaseViewHolder holder, Message message) {
        bindMessageView(holder, message);
    }

    /**
     * For a sent message, the account id is currentAccountId. For a received message, it is
     * the sender's user name passed through ChatUtils.stripTenantPrefix. Nickname and avatar
     * lookups both use this id.
     */
    private void bindMessageView(com.chad.library.adapter.base.BaseViewHolder holder, Message message) {
        TextView tvDate = holder.getView(R.id.tv_date);
        TextView tvTip = holder.getView(R.id.tv_tip);
        // Hidden first because a recycled row may last have shown an event notification tip.
        tvTip.setVisibility(View.GONE);
        String accountId;
        if (message.getDirect() == MessageDirect.send) {
            accountId = this.currentAccountId;
        } else {
            UserInfo user = message.getFromUser();
            accountId = ChatUtils.stripTenantPrefix(user.getUserName());
        }
        if (!hideUsername) {
            View userNameView = holder.getView(R.id.tv_username);
            userNameView.setVisibility(View.VISIBLE);
            // With an empty id the previous nickname text is left in the view.
            if (!TextUtils.isEmpty(accountId)) {
                String nickName = MainActivity.instance.getUserNameByAccountId(accountId);//用户昵称
                holder.setText(R.id.tv_username, nickName);
            }
        }

        String imgName = MainActivity.instance.getHeadImgByAccountId(accountId);
        ImageView avatarView = holder.getView(R.id.civ_image);
        // The avatar is still loaded when accountId is empty, using whatever name
        // getHeadImgByAccountId returns.
        Glide.with(context).load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + imgName).into(avatarView);

        long timeGap;
        int currentPosition = holder.getLayoutPosition();
        // For the first row the gap is the current time in milliseconds, far above 60000, so the
        // first row always shows its date.
        if (currentPosition == 0) {
            timeGap = System.currentTimeMillis();
        } else {
            long createTime = getData().get(currentPosition).getCreateTime();
            // For example, a message 30000 ms after the previous one gives a gap under a minute
            // and hides the date, while 90000 ms shows it.
            timeGap = createTime - getData().get(currentPosition - 1).getCreateTime();
        }

        if (timeGap < 60000) {
            //两条消息时间离得如果稍近,不显示时间
            tvDate.setVisibility(View.GONE);
        } else {
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(DateUtils.formatRelativeTime(new Date(message.getCreateTime())));
        }

        ImageView ivImage = holder.getView(R.id.iv_image);
        TextView tvContent = holder.getView(R.id.tv_content);
        View llMsgLayout = holder.getView(R.id.ll_msg_layout);
        //做隐藏操作
        holder.getView(R.id.rl_msg_layout).setVisibility(View.VISIBLE);
        ivImage.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);
        llMsgLayout.setVisibility(View.GONE);

        switch (message.getContentType()) {
            case text:
                String msg = ((TextContent) message.getContent()).getText();
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(msg);

                break;
            case image:
                ImageContent imageContent = (ImageContent) message.getContent();
                ivImage.setVisibility(View.VISIBLE);
                // Uses the locally stored thumbnail path rather than a remote URL.
                Glide.with(context).load(imageContent.getLocalThumbnailPath()).into(ivImage);
                break;
            case file:
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText("[文件]");
                break;
            case voice:
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText("[语音]");
                break;
            // Event notifications hide the message body (shown again above for other rows) and show
            // only the tip. The early return skips the send-status indicators below.
            case eventNotification:
                holder.getView(R.id.rl_msg_layout).setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);
                EventNotificationContent eventNotificationContent = (EventNotificationContent) message.getContent();
                LogUtils.logError(eventNotificationContent.getEventText());
                tvTip.setText(eventNotificationContent.getEventText());
                return;
            case custom:
                llMsgLayout.setVisibility(View.VISIBLE);
                CustomContent customContent = (CustomContent) message.getContent();
                String titleStr = customContent.getStringValue("title");
                String typeStr = customContent.getStringValue("type_str");
                String typeValue = customContent.getStringValue("type");
                int type = 0;
                // Type stays 0 when the "type" value is missing or empty. Non-numeric text makes
                // Integer.valueOf throw NumberFormatException.
                if (!StringUtils.isEmpty(customContent.getStringValue("type"))) {
                   type = Integer.valueOf(typeValue).intValue();
                }
                holder.setText(R.id.tv_title, titleStr);
                holder.setText(R.id.tv_msg_type, typeStr);
                holder.setImageResource(R.id.iv_msg_icon, ChatUtils.getTypeIcon(type));
                break;
        }

        View failView = holder.getView(R.id.chat_item_fail);
        View progressView = holder.getView(R.id.chat_item_progress);
        // Any status not listed leaves both indicators as they were on the recycled row.
        switch (message.getStatus()) {
            case send_success:
                failView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case send_fail:
            case receive_fail:
                failView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                break;
            case send_going:
            case receive_going:
                progressView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                break;
        }

        // Registered on every bind so the adapter's child-click listener can tell which part of
        // the row was tapped.
        holder.addOnClickListener(R.id.chat_item_fail);
        holder.addOnClickListener(R.id.civ_image);
        holder.addOnClickListener(R.id.iv_image);
        holder.addOnClickListener(R.id.ll_msg_layout);
    }
}
