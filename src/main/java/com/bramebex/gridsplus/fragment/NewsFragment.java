/*
 * Builds the message tab's list from an account's stored ConversationWrapper rows and the live IM
 * conversation list, and keeps the tab badge in step by posting ConversationStateEvent additions
 * and removals. Resume, pull-to-refresh, EventBus events and received pushes all end in
 * loadConversations, which refills the shared conversations list and redraws the adapter. Events
 * can arrive from onCreate on, before the views exist, so alias and status are stored early and
 * initData replays them once initViews has built the adapter and status text.
 */
package com.bramebex.gridsplus.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.InviteFriendActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.SearchActivity;
import com.bramebex.gridsplus.activity.apply.MessageBriefActivity;
import com.bramebex.gridsplus.activity.chat.ChatActivity;
import com.bramebex.gridsplus.activity.chat.GroupChatActivity;
import com.bramebex.gridsplus.adapter.ConversationListAdapter;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.PushMessage;
import com.bramebex.gridsplus.bean.PushMessageType;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.biz.ConversationComparator;
import com.bramebex.gridsplus.biz.ErrorCode;
import com.bramebex.gridsplus.dao.ConversationWrapperDao;
import com.bramebex.gridsplus.receiver.ConversationStateEvent;
import com.bramebex.gridsplus.receiver.ExtrasEvent;
import com.bramebex.gridsplus.receiver.IdEvent;
import com.bramebex.gridsplus.receiver.IdTextEvent;
import com.bramebex.gridsplus.receiver.MessageEvent2;
import com.bramebex.gridsplus.receiver.MessageReceivedEvent;
import com.bramebex.gridsplus.receiver.StatusTextEvent;
import com.bramebex.gridsplus.receiver.ToggleEvent;
import com.bramebex.gridsplus.receiver.TitleEvent;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;
import com.bramebex.gridsplus.utils.chat.JMessageHelper;
import com.bramebex.gridsplus.view.CustomPtrFrameLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息 tab: the IM conversations and the pushed-message rows of the logged-in account, newest
 * first. Each row is a ConversationWrapper kept in its table under the IM alias (the login account
 * name); push rows carry their own unread count, IM rows take theirs from the conversation.
 */
public class NewsFragment extends BaseContentFragment implements ConversationListAdapter.OnItemActionListener {

    /**
     * Null until initViews runs; until then showStatus and hideNetworkTip only store the status.
     */
    private TextView statusText;
    private CustomPtrFrameLayout refreshLayout;
    /**
     * Null until initViews; every event-driven redraw checks it, since events can arrive before
     * the view is built.
     */
    private ConversationListAdapter adapter;
    private ConversationWrapperDao wrapperDao;

