/*
 * Lets the user pick one or more workflow applications from a paged server list and returns them
 * to the caller. Pages of ten are fetched by page number and appended to approvals. A parallel
 * checkedStates list holds one flag per approval at the same index, and both lists must grow and
 * be reordered together. Pulling up loads the next page until totalPages is reached, and each load
 * re-sorts the whole list. The confirm button packs the checked items as SelectData (id and name)
 * into the data extra with RESULT_OK.
 */
package com.bramebex.gridsplus.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.SelectData;
import com.bramebex.gridsplus.bean.workflow.Approval;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择申请单
 */

public class SelectApprovalActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private View loadLayout;
    private PtrClassicFrameLayout refreshLayout;

    private BaseViewHolderAdapter<Approval> adapter;
    private List<Approval> approvals;
    /**
     * Index i holds the checked flag of approvals.get(i). Every add to approvals is paired with an
     * add here, and updateList keeps the pairing through the sort.
     */
    private List<Boolean> checkedStates;
    /**
     * Page numbers start at 1. The number is raised before each extra load and lowered again by
     * showContent when that load fails.
     */
    private int currentPage=1;
    /**
     * Set from the pages field of each response. It stays 0 until the first response arrives, so
     * an early pull-up gives the no-more-data toast: currentPage becomes 2, and 2 <= 0 is false.
     */
    private int totalPages;
    /**
     * Every row shows the logged-in user's name, not a value taken from the approval.
     */
    private String userName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_approval;
    }

    public static Intent createIntent(Context context,String title){
        Intent intent=new Intent(context,SelectApprovalActivity.class);
        intent.putExtra("title",title);
        return intent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
        toolbarRightText.setText("确定");
        toolbarTitle.setText(getExtraTitle());
        listView=findViewOf(R.id.lv_data);
        loadLayout=findViewById(R.id.ll_load_layout);
        refreshLayout=(PtrClassicFrameLayout)findViewById(R.id.pcf_layout);
        refreshLayout.setResistance(3);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    @Override
    protected void initData() {
        approvals=new ArrayList<>();
        checkedStates=new ArrayList<>();
        userName= MainActivity.instance.getMyUserName();
        adapter=new BaseViewHolderAdapter<Approval>(this,approvals,R.layout.listview_select_approval) {
            @Override
            public void convert(CommonViewHolder holder,final Approval approval, final int position) {
                holder.setText2(R.id.tv_title,approval.getName());
                holder.setText2(R.id.tv_name,userName);
                // Only the text before the first space of the create time is shown, so a
                // date-and-time string shows just its date part.
                holder.setText2(R.id.tv_date,approval.getCreate_time_str().split(" ")[0]);

                CheckBox box= holder.findView(R.id.chb_member);
                // The box is set from checkedStates on every bind, so a recycled row view does not
                // carry over another row's check.
                if (checkedStates.get(position)) {
                    box.setChecked(true);
                } else {
                    box.setChecked(false);
                }
                // Rebound on each bind with this row's position. A click on the box itself stores
                // its new state at that index.
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox = (CheckBox) view;
                        checkedStates.set(position, checkBox.isChecked());
                    }
                });
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap anywhere else in the row toggles the box and records the change. A
                // disabled, unchecked box is not checked.
                CheckBox box = (CheckBox) view.findViewById(R.id.chb_member);
                if (box.isChecked()) {
                    box.setChecked(false);
                    checkedStates.set(position, false);
                } else if (!box.isChecked() && box.isEnabled()) {
                    box.setChecked(true);
                    checkedStates.set(position, true);
                }
            }
        });

        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Only pull-up loading is enabled, which is why onRefreshBegin below is left empty.
        refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                // The page is raised before the bound check. With totalPages 3 and currentPage 3,
                // the page becomes 4, 4 <= 3 fails, and the toast shows instead of a request.
                currentPage++;
                if(currentPage<=totalPages){
                    loadApprovals();
                }else{
                    // Posted to the layout's message queue, so the toast and the end of the pull
                    // run after this callback returns.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showSimpleToast(SelectApprovalActivity.this,"已经没有更多的数据了");
                            refreshLayout.refreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

            }

        });

        // The first page loads when the screen opens. The loading layout stays visible until
        // showContent runs.
        loadApprovals();
    }

    private void loadApprovals(){
        // Page number, then page size 10. For example, currentPage 2 gives
        // …/workflow/application/list/2/10.
        String url=ApiUrl.buildUrl("workflow/application/list/"+currentPage+"/10");
        OkHttpUtils.get().url(url)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e.getMessage());
                showContent(false);
            }

            public void parseResponse(String response){
                LogUtils.logError("response:"+response);
                try {
                    // Expects {"result":{"pages":n,"list":[…]}}. A missing key or bad JSON throws
                    // JSONException and takes the failure path.
                    JSONObject result=new JSONObject(response).getJSONObject("result");
                    totalPages=result.getInt("pages");
                    JSONArray array=result.getJSONArray("list");
                    for(int i=0;i<array.length();i++){
                        Approval approval= GsonUtils.fromJsonString(array.getJSONObject(i).toString(),Approval.class);
                        approvals.add(approval);
                        // Each new approval gets an unchecked flag at the matching index.
                        checkedStates.add(false);
                    }
                    updateList();
                    showContent(true);
                } catch (JSONException e) {
                    showContent(false);
                    e.printStackTrace();
                }


            }
        });
    }
    /**
     * Sorting uses Approval's natural order and runs after every page, so new items can land among
     * the old ones rather than at the end.
     */
    private void updateList(){
        if (approvals.size() != 0){
            // The checked flags follow their approvals through the sort.
            List<Approval> checked = new ArrayList<>();
            for (int i = 0; i < approvals.size(); i++) {
                if (checkedStates.get(i)) checked.add(approvals.get(i));
            }
            Collections.sort(approvals);
            for (int i = 0; i < approvals.size(); i++) {
                // Matching uses Approval.equals through contains. An approval equal to one that
                // was checked also comes back checked.
                checkedStates.set(i, checked.contains(approvals.get(i)));
            }}

        adapter.notifyDataSetChanged();
        // Ends the pull-up animation once the list has been refreshed.
        refreshLayout.refreshComplete();

    }
    /**
     * Success and failure both hide the loading layout and show the list. A failed load leaves
     * whatever was already loaded, plus a toast, ends the pull and goes back a page, so the next
     * pull asks for the failed page again.
     */
    private void showContent(boolean success){
        if(!success){
           ToastUtils.showSimpleToast(SelectApprovalActivity.this,"加载数据失败");
           currentPage--;
           refreshLayout.refreshComplete();
        }
        listView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                List<SelectData> list = new ArrayList<>();
                // Walks the flags in current list order, so the result keeps the sorted order of
                // the checked approvals.
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        SelectData select = new SelectData(approvals.get(i).getId(),approvals.get(i).getName());
                        list.add(select);
                        LogUtils.logError(select.toString());
                    }
                }
                // With nothing checked, a toast is shown and the screen stays open.
                if(list.size()==0){
                    Toast.makeText(SelectApprovalActivity.this,"你还没选中任何一项",Toast.LENGTH_SHORT).show();
                }else{
                    LogUtils.logError("size:"+list.size());
                    Intent intent=new Intent();
                    // The list is created as an ArrayList, so the cast holds.
                    intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) list);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    public String getExtraTitle(){
        // Returns null when the caller did not set a title extra.
        return getIntent().getStringExtra("title");
    }
}
