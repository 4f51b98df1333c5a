/*
 * Lists workflow approvals fetched from the server ten per page, with four tabs that filter them
 * by status. approvals holds every loaded item in sorted order. filteredApprovals, the adapter's
 * list, is rebuilt from it by selectTab whenever the data or the tab changes. Pull-down calls
 * loadApprovalList, which fetches page 1 and merges in new items. Pull-up advances pageIndex, and
 * loadApprovals appends that page, limited by totalPages from the last reply. After a load, a
 * separate request fetches each item's creator name and writes it into that item. An EmptyEvent
 * clears the list and reloads from page 1.
 */
package com.bramebex.gridsplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.approval.AddApprovalActivity;
import com.bramebex.gridsplus.activity.apply.approval.ApprovalDetailActivity;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.bean.workflow.Approval;
import com.bramebex.gridsplus.bean.workflow.ApprovalProcess;
import com.bramebex.gridsplus.receiver.EmptyEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalFragment extends BaseContentFragment implements View.OnClickListener {
    private View loadingLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;

    private List<Approval> approvals;
    private List<Approval> filteredApprovals;
    private BaseViewHolderAdapter<Approval> adapter;

    /**
     * pageIndex is the last page requested; totalPages comes from the pages field of the latest
     * reply and caps pull-up loading.
     */
    private int pageIndex = 1;
    private int totalPages;
    /**
     * Set to 0 in loadApprovals; its parseResponse only handles type 0.
     */
    private int requestType;

    private TextView allTab;
    private TextView goingTab;
    private TextView agreeTab;
    private TextView rejectTab;
    private ImageView tabLine;
    /**
     * Screen width in pixels; the tab underline is a quarter of it wide and moves in quarter
     * steps.
     */
    private int screenWidth;

    /**
     * Index of the selected tab, 0 to 3; it starts at 0, the tab that shows every approval.
     */
    private int currentTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.getDefault().register(this);

        allTab = (TextView) view.findViewById(R.id.tv_all);
        goingTab = (TextView) view.findViewById(R.id.tv_going);
        agreeTab = (TextView) view.findViewById(R.id.tv_agree);
        rejectTab = (TextView) view.findViewById(R.id.tv_reject);
        tabLine = (ImageView) view.findViewById(R.id.iv_tabline);

        // Must run after tabLine is found, because it resizes that view.
        initTabLineWidth();

        listView = (ListView) view.findViewById(R.id.lv_approval_list);
        loadingLayout = view.findViewById(R.id.ll_load_layout);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.pcf_layout);

        refreshLayout.setResistance(3.0f);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        allTab.setOnClickListener(this);
        goingTab.setOnClickListener(this);
        agreeTab.setOnClickListener(this);
        rejectTab.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initTabLineWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = tabLine.getLayoutParams();
        // On a 1080-pixel-wide screen the underline is 270 pixels wide, the width of one tab.
        layoutParams.width = screenWidth / 4;
        tabLine.setLayoutParams(layoutParams);
    }

    @Override
    protected void initData() {
        approvals = new ArrayList<>();
        filteredApprovals = new ArrayList<>();
        adapter = new BaseViewHolderAdapter<Approval>(getBaseActivity(), filteredApprovals, R.layout.listview_approval_item) {
            @Override
            public void convert(CommonViewHolder holder, Approval item, int position) {
                holder.setText2(R.id.tv_name, item.getLeaderName());
                holder.setText2(R.id.tv_date, item.getCreate_time_str());
                holder.setText2(R.id.tv_code, item.getProcess_sn());
                holder.setText2(R.id.tv_detail, item.getName());
                // Status codes 1 to 5 each set the label text and a matching icon; any other
                // status sets neither.
                if (item.getStatus().equals("1")) {
                    holder.setText2(R.id.tv_label, item.getStatusLabel());
                    holder.setImageResource2(R.id.iv_approval, R.mipmap.wait_approval);
                } else if (item.getStatus().equals("2")) {
                    holder.setText2(R.id.tv_label, item.getStatusLabel());
                    holder.setImageResource2(R.id.iv_approval, R.mipmap.in_approval);
                } else if (item.getStatus().equals("3")) {
                    holder.setText2(R.id.tv_label, item.getStatusLabel());
                    holder.setImageResource2(R.id.iv_approval, R.mipmap.pass_approval);
                } else if (item.getStatus().equals("4")) {
                    holder.setText2(R.id.tv_label, item.getStatusLabel());
                    holder.setImageResource2(R.id.iv_approval, R.mipmap.not_approval);
                } else if (item.getStatus().equals("5")) {
                    holder.setText2(R.id.tv_label, item.getStatusLabel());
                    holder.setImageResource2(R.id.iv_approval, R.mipmap.cancel_approval);
                }
                // Every row loads the same image, the current user's head image from MainActivity
                // appended to the portal URL, through Glide.
                ImageView imageView = holder.findView(R.id.civ_image);
                Glide.with(context)
                        .load(ApiUrl.PORTAL_URL + MainActivity.instance.getMyHeadImgUrl())
                        .into(imageView);
            }
        };
        listView.setAdapter(adapter);

        //listView点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 1 or 4 opens AddApprovalActivity with an ApprovalProcess built from the
                // item's process, form and key fields. Every other status opens
                // ApprovalDetailActivity with only the item id.
                if ("1".equals(filteredApprovals.get(position).getStatus()) || "4".equals(filteredApprovals.get(position).getStatus())) {
                    ApprovalProcess approvalProcess = new ApprovalProcess(filteredApprovals.get(position).getProcessId(),
                            filteredApprovals.get(position).getVtorKey(), filteredApprovals.get(position).getName(), "", filteredApprovals.get(position).getFormId(),
                            filteredApprovals.get(position).getActKey());
                    Intent intent = new Intent(getBaseActivity(), AddApprovalActivity.class);
                    intent.putExtra("id", filteredApprovals.get(position).getId());
                    intent.putExtra("data", approvalProcess);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getBaseActivity(), ApprovalDetailActivity.class);
                    intent.putExtra("id", filteredApprovals.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        //listView，长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Starts in refresh-only mode; showLoadResult enables pull-up once ten or more items are
        // loaded.
        refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // pageIndex is advanced before the check. With totalPages 3, a pull on page 3
                // makes it 4, shows the toast and goes back to 3, so a page added later still loads.
                ++pageIndex;
                if (pageIndex <= totalPages) {
                    loadApprovals();
                } else {
                    --pageIndex;
                    // The toast and refreshComplete are posted to the layout, so they run on a
                    // later pass of the UI thread.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseActivity(), "已经没有更多的数据了", Toast.LENGTH_SHORT).show();
                            refreshLayout.refreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadApprovalList();
            }
        });

        // Initial load of page 1, made once for each view creation.
        loadApprovals();
    }

    /**
     * 刷新数据
     */
    private void loadApprovalList() {
        // Always requests page 1 with page size 10, whatever pageIndex is, and leaves pageIndex
        // unchanged.
        String url = ApiUrl.buildUrl("workflow/application/list/1/10");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                showLoadResult(false);
                refreshLayout.refreshComplete();
            }

            public void parseResponse(String response) {
                LogUtils.logError("response:" + response);
                try {
                    JSONObject responseObj = new JSONObject(response);
                    JSONObject resultObj = responseObj.getJSONObject("result");
                    // totalPages is updated from this reply as well, so later pull-ups use the
                    // current count.
                    totalPages = resultObj.getInt("pages");
                    JSONArray jsonArray = resultObj.getJSONArray("list");
                    int numOfAdd = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Approval approval = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).toString(), Approval.class);
                        // If the first item of page 1 equals the current first approval, nothing
                        // is merged. The method shows a toast, ends the refresh and skips the rest
                        // of the page.
                        if (i == 0 && !approvals.isEmpty() && approvals.get(0).equals(approval)) {
                            refreshLayout.refreshComplete();
                            Toast.makeText(getBaseActivity(), "没有数据更新", Toast.LENGTH_SHORT).show();
                            return;     //以第一条审批为条件判断有没有数据更新了
                        }
                        // Items already in the list, compared with equals, are skipped, so
                        // numOfAdd counts only new ones.
                        if (!approvals.contains(approval)) {
                            approvals.add(approval);
                            numOfAdd++;
                        }
                    }

                    if (numOfAdd != 0) {    //判断新添加的审批数是否为0
                        sortAndRefresh();
                        showLoadResult(true);
                        // Names are requested for the first numOfAdd entries of the sorted list;
                        // with 2 new items that means indices 0 and 1.
                        for (int i = 0; i < numOfAdd; i++) {
                            loadLeaderName(i, approvals.get(i).getCreater_id());
                        }
                    }
                    refreshLayout.refreshComplete();

                } catch (JSONException e) {
                    showLoadResult(false);
                    refreshLayout.refreshComplete();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 按页加载审批列表
     */
    private void loadApprovals() {
        String url = null;
        // The URL is built only when the argument is argument_approval, the value newInstance is
        // called with to store it.
        String argument = getArguments().getString("argument");
        if ("argument_approval".equals(argument)) {
            url = ApiUrl.buildUrl("workflow/application/list/" + pageIndex + "/10");
            requestType = 0;
        }

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                // A reply for a list whose screen is gone (rotated while loading) is dropped.
                if (isAdded()) {
                    parseResponse(response);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e.getMessage());
                // A later page that failed is asked for again by the next pull.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showLoadResult(false);
            }

            public void parseResponse(String response) {
                LogUtils.logError("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (requestType == 0) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        totalPages = resultObj.getInt("pages");
                        JSONArray jsonArray = resultObj.getJSONArray("list");
                        // Each page is appended and the whole list is then re-sorted, so the order
                        // on screen follows the sort, not the order of arrival.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Approval approval = GsonUtils.fromJsonString(jsonArray.getJSONObject(i).toString(), Approval.class);
                            approvals.add(approval);
                        }

                        sortAndRefresh();
                        showLoadResult(true);
                        // Names are requested again for every loaded item, not only the new page;
                        // after page 2 with 20 items, that is 20 requests.
                        loadLeaderNames();
                    }

                } catch (JSONException e) {
                    // An unparseable reply is treated like a failed request, and the page index
                    // goes back so the same page is requested next time.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    showLoadResult(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sorting uses Approval's natural ordering; selectTab then rebuilds the filtered list for the
     * tab already selected.
     */
    private void sortAndRefresh() {
        if (approvals.size() != 0) {
            Collections.sort(approvals);
        }
        selectTab(currentTab);
    }

    /**
     * 异步获取每一个审批项目的创建者姓名
     */
    private void loadLeaderNames() {
        for (int i = 0; i < approvals.size(); i++) {
            loadLeaderName(i, approvals.get(i).getCreater_id());
        }
    }

    /**
     * The approval at position is captured when the request is sent, so the reply names it even
     * if the list was reloaded meanwhile.
     */
    private void loadLeaderName(final int position, String creator_id) {
        final Approval approval = approvals.get(position);
        String url = ApiUrl.buildUrl("project/task/findTaskManagerUser/" + creator_id);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                parseLeaderResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            public void parseLeaderResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The name is set only when the reply's code is "0"; other codes and errors
                    // leave the item's leader name unchanged.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        approval.setLeaderName(resultObj.getString("userName"));
                        // The whole adapter is notified, since the item may sit at any row of the
                        // filtered list.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called after both success and failure; either way it swaps the loading layout for the list.
     */
    private void showLoadResult(boolean result) {
        if (!result) {
            Toast.makeText(getBaseActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
        }
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        // With 10 or more items, pull-up loading is enabled as well; with fewer, only pull-down
        // stays.
        if (approvals.size() >= 10) {
            refreshLayout.setMode(PtrFrameLayout.Mode.BOTH);
            refreshLayout.refreshComplete();
        } else {
            refreshLayout.setMode(PtrFrameLayout.Mode.REFRESH);
        }
    }

    /**
     * Factory that stores the argument loadApprovals checks before it builds its URL.
     */
    public static ApprovalFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString("argument", argument);
        ApprovalFragment fragment = new ApprovalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateApprovalEvent(EmptyEvent event) {
        // The list is cleared because loadApprovals appends, and it starts again from page 1.
        approvals.clear();
        pageIndex = 1;
        loadApprovals();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                // Clicking the tab that is already selected does nothing.
                if (currentTab != 0) {
                    selectTab(0);
                }
                break;
            case R.id.tv_going:
                if (currentTab != 1) {
                    selectTab(1);
                }
                break;
            case R.id.tv_agree:
                if (currentTab != 2) {
                    selectTab(2);
                }
                break;
            case R.id.tv_reject:
                if (currentTab != 3) {
                    selectTab(3);
                }
                break;
            default:
                break;
        }
    }

    private void resetTabColors() {
        allTab.setTextColor(getResources().getColor(R.color.color60));
        goingTab.setTextColor(getResources().getColor(R.color.color60));
        agreeTab.setTextColor(getResources().getColor(R.color.color60));
        rejectTab.setTextColor(getResources().getColor(R.color.color60));
    }

    private void selectTab(int tab) {
        currentTab = tab;
        //滚动条的移动
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // On a 1080-pixel-wide screen, tab 2 gives a left margin of 540, which places the
        // underline under the third tab.
        layoutParams.leftMargin = screenWidth * tab / 4;
        tabLine.setLayoutParams(layoutParams);

        //选中标签颜色的改变
        resetTabColors();
        if (tab == 0) {
            allTab.setTextColor(getResources().getColor(R.color.color_text_selected));
        } else if (tab == 1) {
            goingTab.setTextColor(getResources().getColor(R.color.color_text_selected));
        } else if (tab == 2) {
            agreeTab.setTextColor(getResources().getColor(R.color.color_text_selected));
        } else if (tab == 3) {
            rejectTab.setTextColor(getResources().getColor(R.color.color_text_selected));
        }

        if (tab == 0) {
            // removeAll with itself as the argument empties the list; the same object is kept
            // because the adapter holds it.
            filteredApprovals.removeAll(filteredApprovals);
            filteredApprovals.addAll(approvals);
        } else {
            filteredApprovals.removeAll(filteredApprovals);
            if (approvals.size() != 0) {
                for (int i = 0; i < approvals.size(); i++) {
                    // Tabs 1, 2 and 3 match status tab + 1, so they show statuses 2, 3 and 4;
                    // statuses 1 and 5 appear only under tab 0.
                    if (Integer.valueOf(approvals.get(i).getStatus()) == tab + 1) {
                        filteredApprovals.add(approvals.get(i));
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
