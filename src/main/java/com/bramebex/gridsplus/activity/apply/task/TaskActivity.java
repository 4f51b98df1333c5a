/*
 * Shows one of four task lists in a shared container, switched from a drop-down popup that opens
 * under the top bar when the title bar is tapped. Each list is a ProjectTaskFragment created only
 * when its tab is first chosen, and the string passed to newInstance is also its tag in the
 * fragment manager. selectTab hides every existing list, then shows or adds the chosen one in a
 * single transaction. The currentTab field makes a repeat choice of the same tab do nothing. While
 * the popup is open the window is dimmed and the arrow points up, and the popup's dismiss listener
 * undoes both however it is closed. The toolbar's right text opens AddTaskActivity.
 */
package com.bramebex.gridsplus.activity.apply.task;

import android.content.Context;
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
import com.bramebex.gridsplus.fragment.ProjectTaskFragment;

public class TaskActivity extends BaseActivity implements View.OnClickListener {

    private ImageView arrowImage;
    private View topBar;
    private View titleBar;
    private PopupWindow popupWindow;
    /**
     * Starts at -1, which matches no tab, so the first selectTab(0) is not skipped.
     */
    private int currentTab = -1;
    private TextView partText;
    private TextView myText;
    private TextView followText;
    private TextView finishText;
    /**
     * The four list fields stay null until their tab is first chosen or initData finds them by
     * tag; hideAllFragments skips the null ones.
     */
    private Fragment partFragment;
    private Fragment myFragment;
    private Fragment followFragment;
    private Fragment finishFragment;

    /**
     * Launches this screen from any Context with a plain intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TaskActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        titleBar = findViewById(R.id.ll_title_bar);
        topBar = findViewById(R.id.ll_top_bar);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);

        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        // selectTab uses the popup's text views to colour the tabs, so the popup must be built
        // before any tab is selected.
        initPopupWindow();
    }

    @Override
    protected void initData() {
        toolbarRightText.setText("新增");
        // After a recreate the fragment manager has restored the tabs' fragments: they are taken
        // back by tag, so selectTab hides them instead of adding new ones over them.
        FragmentManager fragmentManager = getSupportFragmentManager();
        partFragment = fragmentManager.findFragmentByTag("argument_part");
        myFragment = fragmentManager.findFragmentByTag("argument_my");
        followFragment = fragmentManager.findFragmentByTag("argument_attention");
        finishFragment = fragmentManager.findFragmentByTag("argument_finish");
        // After a recreate currentTab is -1 again, so the first list is shown and any restored
        // lists are hidden rather than duplicated.
        selectTab(0);
    }

    private void initPopupWindow() {
        // Inflating with a null parent ignores the root's own layout params; the PopupWindow
        // constructor sets full width and content height instead.
        LinearLayout popContent = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_select_task, null);
        partText = (TextView) popContent.findViewById(R.id.tv_task_part);
        myText = (TextView) popContent.findViewById(R.id.tv_task_my);
        followText = (TextView) popContent.findViewById(R.id.tv_task_follow);
        finishText = (TextView) popContent.findViewById(R.id.tv_task_finish);
        popupWindow = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable let a tap outside the popup, or Back, close it, and
        // those closes also go through the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the window alpha back to 1.0, undoing the 0.7 dim applied when the popup
                // opened.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                arrowImage.setBackgroundResource(R.mipmap.header_popwindow_arrow_down);
            }
        });
        partText.setOnClickListener(this);
        myText.setOnClickListener(this);
        followText.setOnClickListener(this);
        finishText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                Intent intent = new Intent(TaskActivity.this, AddTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_title_bar:
                // Tapping the title bar toggles the popup; closing it relies on the dismiss
                // listener to reset the arrow and dim.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    arrowImage.setBackgroundResource(R.mipmap.header_popwindow_arrow_up);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // Dims the activity's own window behind the popup, not the popup itself.
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);
                    // Anchored to the top bar with zero offsets, the popup opens directly below
                    // it.
                    popupWindow.showAsDropDown(topBar, 0, 0);
                }
                break;
            case R.id.tv_task_part:
                selectTab(0);
                // The tab switches before the popup closes, and the dismiss then restores the
                // window's brightness.
                popupWindow.dismiss();
                break;
            case R.id.tv_task_my:
                selectTab(1);
                popupWindow.dismiss();
                break;
            case R.id.tv_task_follow:
                selectTab(2);
                popupWindow.dismiss();
                break;
            case R.id.tv_task_finish:
                selectTab(3);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the visible list, e.g. going from 0 to 2 the first time hides the first list, adds
     * a new attention list, and highlights its label.
     */
    public void selectTab(int tab) {
        // Reselecting the current tab returns at once, so no empty transaction is committed and
        // the colours are left as they are.
        if (currentTab == tab) {
            return;
        }
        currentTab = tab;
        // Every label is reset first, so exactly one label is highlighted after the switch.
        resetTabColors();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // All known lists are hidden before one is shown or added, so only one is ever visible in
        // the container.
        hideAllFragments(transaction);
        switch (tab) {
            case 0:
                toolbarTitle.setText("参与的任务");
                partText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                if (partFragment == null) {
                    partFragment = ProjectTaskFragment.newInstance("argument_part");
                    // The tag matches the string looked up in initData, so this fragment can be
                    // found again after a recreate.
                    transaction.add(R.id.fl_content, partFragment, "argument_part");
                } else {
                    transaction.show(partFragment);
                }
                break;
            case 1:
                toolbarTitle.setText("我的任务");
                myText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                if (myFragment == null) {
                    myFragment = ProjectTaskFragment.newInstance("argument_my");
                    transaction.add(R.id.fl_content, myFragment, "argument_my");
                } else {
                    transaction.show(myFragment);
                }
                break;
            case 2:
                toolbarTitle.setText("关注的任务");
                followText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                if (followFragment == null) {
                    followFragment = ProjectTaskFragment.newInstance("argument_attention");
                    transaction.add(R.id.fl_content, followFragment, "argument_attention");
                } else {
                    transaction.show(followFragment);
                }
                break;
            case 3:
                toolbarTitle.setText("已完成的任务");
                finishText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                if (finishFragment == null) {
                    finishFragment = ProjectTaskFragment.newInstance("argument_finish");
                    transaction.add(R.id.fl_content, finishFragment, "argument_finish");
                } else {
                    transaction.show(finishFragment);
                }
                break;
            // Any other index leaves every list hidden and no label highlighted, while currentTab
            // still takes that value.
            default:
                break;
        }
        // commit schedules the hide, show and add steps to run together, so no mix of lists
        // appears between them.
        transaction.commit();
    }

    /**
     * Puts all four popup labels back to the unselected colour.
     */
    private void resetTabColors() {
        partText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        myText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        followText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        finishText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
    }

    /**
     * Adds a hide step to the given transaction for each list that exists; nothing runs until the
     * caller commits.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (partFragment != null) {
            transaction.hide(partFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
        if (followFragment != null) {
            transaction.hide(followFragment);
        }
        if (finishFragment != null) {
            transaction.hide(finishFragment);
        }
    }
}
