package com.bramebex.gridsplus.activity.apply.approval;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.bramebex.gridsplus.fragment.ApprovalFragment;
import com.bramebex.gridsplus.fragment.CopyMeFragment;
import com.bramebex.gridsplus.fragment.TodoFragment;

public class ApprovalActivity extends BaseActivity implements View.OnClickListener {

    private PopupWindow popupWindow;
    private TextView applicationTab;
    private TextView upcomingTab;
    private TextView giveMeTab;
    private View topBar;
    private View titleBar;
    private ImageView arrowImage;

    /**
     * Starts at -1, a value that matches no tab, so the first showTab call always proceeds.
     */
    private int currentTab = -1;

    /**
     * Stays null until its tab is first shown or until initView recovers it by tag; showTab and
     * hideFragments test for null to decide between adding, showing and hiding.
     */
    private Fragment applicationFragment;
    private Fragment todoFragment;
    private Fragment copyFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_approval;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        titleBar = findViewById(R.id.ll_title_bar);
        topBar = findViewById(R.id.ll_top_bar);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);

        //设置顶部栏和弹出框的点击事件
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        initPopupWindow();
        // After a recreate the fragment manager has put the added tabs back; they are found by tag
        // so that they are hidden and shown again rather than added a second time.
        applicationFragment = getSupportFragmentManager().findFragmentByTag("0");
        todoFragment = getSupportFragmentManager().findFragmentByTag("1");
        copyFragment = getSupportFragmentManager().findFragmentByTag("2");
    }

    @Override
    protected void initData() {
        //设置toolbar的的显示
        toolbarRightText.setText("新增");

        Intent intent = getIntent();
        // A missing extra reads as false, so the screen opens on tab 0 unless a caller asks for
        // the to-do tab.
        boolean isTodo = intent.getBooleanExtra("todo", false);
        if (isTodo) {
            showTab(1);
        } else {
            showTab(0);
        }
    }

    private void initPopupWindow() {
        // Inflated with a null parent because the popup, not the activity layout, holds this view;
        // its three entries are wired to this activity's onClick.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_select_approval, null);
        applicationTab = (TextView) layout.findViewById(R.id.tv_approval_application);
        upcomingTab = (TextView) layout.findViewById(R.id.tv_approval_upcoming);
        giveMeTab = (TextView) layout.findViewById(R.id.tv_approval_giveme);
        popupWindow = new PopupWindow(
                layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 加上获取焦点属性
        popupWindow.setOutsideTouchable(true);// 加上可以响应外部点击
        popupWindow.update();
        // PopupWindow needs a background drawable (here opaque white) before
        // outside touches can dismiss it on older platform versions.
        ColorDrawable cd = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(cd);

        //设置PopWindow消失时的灰色背景消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs after every dismissal, whether it comes from an outside touch, the title
                // bar or a tab pick, so the dimming and the up arrow set on opening are undone
                // here.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                arrowImage.setBackgroundResource(R.mipmap.header_popwindow_arrow_down);
            }
        });

        applicationTab.setOnClickListener(this);
        upcomingTab.setOnClickListener(this);
        giveMeTab.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                startActivity(new Intent(ApprovalActivity.this, ApprovalListActivity.class));
                break;
            case R.id.ll_title_bar:
                // The title bar toggles the popup. Opening it swaps the arrow, dims the window to
                // 70% opacity and anchors the popup directly under the top bar with no offset.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    arrowImage.setBackgroundResource(R.mipmap.header_popwindow_arrow_up);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                    popupWindow.showAsDropDown(topBar, 0, 0);
                }
                break;
            case R.id.tv_approval_application:
                // A tab pick switches first and then closes the popup, whose dismiss listener
                // brings back full brightness.
                showTab(0);
                popupWindow.dismiss();
                break;
            case R.id.tv_approval_upcoming:
                showTab(1);
                popupWindow.dismiss();
                break;
            case R.id.tv_approval_giveme:
                showTab(2);
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 用于展示选项卡的方法。
     *
     * @param index 选项卡的下标，0表示我的申请，1我的待办，2抄送给我
     */
    public void showTab(int index) {
        // Choosing the tab already shown returns before any transaction, so repeated taps leave
        // fragments and colours unchanged.
        if (currentTab != index) {
            currentTab = index;
        } else {
            return;
        }
        resetTabColors();
        // 开启一个Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 先隐藏掉所有的Fragment，以防止重叠
        hideFragments(transaction);
        switch (index) {
            case 0:
                toolbarTitle.setText("我的申请");
                applicationTab.setTextColor(getResources().getColor(R.color.menu_text_selected));
                // The first visit adds the fragment under its tag; later visits only show it
                // again, so each tab keeps its state while hidden.
                if (applicationFragment == null) {
                    applicationFragment = ApprovalFragment.newInstance("argument_approval");
                    transaction.add(R.id.fl_content, applicationFragment, "0");
                } else {
                    transaction.show(applicationFragment);
                }
                break;
            case 1:
                toolbarTitle.setText("我的待办");
                upcomingTab.setTextColor(getResources().getColor(R.color.menu_text_selected));
                if (todoFragment == null) {
                    todoFragment = TodoFragment.newInstance("argument_todo");
                    transaction.add(R.id.fl_content, todoFragment, "1");
                } else {
                    transaction.show(todoFragment);
                }
                break;
            case 2:
                toolbarTitle.setText("抄送给我");
                giveMeTab.setTextColor(getResources().getColor(R.color.menu_text_selected));
                if (copyFragment == null) {
                    copyFragment = CopyMeFragment.newInstance("argument_copy");
                    transaction.add(R.id.fl_content, copyFragment, "2");
                } else {
                    transaction.show(copyFragment);
                }
                break;
        }
        // Applies the hides and the add or show as one batch.
        transaction.commit();
    }


    /**
     * 清除掉所有的选中状态。
     */
    private void resetTabColors() {
        // Every entry is reset so that only the one coloured in showTab's switch stays
        // highlighted.
        applicationTab.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        upcomingTab.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        giveMeTab.setTextColor(getResources().getColor(R.color.menu_text_unselected));
    }

    /**
     * 将所有的Frangment都置为隐藏状态
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A tab that has never been opened has no fragment yet, so there is nothing to hide for
        // it.
        if (applicationFragment != null) {
            transaction.hide(applicationFragment);
        }
        if (todoFragment != null) {
            transaction.hide(todoFragment);
        }
        if (copyFragment != null) {
            transaction.hide(copyFragment);
        }
    }
}