    /**
     * Final and handed to the adapter in initViews, so it is cleared and refilled in place and
     * each change is followed by notifyDataSetChanged; getConversations returns this same live
     * list.
     */
    private final List<ConversationWrapper> conversations = new ArrayList<>();
    /**
     * Account whose rows are shown; null before the first load and after clearConversations, and
     * loadConversations ignores a null argument, so events in that state change nothing.
     */
    private String alias;
    /** The status shown, or to show once the view exists; null when the tip is hidden. */
    private ErrorCode status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapperDao = InitApplication.getInstance().getDaoSession().getConversationWrapperDao();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        statusText = (TextView) view.findViewById(R.id.tv_status);
        refreshLayout = (CustomPtrFrameLayout) view.findViewById(R.id.ptr_news);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setRecyclerView(recyclerView, true);
        adapter = new ConversationListAdapter(R.layout.listview_news_item, conversations);
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        // A new version's status text starts its download; every other one asks for a new
        // attempt, which is MainActivity's reconnect.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == ErrorCode.APP_NEW_VERSION) {
                    downloadVersion(MainActivity.instance.getAppVersion());
                } else {
                    MainActivity.instance.onNetworkConnected();
                }
            }
        });
    }

    /**
     * Downloads the version's package into the download directory and hands it to the installer.
     */
    private void downloadVersion(String version) {
        // The file name is built from the version: version "2.1" is fetched from app/download/2.1
        // and saved as GridsPlus-2.1.apk in the download path.
        OkHttpUtils.get().url(ApiUrl.buildUrl("app/download/" + version)).build().execute(new FileCallBack(StringUtils.getDownloadPath(), "GridsPlus-" + version + ".apk") {
            @Override
            public void onResponse(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The installer opens only on success; a failed download logs the error and shows
                // a toast instead.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("downloadVersion onError:" + e);
                ToastUtils.showSimpleToast(getActivity(), "下载发生错误");
            }
        });
    }

    @Override
    protected void initData() {
        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // loadConversations reads the table and the IM list on this thread, so the refresh
                // can be completed as soon as it returns.
                loadConversations(alias);
                refreshLayout.refreshComplete();
            }
        });
        // showStatus may have run before the view existed; the stored status is shown now.
        if (status != null) {
            showStatus(status);
        }
        // An account set before the view existed is loaded again so the new adapter shows it.
        if (alias != null) {
            loadConversations(alias);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat, its unread count is gone.
        if (alias != null) {
            loadConversations(alias);
        }
    }

    /**
     * On a company switch: the rows go, and so do their unread counts on the tab badge.
     */
    public void clearConversations() {
        // Posts the removal before clearing, since unreadTotal sums the current rows and would be
        // zero afterwards.
        EventBus.getDefault().post(new ConversationStateEvent(false, unreadTotal()));
        // With alias null, the next loadConversations counts as a first load and adds its unread
        // counts to the badge again.
        alias = null;
        conversations.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showStatus(ErrorCode status) {
        // Stored first so initData can show it once the view exists.
        this.status = status;
        if (statusText != null) {
            statusText.setText(status.getMessage());
            statusText.setVisibility(View.VISIBLE);
        }
    }

    public void hideNetworkTip() {
        status = null;
        if (statusText != null) {
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from the account's push rows and its IM conversations. The first load for
     * an account adds its unread counts to the tab badge.
     */
    public void loadConversations(String alias) {
        // A null alias (no account yet, or after clearConversations) leaves the list and badge
        // untouched.
        if (alias == null) {
            return;
        }
        // True when the account differs from the last one shown: loading "a", "a", then "b" gives
        // first, not first, first. Only a first load posts a badge total; later changes come
        // through onReceiveMessageEvent and onItemClick.
        boolean first = !alias.equals(this.alias);
        this.alias = alias;
        // Read once per rebuild; push rows go in with their stored unread counts, and IM rows are
        // matched from this list so stored fields such as the picture path are kept.
        List<ConversationWrapper> rows = rowsOf(alias);
        conversations.clear();
        for (ConversationWrapper row : rows) {
            if (row.getIsPushType()) {
                conversations.add(row);
            }
        }
        for (Conversation conversation : JMessageHelper.getInstance().getConversationList()) {
            // An IM conversation without a row gets one inserted now, so later events such as
            // onGroupPictureEvent find it.
            ConversationWrapper wrapper = findRow(rows, conversation.getTargetId());
            if (wrapper == null) {
                wrapper = newRow(conversation.getTargetId());
            }
            wrapper.setConversation(conversation);
            // Unread count and update time come from the conversation and are set on the object
            // only; nothing here writes them back to the table.
            wrapper.setUnreadCount(conversation.getUnReadMsgCnt());
            // With no latest message the row keeps its stored update time, which for a new row is
            // its creation time.
            if (conversation.getLatestMessage() != null) {
                wrapper.setUpdateTime(conversation.getLatestMessage().getCreateTime());
            }
            conversations.add(wrapper);
        }
        Collections.sort(conversations, new ConversationComparator());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Sums push and IM rows alike: a push row with 2 unread and a chat with 3 post 5.
        if (first && unreadTotal() > 0) {
            EventBus.getDefault().post(new ConversationStateEvent(true, unreadTotal()));
        }
        // The conversations are in: MainActivity ends its loading state (toolbar progress bar).
        EventBus.getDefault().post(new ToggleEvent(true));
    }

    /** The account's stored rows, push and IM alike. */
    private List<ConversationWrapper> rowsOf(String alias) {
        return wrapperDao.queryBuilder()
                .where(ConversationWrapperDao.Properties.loginAccountNameProperty.eq(alias)).list();
    }

    /**
     * Matches IM rows only, by targetId; push rows never match and the first equal row wins.
     * targetId must not be null.
     */
    private ConversationWrapper findRow(List<ConversationWrapper> rows, String targetId) {
        for (ConversationWrapper row : rows) {
            if (!row.getIsPushType() && targetId.equals(row.getTargetId())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Reads the alias field, so callers set or check it first; the row is inserted at once with
     * the current time as its update time.
     */
    private ConversationWrapper newRow(String targetId) {
        ConversationWrapper wrapper = new ConversationWrapper();
        wrapper.setLoginAccountName(alias);
        wrapper.setTargetId(targetId);
        wrapper.setUpdateTime(System.currentTimeMillis());
        wrapperDao.insert(wrapper);
        return wrapper;
    }

    private int unreadTotal() {
        int total = 0;
        for (ConversationWrapper wrapper : conversations) {
            total += wrapper.getUnreadCount();
        }
        return total;
    }

    public List<ConversationWrapper> getConversations() {
        return conversations;
    }

    public List<ConversationWrapper> getGroupConversations() {
        // A new list on each call, holding the same wrapper objects; rows without a conversation
        // are left out, and loadConversations never sets one on push rows.
        List<ConversationWrapper> groups = new ArrayList<>();
        for (ConversationWrapper wrapper : conversations) {
            if (wrapper.getConversation() != null && wrapper.getConversation().getType() == ConversationType.group) {
                groups.add(wrapper);
            }
        }
        return groups;
    }

    @Override
    public void onItemClick(BaseViewHolder baseViewHolder, ConversationWrapper item) {
        if (item.getIsPushType()) {
            // A TIP push opens the invite screen; every other push type opens the message brief
            // for that type and title.
            if (item.getPushType() == PushMessageType.TIP.getType()) {
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
            } else {
                MessageBriefActivity.start(getActivity(), item.getPushTitle(), item.getPushType());
            }
        } else {
            Conversation conversation = item.getConversation();
            if (conversation.getType() == ConversationType.group) {
                // A group's targetId goes through Long.valueOf, so it must be a decimal number.
                GroupChatActivity.start(getActivity(), Long.valueOf(conversation.getTargetId()), conversation.getTitle(), conversation.getUnReadMsgCnt());
            } else {
                // The account id is the targetId after stripTenantPrefix; if no employee matches,
                // no chat opens, but the unread count below is still cleared.
                Employee employee = MainActivity.instance.getEmployeeByAccountId(ChatUtils.stripTenantPrefix(conversation.getTargetId()));
                if (employee != null) {
                    ChatActivity.start(getActivity(), employee);
                }
            }
        }
        // The removal event carries the item while its count is still set; onBubbleAnimationEnd
        // then zeroes it. A row with no unread messages posts nothing.
        if (item.getUnreadCount() != 0) {
            EventBus.getDefault().post(new ConversationStateEvent(false, item));
            onBubbleAnimationEnd(item);
        }
    }

    /**
     * The count is already off the badge; the row and its conversation are read.
     */
    @Override
    public void onBubbleAnimationEnd(ConversationWrapper item) {
        item.setUnreadCount(0);
        // A push row's count lives in its table row, so it is written back; an IM row's count is
        // reread from the conversation on every load, so that is zeroed.
        if (item.getIsPushType()) {
            wrapperDao.update(item);
        } else {
            item.getConversation().setUnReadMessageCnt(0);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(BaseViewHolder baseViewHolder, ConversationWrapper item) {
    }

    /**
     * A live message: the badge counts it unless its chat is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageEvent(MessageEvent2 event) {
        Message message = event.getMessage();
        // A single chat is keyed by the sender's user name and a group by its target id; that key
        // is passed to isCurrentConversation.
        String target = message.getTargetType() == ConversationType.single
                ? message.getFromUser().getUserName() : message.getTargetID();
        if (!JMessageHelper.getInstance().isCurrentConversation(target)) {
            // The badge gains 1 per message; the reload below is not a first load for the same
            // alias, so it posts no total on top.
            EventBus.getDefault().post(new ConversationStateEvent(true, 1));
        }
        loadConversations(alias);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEvent(MessageReceivedEvent event) {
        loadConversations(alias);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteConversationEvent(StatusTextEvent event) {
        loadConversations(alias);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitGroupEvent(IdEvent event) {
        loadConversations(alias);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGroupNameEvent(TitleEvent event) {
        // A renamed group only needs a redraw; no rows are read again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A new group conversation and the picture made for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupPictureEvent(IdTextEvent event) {
        if (alias == null) {
            return;
        }
        List<ConversationWrapper> rows = rowsOf(alias);
        // The numeric id becomes a string to match a group's targetId; a missing row is created so
        // the path is stored even before loadConversations has seen the conversation.
        ConversationWrapper wrapper = findRow(rows, "" + event.getId());
        if (wrapper == null) {
            wrapper = newRow("" + event.getId());
        }
        wrapper.setPicFilePath(event.getText());
        // newRow has already inserted the row, so update writes the path into it; the reload then
        // shows it through findRow.
        wrapperDao.update(wrapper);
        loadConversations(alias);
    }

    /**
     * A pushed notification: kept as a PUSH_MESSAGE row under the login account name, and counted
     * on its type's row (MainActivity has counted it on the badge). The extras JSON carries the
     * PushMessage fields by name, type being a PushMessageType number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePushMsgEvent(ExtrasEvent event) {
        JSONObject extras;
        try {
            extras = new JSONObject(event.getExtras().getString(JPushInterface.EXTRA_EXTRA));
        } catch (JSONException e) {
            LogUtils.logError("push extras:" + e);
            return;
        }
        // The account comes from MainActivity, not the alias field, so the reload below can switch
        // the shown list to it.
        String account = MainActivity.instance.getLoginAlias();
        int type = extras.optInt("type");
        List<ConversationWrapper> rows = wrapperDao.queryBuilder()
                .where(ConversationWrapperDao.Properties.loginAccountNameProperty.eq(account),
                        ConversationWrapperDao.Properties.isPushTypeProperty.eq(true),
                        ConversationWrapperDao.Properties.pushTypeProperty.eq(type)).list();
        // One row per account and push type: two pushes of the same type leave one row with unread
        // count 2, showing the latest title and alert.
        ConversationWrapper wrapper = rows.isEmpty() ? new ConversationWrapper() : rows.get(0);
        wrapper.setLoginAccountName(account);
        wrapper.setIsPushType(true);
        wrapper.setPushType(type);
        wrapper.setPushTitle(extras.optString("title"));
        wrapper.setPushContent(extras.optString("alert"));
        wrapper.setUpdateTime(System.currentTimeMillis());
        wrapper.setUnreadCount(wrapper.getUnreadCount() + 1);
        // insertOrReplace adds a new row or overwrites a reused one; it runs before the
        // PushMessage insert, which takes this row's id and update time.
        wrapperDao.insertOrReplace(wrapper);
        InitApplication.getInstance().getDaoSession().getPushMessageDao().insert(new PushMessage(null, account,
                extras.optString("model"), extras.optString("noticeId"), extras.optString("workFlowType"),
                extras.optString("instanceId"), wrapper.getUpdateTime(), wrapper.getId(),
                extras.optString("title"), extras.optString("alert"), type));
        loadConversations(account);
    }
}
