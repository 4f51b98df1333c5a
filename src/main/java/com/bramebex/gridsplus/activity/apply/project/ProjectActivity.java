/*
 * A project list screen with three fragment tabs: tasks not linked to a project, archived projects
 * and unarchived projects. The user picks a tab from a popup that drops under the top bar when the
 * title bar is tapped. showTab creates each tab's fragment on first use and adds it under a fixed
 * tag; after that it only hides and shows fragments. initData finds fragments restored after a
 * recreate by those tags. The toolbar's right text opens AddProjectActivity.
 */
package com.bramebex.gridsplus.activity.apply.project;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.fragment.ProjectListFragment;
import com.bramebex.gridsplus.fragment.ProjectTaskFragment;

public class ProjectActivity extends BaseActivity implements View.OnClickListener {

    private View titleBar, topBar;
    private ImageView arrowView;
    private PopupWindow popupWindow;
    private TextView unlinkText, archiveText, unarchiveText;
    /**
     * Starts at Java's default 0, so a first call of showTab(0) would return without adding
     * anything; initData therefore starts with tab 2.
     */
    private int tabIndex; // 0 未关联项目的任务;1已归档;2未归档
    /**
     * Each stays null until its tab is first shown or a restored copy is found by tag.
     */
    private Fragment unlinkFragment, archiveFragment, unarchiveFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        titleBar = findViewById(R.id.ll_title_bar);
        topBar = findViewById(R.id.ll_top_bar);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        initPopup();
    }

    @Override
    protected void initData() {
        toolbarRightText.setText("新增");
        // After a recreate the fragment manager has restored the tabs' fragments: they are taken
        // back by tag, so showTab hides them instead of adding new ones over them.
        FragmentManager manager = getSupportFragmentManager();
        unlinkFragment = manager.findFragmentByTag("argument_unlink");
        archiveFragment = manager.findFragmentByTag("argument_archive");
        unarchiveFragment = manager.findFragmentByTag("argument_unarchive");
        // Opens on the unarchived tab; tabIndex is 0 here, so the guard in showTab lets this
        // through.
        showTab(2);
    }

    private void initPopup() {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_select_project, null);
        unlinkText = (TextView) view.findViewById(R.id.tv_project_unlink);
        archiveText = (TextView) view.findViewById(R.id.tv_project_archive);
        unarchiveText = (TextView) view.findViewById(R.id.tv_project_unarchive);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with outside touch enabled closes on an outside tap, and that runs the
        // dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup, tab choices included, restores full window
                // opacity and the down arrow set when it opened.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                arrowView.setBackgroundResource(R.mipmap.header_popwindow_arrow_down);
            }
        });
        unlinkText.setOnClickListener(this);
        archiveText.setOnClickListener(this);
        unarchiveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                startActivity(new Intent(this, AddProjectActivity.class));
                break;
            case R.id.ll_title_bar:
                // Tapping the title bar toggles the popup: it closes it if open, otherwise dims
                // the window to 0.7 and drops the popup under topBar.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    arrowView.setBackgroundResource(R.mipmap.header_popwindow_arrow_up);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                    popupWindow.showAsDropDown(topBar, 0, 0);
                }
                break;
            case R.id.tv_project_unlink:
                // The tab is switched first; dismiss then undoes the dimming through the listener.
                showTab(0);
                popupWindow.dismiss();
                break;
            case R.id.tv_project_archive:
                showTab(1);
                popupWindow.dismiss();
                break;
            case R.id.tv_project_unarchive:
                showTab(2);
                popupWindow.dismiss();
                break;
        }
    }

    public void showTab(int index) {
        // Choosing the tab that is already shown does nothing: no transaction and no color change.
        if (tabIndex != index) {
            tabIndex = index;
            // All three menu entries go back to the unselected color, then the chosen one is
            // highlighted in the switch.
            resetTabColors();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Every existing tab fragment is hidden first, so the one added or shown below is the
            // only visible one of the three.
            hideAllFragments(transaction);
            switch (index) {
                case 0:// 未关联任务
                    toolbarTitle.setText("未关联项目的任务");
                    unlinkText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    if (unlinkFragment == null) {
                        // The tag must match the one initData looks up, or a recreated screen
                        // would add a second copy over the restored one.
                        unlinkFragment = ProjectTaskFragment.newInstance("argument_unlink");
                        transaction.add(R.id.fl_content, unlinkFragment, "argument_unlink");
                    } else {
                        transaction.show(unlinkFragment);
                    }
                    break;
                case 1:
                    toolbarTitle.setText("已归档的项目");
                    archiveText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    if (archiveFragment == null) {
                        // Archived and unarchived tabs share ProjectListFragment, told apart only
                        // by the argument string that is also their tag.
                        archiveFragment = ProjectListFragment.newInstance("argument_archive");
                        transaction.add(R.id.fl_content, archiveFragment, "argument_archive");
                    } else {
                        transaction.show(archiveFragment);
                    }
                    break;
                case 2:
                    toolbarTitle.setText("未归档的项目");
                    unarchiveText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    if (unarchiveFragment == null) {
                        unarchiveFragment = ProjectListFragment.newInstance("argument_unarchive");
                        transaction.add(R.id.fl_content, unarchiveFragment, "argument_unarchive");
                    } else {
                        transaction.show(unarchiveFragment);
                    }
                    break;
            }
            // Hides, shows and adds all go in this one commit.
            transaction.commit();
        }
    }

    private void resetTabColors() {
        unlinkText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        archiveText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        unarchiveText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
    }

    /**
     * Null checks skip tabs that have not been created yet; a transaction cannot hide a null
     * fragment.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (unlinkFragment != null) {
            transaction.hide(unlinkFragment);
        }
        if (archiveFragment != null) {
            transaction.hide(archiveFragment);
        }
        if (unarchiveFragment != null) {
            transaction.hide(unarchiveFragment);
        }
    }

}
