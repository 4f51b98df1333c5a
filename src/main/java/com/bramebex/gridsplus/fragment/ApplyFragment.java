/*
 * Shows the user's chosen apply entries in a grid, with a trailing "+" item that opens the full
 * list. The entries are read from the database as rows flagged as added, ordered by position. The
 * applies list backs the grid adapter and ends with that "+" item after every change: each update
 * removes it, edits the list, appends it again and then notifies the adapter. New entries arrive
 * as EventBus ApplyEvents on the main thread. The edit screen returns a reordered list through
 * onActivityResult, which rewrites the stored flags and positions. Grid taps open a screen chosen
 * by each entry's image resource.
 */
package com.bramebex.gridsplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.AllApplyActivity;
import com.bramebex.gridsplus.activity.apply.EditApplyActivity;
import com.bramebex.gridsplus.activity.apply.approval.ApprovalActivity;
import com.bramebex.gridsplus.activity.apply.check.CheckActivity;
import com.bramebex.gridsplus.activity.apply.notice.NoticeActivity;
import com.bramebex.gridsplus.activity.apply.project.ProjectActivity;
import com.bramebex.gridsplus.activity.apply.schedule.ScheduleActivity;
import com.bramebex.gridsplus.activity.apply.task.TaskActivity;
import com.bramebex.gridsplus.activity.apply.topic.TopicActivity;
import com.bramebex.gridsplus.activity.apply.weekly.WeeklyActivity;
import com.bramebex.gridsplus.activity.InviteFriendActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.bean.Apply;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.lifecycle.Lifecycle;
import com.bramebex.gridsplus.dao.ApplyDao;
import com.bramebex.gridsplus.receiver.ApplyEvent;
import com.bramebex.gridsplus.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyFragment extends BaseContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Lifecycle {

    private GridView gridView;
    private ImageView joinCompanyView;    //点击添加到公司
    private TextView editButton;

    /**
     * Backing list shared with the adapter; it is changed in place rather than replaced, so the
     * adapter keeps seeing the same object.
     */
    public ArrayList<Apply> applies;      //dataSource
    private BaseViewHolderAdapter<Apply> adapter;
    private Company company;
    private ApplyDao applyDao;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        gridView = (GridView) view.findViewById(R.id.gv_apply);
        joinCompanyView = (ImageView) view.findViewById(R.id.iv_join_company);
        editButton = (TextView) view.findViewById(R.id.tv_edit);
        applyDao = InitApplication.getInstance().getDaoSession().getApplyDao();

        // Only entries with the added flag set become the initial grid contents, in ascending
        // position order.
        List<Apply> list = applyDao.queryBuilder().where(ApplyDao.Properties.isAddProperty.eq(true)).orderAsc(ApplyDao.Properties.positionProperty).list();
        applies = new ArrayList<>(list);
        addAddButton();

        adapter = new BaseViewHolderAdapter<Apply>(getBaseActivity(), applies, R.layout.gridview_my_apply_item) {
            @Override
            public void convert(CommonViewHolder holder, Apply item, int position) {
                holder.setImageResource2(R.id.iv_image, item.getResId());
                holder.setText2(R.id.tv_apply_name, item.getApplyName());
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        joinCompanyView.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    /**
     * 在列表末尾加一个“＋”号.
     */
    private void addAddButton() {
        // The "+" item is recognised in onItemClick only by its image resource apply_add; it gets
        // an empty name and no position here.
        Apply apply = new Apply();
        apply.setResId(R.mipmap.apply_add);
        apply.setApplyName("");
        applies.add(apply);
    }

    /**
     * Assumes the last entry is the "+" item; the size check keeps an empty list from throwing.
     */
    private void removeAddButton() {
        if (applies.size() >= 1) {
            applies.remove(applies.size() - 1);
        }
    }

    @Override
    protected void initData() {
        // This registration is paired with the unregister in onDestroyView, so both happen once
        // for each view creation.
        EventBus.getDefault().register(this);  //注册事件
    }

    /**
     * The incoming entry takes the index the "+" item had. With three real entries plus the "+"
     * (size 4), removing the "+" leaves size 3, so the new entry is stored with position 3 and the
     * "+" is appended after it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddApplyEvent(ApplyEvent event) {
        LogUtils.logError("onAddApplyEvent:" + event.getApply().getApplyName());
        removeAddButton();
        Apply apply = event.getApply();
        apply.setPosition(applies.size());
        applyDao.update(apply);
        applies.add(apply);
        addAddButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void loadCompany() {
        company = InitApplication.getInstance().getCompany();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap is refused with a toast when MainActivity reports that employee data is empty.
        if (MainActivity.instance.isEmployeeDataEmpty()) {
            Toast.makeText(getBaseActivity(), "登录失败，无法操作，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // The switch keys on the image resource, not on the position, so the order of entries does
        // not matter; an unmatched resource does nothing.
        switch (applies.get(position).getResId()) {
            case R.mipmap.apply_add:
                startActivity(new Intent(getBaseActivity(), AllApplyActivity.class));
                break;
            case R.mipmap.apply_weekly:
                startActivity(new Intent(getBaseActivity(), WeeklyActivity.class));
                break;
            case R.mipmap.apply_notice:
                startActivity(new Intent(getBaseActivity(), NoticeActivity.class));
                break;
            case R.mipmap.apply_agenda:
                startActivity(new Intent(getBaseActivity(), ScheduleActivity.class));
                break;
            case R.mipmap.apply_task:
                TaskActivity.start(getBaseActivity());
                break;
            case R.mipmap.apply_approval:
                startActivity(new Intent(getBaseActivity(), ApprovalActivity.class));
                break;
            case R.mipmap.apply_project:
                startActivity(new Intent(getBaseActivity(), ProjectActivity.class));
                break;
            case R.mipmap.apply_chack:
                startActivity(new Intent(getBaseActivity(), CheckActivity.class));
                break;
            case R.mipmap.apply_topic:
                startActivity(new Intent(getBaseActivity(), TopicActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // The company field is refreshed by a task posted to MainActivity's handler, so it runs
        // later on that handler's thread rather than inside stop.
        MainActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                loadCompany();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_join_company:
                startActivity(new Intent(getBaseActivity(), InviteFriendActivity.class));
                break;
            case R.id.tv_edit:
                Intent intent = new Intent(getBaseActivity(), EditApplyActivity.class);
                // The whole list, trailing "+" item included, goes to the edit screen under the
                // key dataList, with request code 1.
                intent.putParcelableArrayListExtra("dataList", applies);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        // Only result code 100 is acted on; any other code leaves the grid unchanged. The returned
        // list is read from the same dataList key.
        if (resultCode == 100) {
            ArrayList<Apply> applyList = data.getParcelableArrayListExtra("dataList");

            //编辑"我的申请"后,需要更新数据库中这些记录的状态
            //更新逻辑：原来的记录设置isAdd为false,编辑后数据是isAdd为true
            for (int i = 0; i < applies.size() - 1; i++) {
                // Stopping one short of size skips the trailing "+" item, which was never loaded
                // from the database.
                applies.get(i).setIsAdd(false);
                applyDao.update(applies.get(i));
            }
            for (int i = 0; i < applyList.size(); i++) {
                // Positions are rewritten from the returned order, 0 to n-1, so the orderAsc query
                // in initViews reproduces this order next time.
                applyList.get(i).setPosition(i);
                applyList.get(i).setIsAdd(true);
                applyDao.update(applyList.get(i));
            }

            // Clearing and refilling keeps the same list object the adapter holds.
            applies.clear();
            applies.addAll(applyList);
            addAddButton();  //添加默认
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
