/*
 * Base screen class. onCreate inflates the subclass layout, registers the activity in
 * ActivityStack, calls initView, optionally tints the status bar with colorPrimary, and finally
 * calls initData. onDestroy removes the activity from the stack again. Subclasses may call
 * initToolbar to bind the shared toolbar views, and the dialog helpers keep the dialog they last
 * opened in progressDialog.
 */
package com.bramebex.gridsplus.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.utils.StatusBarUtils;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    public ProgressDialog progressDialog ;
    protected TextView toolbarLeftImage ;
    protected ImageView toolbarRightImage ;
    protected TextView toolbarRightText ;
    protected TextView toolbarTitle ;

    /**
     * Read once in onCreate, after initView has run, so a subclass must clear it in getLayoutId or
     * initView; changing it later does not affect the tint.
     */
    public boolean statusBarEnabled = true;  // 是否设置状态栏颜色
    protected abstract void initView(Bundle bundle);

    protected abstract int getLayoutId();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityStack.getInstance().pushActivity(this); // 加入队列

        // 初始化View
        initView(savedInstanceState);

        // 设置状态栏颜色

        if (statusBarEnabled) {
            StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary));
        }

        // 初始化数据
        initData();


    }

    public void setStatusBarEnabled(boolean statusBarEnabled) {
        this.statusBarEnabled = statusBarEnabled;
    }

    //去除状态栏透明着色
    protected void clearToolbarFitsSystemWindows() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        //去除默认Padding
        toolbar.setFitsSystemWindows(false);
    }


    /**
     * The cast is unchecked and T is inferred from the assignment target, so a wrong view type
     * fails with ClassCastException at the caller's assignment, and a missing id yields null.
     */
    protected <T> T findViewOf(int id) {
        return (T) findViewById(id);
    }

    /**
     * Requires a layout containing id_toolbar and the four toolbar_* views. The toolbar fields
     * stay null until this runs, so subclasses must call it before touching them.
     */
    protected void initToolbar() {
        //找到Toolbar并且替换ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 去除默认Title显示
        // 自定义Title显示
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarLeftImage = (TextView) findViewById(R.id.toolbar_left_image);
        toolbarRightImage = (ImageView) findViewById(R.id.toolbar_right_image);
        toolbarRightText = (TextView) findViewById(R.id.toolbar_right_text) ;
    }

    /**
     * Each call opens a new dialog and overwrites progressDialog, so dismissProgressDialog closes
     * only the most recent one; this variant is always cancelable with the back key.
     */
    public void showProgressDialog(String text) {

        progressDialog = ProgressDialog.show(this, null,
                text);

        progressDialog.setCancelable(true);

    }
    public void showProgressDialog(String text, boolean cancelable) {

        progressDialog = ProgressDialog.show(this, null,
                text);

        progressDialog.setCancelable(cancelable);

    }


    public void dismissProgressDialog() {

        if (progressDialog != null) {

            progressDialog.dismiss();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().finishActivity(this); // 移除队列
    }

}
