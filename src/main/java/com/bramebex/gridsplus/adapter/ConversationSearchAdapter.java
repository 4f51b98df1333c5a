/*
 * Filters conversations and push entries by a typed query and shows the matches as this adapter's
 * rows. The Filter framework runs performFiltering off the main thread against allConversations,
 * which must be set through setAllConversations first. publishResults then runs on the main
 * thread, swapping the base class's data list for the matches, recording them as the filtered list
 * and refreshing the view. The query and each candidate text both pass through TextNormalizer, so
 * they are compared in the same form.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;
import android.widget.Filterable;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.utils.TextNormalizer;
import com.bramebex.gridsplus.utils.chat.ChatUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationSearchAdapter extends BaseViewHolderAdapter<ConversationWrapper> implements Filterable {

    private List<ConversationWrapper> allConversations;
    private List<ConversationWrapper> filteredList;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private ConversationFilter filter;

    public void setAllConversations(List<ConversationWrapper> allConversations) {
        this.allConversations = allConversations;
    }

    public void setFilteredList(List<ConversationWrapper> filteredList) {
        this.filteredList = filteredList;
    }

    public List<ConversationWrapper> getFilteredList() {
        return filteredList;
    }

    public ConversationSearchAdapter(Context context, List<ConversationWrapper> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder viewHolder, ConversationWrapper item, int position) {

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ConversationFilter(data);
        }
        return filter;
    }

    class ConversationFilter extends Filter {

        private List<ConversationWrapper> conversations;

        public ConversationFilter(List<ConversationWrapper> conversations) {
            this.conversations = conversations;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            TextNormalizer textNormalizer = new TextNormalizer();
            List<ConversationWrapper> filteredConversations = new ArrayList<>();
            String filterString = textNormalizer.normalize(charSequence.toString());
            // A query that normalizes to empty gives an empty result, not the full list.
            if (!TextUtils.isEmpty(filterString)) {
                for (ConversationWrapper wrapper : allConversations) {
                    // Push items match on title or content. Chat items match on display name or
                    // the latest message's text form (an empty conversation has none).
                    if (wrapper.getIsPushType()) {
                        if (textNormalizer.normalize(wrapper.getPushTitle()).contains(filterString) ||
                                (textNormalizer.normalize(wrapper.getPushContent()).contains(filterString))) {
                            filteredConversations.add(wrapper);
                        }
                    } else {
                        // Chat titles are first resolved to employee names, so a query can match a
                        // colleague's name as well as the latest message's text form.
                        if (textNormalizer.normalize(resolveDisplayName(wrapper.getConversation().getTitle())).contains(filterString) ||
                                (wrapper.getConversation().getLatestMessage() != null &&
                                textNormalizer.normalize(wrapper.getConversation().getLatestMessage().toString()).contains(filterString))) {
                            filteredConversations.add(wrapper);
                        }
                    }

                }
            }
            results.values = filteredConversations;
            results.count = filteredConversations.size();
            return results;  //返回过滤结果
        }

        /**
         * The same lookup as the list adapter's: a title containing the tenant id has its prefix
         * stripped and is replaced by the matching employee's user name; otherwise it is kept.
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

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replacing data changes what getCount and getItem return, while allConversations
            // still holds every entry, so later queries search the full set.
            data = (List<ConversationWrapper>) filterResults.values;   //取得传入的过滤结果并传给listView所用的数据集合
            setFilteredList(data);
            notifyDataSetChanged();
            Log.v("data", "已经传入过数据");
        }
    }
}
