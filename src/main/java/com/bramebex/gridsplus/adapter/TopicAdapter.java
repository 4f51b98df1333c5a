/*
 * Abstract list adapter for topics. Each row shows a topic's author, title, date, discussion
 * count, text content and image, plus a nested ListView of that topic's comments. Content and
 * comments come from maps keyed by the Topic, so lookups rely on Topic's equals and hashCode.
 * getView binds the shared fields and calls the subclass's bindExtraViews for anything further.
 * getItem returns the topic's comment list, not the topic.
 */
package com.bramebex.gridsplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Comment;
import com.bramebex.gridsplus.bean.Topic;
import com.bramebex.gridsplus.utils.ListViewUtils;

import java.util.List;
import java.util.Map;

public abstract class TopicAdapter extends BaseAdapter {

    private Context context;
    private List<Topic> topics;
    private Map<Topic, List<Comment>> commentsByTopic;
    private Map<Topic, String> contentsByTopic;

    public TopicAdapter(List<Topic> topics, Map<Topic, List<Comment>> commentsByTopic, Map<Topic, String> contentsByTopic, Context context) {
        this.topics = topics;
        this.commentsByTopic = commentsByTopic;
        this.contentsByTopic = contentsByTopic;
        this.context = context;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the comment list for the topic at position, or null when the map has no entry
        // for it.
        return getComments(position);
    }

    public List<Comment> getComments(int position) {
        return commentsByTopic.get(topics.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder viewHolder = null;

        // A non-null convertView was inflated here and tagged with its TopicViewHolder, so the
        // findViewById calls run once per row view.
        if (null != convertView) {
            viewHolder = (TopicViewHolder) convertView.getTag();
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.listview_topic_item, parent, false);
            viewHolder = new TopicViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.nameView.setText(topics.get(position).getAuthorName());
        viewHolder.titleView.setText(topics.get(position).getTitle());
        viewHolder.dateView.setText(topics.get(position).getCreateTimeStr());
        viewHolder.numberView.setText(topics.get(position).getDiscussNum() + "");
        // Runs before the content, image and comments are bound, so any value it writes to those
        // views is overwritten below.
        bindExtraViews(viewHolder, topics.get(position));
        // Recycled rows would otherwise show an earlier topic's text, so a missing entry clears
        // the view.
        if (contentsByTopic.get(topics.get(position)) != null) {
            viewHolder.contentView.setText(contentsByTopic.get(topics.get(position)));
        } else {
            viewHolder.contentView.setText("");
        }

        // The image comes from the portal's download endpoint, with the topic's file id as the
        // query parameter.
        String url = com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "downLoad?id=" + topics.get(position).getFileId();
        Glide.with(context)
             .load(url)
             .into(viewHolder.imageView);

        // A new comment adapter is created on each bind, and
        // ListViewUtils.setListViewHeightBasedOnChildren is applied after it is set. The else
        // branch resets the height to WRAP_CONTENT so a recycled row does not keep a height set
        // for another topic.
        if (getComments(position) != null) {
            viewHolder.commentList.setAdapter(new BaseViewHolderAdapter<Comment>(context, getComments(position), R.layout.listview_topic_detail_item) {
                @Override
                public void convert(CommonViewHolder holder, Comment comment, int index) {
                    holder.setText2(R.id.tv_name, comment.getCreateName());
                    holder.setText2(R.id.tv_time, comment.getCreateTimeStr());
                    holder.setText2(R.id.tv_comment_detail, comment.getContent());
                }
            });
            ListViewUtils.setListViewHeightBasedOnChildren(viewHolder.commentList);
        } else {
            viewHolder.commentList.setAdapter(null);
            viewHolder.commentList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        
        return convertView;
    }

    /**
     * Fields are public so subclasses can fill views this class leaves unbound, such as
     * commentView.
     */
    public final class TopicViewHolder {
        public TextView titleView, nameView, dateView, numberView, contentView;
        public ListView commentList;
        public ImageView imageView;
        public TextView commentView;

        TopicViewHolder(View itemLayout) {
            titleView = (TextView) itemLayout.findViewById(R.id.tv_title);
            nameView = (TextView) itemLayout.findViewById(R.id.tv_name);
            dateView = (TextView) itemLayout.findViewById(R.id.tv_date);
            numberView = (TextView) itemLayout.findViewById(R.id.tv_number);
            contentView = (TextView) itemLayout.findViewById(R.id.tv_content);
            commentList = (ListView) itemLayout.findViewById(R.id.list_item);
            imageView = (ImageView) itemLayout.findViewById(R.id.iv_image);
            commentView = (TextView) itemLayout.findViewById(R.id.tv_comment);
        }
    }

    /**
     * Called from getView for every row, with the topic at that position.
     */
    public abstract void bindExtraViews(TopicViewHolder viewHolder, Topic topic);
}
