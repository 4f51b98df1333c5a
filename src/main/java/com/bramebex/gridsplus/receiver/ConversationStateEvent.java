/*
 * Carries an enabled flag, an int count and an optional conversation, and the constructor used
 * decides where the count comes from: the default, a caller-supplied number, or the conversation's
 * unread count.
 */
package com.bramebex.gridsplus.receiver;

import com.bramebex.gridsplus.bean.ConversationWrapper;

public class ConversationStateEvent {
    private boolean enabled;
    /**
     * Defaults to 1, so the no-argument constructor yields enabled false, count 1 and a null
     * conversation.
     */
    private int count = 1;
    private ConversationWrapper conversation = null;

    public ConversationStateEvent() {

    }

    public ConversationStateEvent(boolean enabled, int count) {
        this.count = count;
        this.enabled = enabled;
    }

    public ConversationStateEvent(boolean enabled, ConversationWrapper conversation) {
        this.enabled = enabled;
        this.conversation = conversation;
        // Copies the unread count once, at construction, so later changes to the conversation do
        // not alter this event; the conversation must be non-null here.
        this.count = conversation.getUnreadCount();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }

    public ConversationWrapper getConversation() {
        return conversation;
    }
}
