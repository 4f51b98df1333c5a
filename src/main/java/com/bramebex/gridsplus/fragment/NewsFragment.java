package com.bramebex.gridsplus.fragment;

import android.os.Bundle;
import android.view.View;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.biz.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 tab: the IM conversations and the pushed-message rows, newest first.
 */
public class NewsFragment extends BaseContentFragment {

    private List<ConversationWrapper> conversations = new ArrayList<>();

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    public void clearConversations() {
        conversations.clear();
    }

    public void showStatus(ErrorCode status) {
    }

    public void hideNetworkTip() {
    }

    public void loadConversations(String alias) {
    }

    public List<ConversationWrapper> getConversations() {
        return conversations;
    }

    public List<ConversationWrapper> getGroupConversations() {
        List<ConversationWrapper> groups = new ArrayList<>();
        return groups;
    }
}
