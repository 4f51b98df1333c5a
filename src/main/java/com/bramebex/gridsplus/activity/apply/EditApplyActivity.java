/*
 * Shows the Apply list passed in as "dataList" in a draggable grid and sends the list back on
 * leaving. The last entry is dropped before display. Both the toolbar back button and system back
 * end in onBackPressed, which finishes with result code 100 and the list under the same key.
 */
package com.bramebex.gridsplus.activity.apply;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.EditApplyAdapter;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.bean.Apply;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.view.DragGridView;

import java.util.ArrayList;

public class EditApplyActivity extends BaseActivity implements View.OnClickListener {

    private DragGridView gridView;
    private EditApplyAdapter adapter;
    public ArrayList<Apply> applyList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_apply;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("编辑应用");
        toolbarLeftImage.setOnClickListener(this);
        gridView = (DragGridView) findViewById(R.id.dragGridView);
    }

    @Override
    protected void initData() {
        applyList = getIntent().getParcelableArrayListExtra("dataList");
        // The guard skips removal on an empty list; a one-entry list leaves the grid empty.
        if (applyList.size() >= 1) {
            applyList.remove(applyList.size() - 1);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm != null) {
            // The grid takes the screen density as its scaleFactor, for example 2.0 on a 320 dpi
            // screen.
            gridView.scaleFactor = dm.density;
        }
        adapter = new EditApplyAdapter(this, applyList);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        LogUtils.logError("size:" + applyList.size());
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("dataList", applyList);
        // The caller receives code 100 whichever way the screen is left, since both back paths
        // come here.
        setResult(100, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                onBackPressed();
                break;
        }
    }
}
