/*
 * Static invite screen that only sets up the shared toolbar, with a back button that finishes the
 * activity and a fixed title; initData has nothing to load.
 */
package com.bramebex.gridsplus.activity;

import android.os.Bundle;
import android.view.View;

import com.bramebex.gridsplus.R;

/**
 * 当面邀请
 */
public class FaceInviteActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_invite;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarTitle.setText("当面邀请");
    }

    @Override
    protected void initData() {

    }
}
