/*
 * Lists every Apply row stored in the local database and lets the user mark rows that are not yet
 * added. Tapping the label of such a row sets isAdd, writes the row back through ApplyDao, posts
 * an ApplyEvent on EventBus and restyles the label in place. Rows that are already added show a
 * gray label and ignore taps.
 */
package com.bramebex.gridsplus.activity.apply;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.bean.Apply;
import com.bramebex.gridsplus.dao.ApplyDao;
import com.bramebex.gridsplus.receiver.ApplyEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AllApplyActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private BaseViewHolderAdapter<Apply> adapter;
    private List<Apply> applies;
    private ApplyDao applyDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_apply;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        listView = (ListView) findViewById(R.id.list_all);
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("添加应用");
        toolbarLeftImage.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        applyDao = InitApplication.getInstance().getDaoSession().getApplyDao();
        // The query has no conditions, so rows are returned whether or not they are added.
        applies = applyDao.queryBuilder().list();
        adapter = new BaseViewHolderAdapter<Apply>(this, applies, R.layout.listview_all_apply_item) {
            @Override
            public void convert(CommonViewHolder holder, final Apply item, final int position) {
                holder.setImageResource2(R.id.iv_image, item.getResId());
                holder.setText2(R.id.tv_apply_name, item.getApplyName());
                // The label's text and color are set from isAdd on every bind, so recycled row
                // views match their item.
                if(!item.getIsAdd()){
                    holder.setTextColor2(R.id.tv_add,Color.parseColor("#399bff"));
                    holder.setText2(R.id.tv_add, "点击添加");
                } else {
                    holder.setTextColor2(R.id.tv_add,Color.GRAY);
                    holder.setText2(R.id.tv_add, "已添加");
                }
                final TextView addButton = holder.findView(R.id.tv_add);
                // The listener is set again on every bind and captures the current item and label.
                // The item is changed before the update, so later binds of the same object show it
                // as added, and a second tap does nothing.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!item.getIsAdd()){
                            item.setIsAdd(true);
                            applyDao.update(item);
                            EventBus.getDefault().post(new ApplyEvent(item));
                            // The label is restyled directly, to the same gray text that binding
                            // gives to added rows.
                            addButton.setText("已添加");
                            addButton.setTextColor(Color.GRAY);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_image:
                finish();
                break;
        }
    }
}
