/*
 * Shows the about screen: a toolbar whose back image closes it, the title, and the version name
 * from StringUtils.getVersionName after the word 版本.
 */
package com.bramebex.gridsplus.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.utils.StringUtils;

/**
 * The app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + StringUtils.getVersionName(this));
    }
}
