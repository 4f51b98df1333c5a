/*
 * Shows the user's announcements in a pull-to-refresh list with unread and read tabs. Each page
 * from the querymylist endpoint is parsed into Notice objects, only type "1" items are kept, and
 * each goes into readNotices or unreadNotices by its read flag. refreshNoticeList then copies the
 * selected tab's list into allNotices, which backs the adapter, sorts it and redraws the tab
 * counters. Pulling down merges unseen items from page 1, pulling up requests the next page, and a
 * RESULT_OK from the add screen clears everything and reloads. Tapping an unread item posts a save
 * request that moves it to the read list once the server accepts it.
 */
package com.bramebex.gridsplus.activity.apply.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Notice;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks come from BaseActivity: initView binds views and listeners, and initData creates
 * the lists and adapter and starts the first load, so initView must have run before initData.
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Renders allNotices. refreshNoticeList refills that list in place and then calls
     * notifyDataSetChanged, so row positions always index into allNotices.
     */
    private BaseViewHolderAdapter<Notice> adapter;
    private ListView listView;
    /**
     * Sorted copy of the selected tab's list. It is rebuilt on every refreshNoticeList, so
     * positions from the list view's click listeners are positions in this list.
     */
    private List<Notice> allNotices;
    /**
     * readNotices and unreadNotices hold every notice fetched so far, in arrival order.
     * loadNewNotices skips items already in either list, while loadNotices appends without
     * checking.
     */
    private List<Notice> readNotices;
    private List<Notice> unreadNotices;
    private PtrClassicFrameLayout refreshLayout;  // 刷新和加载更多
    /**
     * 1-based page last requested. onLoadMoreBegin increments it, a failed loadNotices decrements
     * it but never below 1, and onActivityResult resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Taken from the "pages" field of every parsed response. It stays 0 until the first response
     * parses.
     */
    private int totalPages;
    private String[] levelNames = new String[]{"普通", "一般", "紧急"};
    private int readCount = 0;
    private View loadLayout;

    private TextView readCountView;
    private TextView unreadCountView;
    private int currentTab = 0;  // 0 未读 1 已读

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        loadLayout = findViewById(R.id.ll_load_layout);
        listView = (ListView) findViewById(R.id.lv_notice_list);
        readCountView = (TextView) findViewById(R.id.tv_read);
        unreadCountView = (TextView) findViewById(R.id.tv_unread);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setOnClickListener(this);
        readCountView.setOnClickListener(this);
        unreadCountView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("通知公告");
        toolbarRightText.setText("新增");
        allNotices = new ArrayList<>();
        readNotices = new ArrayList<>();
        unreadNotices = new ArrayList<>();
        // Level "0", "1" and "2" each pick a list icon and a colour tag. Any other level sets
        // neither image in convert.
        adapter = new BaseViewHolderAdapter<Notice>(this, allNotices, R.layout.listview_notice_item) {
            @Override
            public void convert(CommonViewHolder holder, Notice notice, int position) {
                holder.setText2(R.id.tv_title, notice.getTitle());
                holder.setText2(R.id.tv_name, notice.getUsername());
                holder.setText2(R.id.tv_date, notice.getDay());
                if (notice.getLevel().equals("0")) {
                    holder.setImageResource2(R.id.iv_image, R.mipmap.notice_normal);
                    holder.setImageResource2(R.id.iv_msg_type, R.mipmap.lan);
                } else if (notice.getLevel().equals("1")) {
                    holder.setImageResource2(R.id.iv_image, R.mipmap.notice_middle);
                    holder.setImageResource2(R.id.iv_msg_type, R.mipmap.huang);
                } else if (notice.getLevel().equals("2")) {
                    holder.setImageResource2(R.id.iv_image, R.mipmap.notice_urgent);
                    holder.setImageResource2(R.id.iv_msg_type, R.mipmap.hong);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A read flag of "0" means unread. The mark request is asynchronous, and the
                // detail screen opens without waiting for its reply.
                if (allNotices.get(position).getRead().equals("0")) {
                    markAsRead(position);  // 标记已读
                }
                Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                // NoticeDetailActivity reads this extra under the same "noticeId" key.
                intent.putExtra("noticeId", allNotices.get(position).getId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no click is delivered after it and
                // nothing else happens.
                return true;
            }
        });

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pcf_layout);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Starts in refresh-only mode. showLoadState switches to BOTH once ten notices are held.
        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The page advances before the bound check, so once it passes totalPages every
                // later call only shows the toast. A failed load steps it back.
                currentPage++;
                if (currentPage <= totalPages) {
                    loadNotices();
                } else {
                    // Posted to the layout's queue, so the toast and refreshComplete() run after
                    // this handler call returns.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NoticeActivity.this, "已经没有更多的数据了", Toast.LENGTH_SHORT).show();
                            refreshLayout.refreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadNewNotices();
            }
        });
        // First load uses currentPage, which is 1 here.
        loadNotices();
    }

    /**
     * Pull-down handler. It always asks for page 1 with a page size of 10, whatever currentPage
     * is, and merges unseen items into the tab lists instead of replacing them. Example: if two
     * notices were published since the last load, the first item differs from the visible one, the
     * two new type "1" items are added, the other eight are skipped as already held, and
     * addedCount is 2, so the list redraws.
     */
    private void loadNewNotices() {
        String url = ApiUrl.buildUrl("attendance/announcement/querymylist/?curr=1&pageSize=10");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // refreshComplete is called here directly because showLoadState only calls it when
                // ten or more notices are held.
                showLoadState(false);
                refreshLayout.refreshComplete();
            }

            public void handleResponse(String response) {
                LogUtils.logError("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                    // Also the load-more bound when the first page's load failed.
                    totalPages = jsonObject.getInt("pages");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int addedCount = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Notice notice = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).getJSONObject("announcementVO").toString(), Notice.class);
                        // A first item equal by Notice.equals to the visible first item means
                        // nothing new; the whole page is then dropped.
                        if (i == 0 && (!allNotices.isEmpty() && allNotices.get(0).equals(notice))) {  // 无更新
                            refreshLayout.refreshComplete();
                            Toast.makeText(NoticeActivity.this, "没有数据更新", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // contains uses Notice.equals against both tabs' lists. Items already
                        // held are skipped and only type "1" items are added.
                        if (!readNotices.contains(notice) && !unreadNotices.contains(notice) && notice.getType().equals("1")) {
                            addedCount++;
                            if (notice.getRead().equals("1")) {
                                readCount++;
                                readNotices.add(notice);
                            } else {
                                unreadNotices.add(notice);
                            }
                        }
                    }
                    // When nothing was added, the list and pull mode stay as they were and only
                    // the pull indicator is closed.
                    if (addedCount != 0) {
                        showLoadState(true);
                        refreshNoticeList();
                    }
                    refreshLayout.refreshComplete();
                } catch (JSONException e) {
                    showLoadState(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 标记为已读
     */
    private void markAsRead(final int position) {
        // The Notice object is captured now because the response arrives later, when position may
        // point at a different row after a refresh or tab switch.
        final Notice notice = allNotices.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("id", allNotices.get(position).getId());
        // accountId and tenantId are sent only when MainActivity reports a current employee.
        // Otherwise the body carries just the id.
        if (MainActivity.instance.getCurrentEmployee() != null) {
            params.put("accountId", MainActivity.instance.getMyAccountId());
            params.put("tenantId", MainActivity.instance.getCurrentEmployee().getTenantId());
        }
        // The notice id is sent both in the path and in the JSON body.
        String url = ApiUrl.buildUrl("attendance/announcementaccount/save/" + allNotices.get(position).getId());
        OkHttpUtils.postString().url(url).content(GsonUtils.toJsonString(params)).mediaType(MediaType.parse("application/json;charset=utf-8")).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            public void handleResponse(String response) {
                LogUtils.logError("onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // A code of "0" is treated as success. Any other code, or a body without
                    // "code", leaves both lists unchanged.
                    if (code.equals("0")) {
                        // remove matches by Notice.equals and returns false if the notice is no
                        // longer in the unread list, for example after onActivityResult cleared
                        // it. In that case it is not added to the read list.
                        if (unreadNotices.remove(notice)) {
                            readNotices.add(notice);
                        }
                        refreshNoticeList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载公告列表
     */
    private void loadNotices() {
        // Used for the first load, for load-more and for the reload after adding a notice. Items
        // of the requested page are appended to the tab lists.
        String url = ApiUrl.buildUrl("attendance/announcement/querymylist/?curr=" + currentPage + "&pageSize=10");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Undoes the increment from onLoadMoreBegin, so the next pull-up asks for the same
                // page again. The floor of 1 keeps the first page in place.
                if (currentPage > 1) {
                    currentPage--;
                }
                showLoadState(false);
            }

            public void handleResponse(String response) {
                LogUtils.logError("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                    totalPages = jsonObject.getInt("pages");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Notice notice = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).getJSONObject("announcementVO").toString(), Notice.class);
                        if (notice.getType().equals("1")) {
                            if (notice.getRead().equals("1")) {
                                readCount++;
                                readNotices.add(notice);
                            } else {
                                unreadNotices.add(notice);
                            }
                        }
                    }
                    // showLoadState runs before refreshNoticeList, so the pull mode is set from
                    // the list sizes that include this page.
                    showLoadState(true);
                    refreshNoticeList();
                } catch (JSONException e) {
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    showLoadState(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the displayed list from the selected tab. The two counters show the full sizes of
     * readNotices and unreadNotices, not the size of allNotices.
     */
    private void refreshNoticeList() {
        if (allNotices.size() != 0) {
            allNotices.clear();
        }
        if (currentTab == 0) {
            if (unreadNotices.size() != 0) {
                allNotices.addAll(unreadNotices);
            }
        } else {
            if (readNotices.size() != 0) {
                allNotices.addAll(readNotices);
            }
        }
        if (allNotices.size() != 0) {
            // Sorts by Notice's natural ordering. Only the displayed copy is sorted; the tab lists
            // keep arrival order.
            Collections.sort(allNotices);
        }
        adapter.notifyDataSetChanged();
        readCountView.setText("已读(" + readNotices.size() + ")");
        unreadCountView.setText("未读(" + unreadNotices.size() + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                // onActivityResult reloads from page 1 when the add screen returns RESULT_OK.
                startActivityForResult(new Intent(this, AddNoticeActivity.class), 100);
                break;
            case R.id.tv_unread:
                LogUtils.logError("tv_unread OnClick");
                selectTab(0);
                break;
            case R.id.tv_read:
                LogUtils.logError("tv_read OnClick");
                selectTab(1);
                break;
        }
    }

    /**
     * The parameter shadows the field, which is reached as this.currentTab. Tapping the tab
     * already selected does nothing. Otherwise both labels are greyed, the chosen one is
     * highlighted, and then the list is rebuilt.
     */
    private void selectTab(int currentTab) {
        if (this.currentTab != currentTab) {
            resetTabColors();
            if (currentTab == 0) {
                unreadCountView.setTextColor(getResources().getColor(R.color.color_text_selected));
            } else {
                readCountView.setTextColor(getResources().getColor(R.color.color_text_selected));
            }
            this.currentTab = currentTab;
            refreshNoticeList();
        }
    }

    private void resetTabColors() {
        readCountView.setTextColor(getResources().getColor(R.color.colorA4));
        unreadCountView.setTextColor(getResources().getColor(R.color.colorA4));
    }

    /**
     * On success and on failure alike, the loading layout is hidden and the list is shown. A
     * failure only adds a toast.
     */
    private void showLoadState(boolean isSuccess) {
        if (!isSuccess) {
            Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
        // With ten or more notices held the mode becomes BOTH and refreshComplete() is called;
        // with fewer it stays refresh-only.
        if (readNotices.size() + unreadNotices.size() >= 10){
            refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
            refreshLayout.refreshComplete();
        } else {
            refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK clears all three lists and reloads from the first page. The request code
        // is not checked.
        if (resultCode == Activity.RESULT_OK) {
            // Resetting to 1 makes the next pull-up request page 2.
            currentPage = 1;
            allNotices.clear();
            readNotices.clear();
            unreadNotices.clear();
            loadNotices();
        }
    }
}
