/*
 * Orders conversations so that pinned and unpinned ones form separate groups, with pinned ones
 * ordered by pin time and the rest by newest update first.
 */
package com.bramebex.gridsplus.biz;

import com.bramebex.gridsplus.bean.ConversationWrapper;

import java.util.Comparator;

/**
 * @Title: 会话比较排序类
 */
public class ConversationComparator implements Comparator<ConversationWrapper> {

    @Override
    public int compare(ConversationWrapper o1, ConversationWrapper o2) {
        return compareConversations(o1, o2);
    }

    public int compareConversations(ConversationWrapper o1, ConversationWrapper o2) {
        // In an ascending sort a pinned conversation compares greater than an unpinned one, so
        // pinned items come after unpinned ones.
        if (o1.getIsSetTop() || o2.getIsSetTop()) {
            //至少有一个是置顶
            if (o1.getIsSetTop() && !o2.getIsSetTop()) {
                return 1;
            } else if (o1.getIsSetTop() && o2.getIsSetTop()){
                return Long.compare(o1.getSetTopTime(), o2.getSetTopTime());
            }
            return -1;
        }

        // The subtraction is reversed, so newer comes first: for o1=100 and o2=200 the difference
        // is 100 > 0, the method returns 1, and o1 sorts after o2.
        long compareResult = o2.getUpdateTime() - o1.getUpdateTime();
        return compareResult > 0L ? 1 : (compareResult < 0L ? -1 : 0);
    }
}
