/*
 * Shows two weekly-report views, the user's own and those shared with them, as fragments in one
 * container. The user switches between them through a drop-down popup opened from the title bar.
 * switchTab hides whichever fragments exist, then adds or shows the chosen one, and tracks the
 * current tab so that selecting it again does nothing. The toolbar's add action opens
 * AddWeeklyActivity for the week the own-report fragment marks as pending. A formal-submission
 * result then clears that pending state and reloads the week.
 */
package com.bramebex.gridsplus.activity.apply.weekly;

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
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.fragment.SharedWeeklyFragment;
import com.bramebex.gridsplus.fragment.WeeklyReportFragment;

public class WeeklyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView arrowImage;
    private View topBar;
    private View titleBar;
    private TextView myWeeklyText;
    private TextView sharedWeeklyText;

    private Fragment myWeeklyFragment;
    private Fragment sharedWeeklyFragment;
    /**
     * -1 matches no tab, so the first switchTab(0) in initData always runs. After that, repeat
     * selections of the same tab are skipped.
     */
    private int currentTab = -1;

    private PopupWindow popupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weekly;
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

        // The popup and its text views must exist before initData calls switchTab, which recolours
        // them.
        initPopupWindow();
        // After a recreate the restored fragments are found by tag, and switchTab reuses them.
        myWeeklyFragment = getSupportFragmentManager().findFragmentByTag("myWeekly");
        sharedWeeklyFragment = getSupportFragmentManager().findFragmentByTag("sharedWeekly");
    }

    @Override
    protected void initData() {
        toolbarRightText.setText("新增");
        switchTab(0);
    }

    private void initPopupWindow() {
        // tv_task_part is bound to the own-report tab and tv_task_my to the shared tab, as the
        // click cases show.
        LinearLayout popContent = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_select_weekly, null);
        myWeeklyText = (TextView) popContent.findViewById(R.id.tv_task_part);
        sharedWeeklyText = (TextView) popContent.findViewById(R.id.tv_task_my);
        popupWindow = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with the background set below, let a tap outside close
        // the popup, which then runs the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes what opening did: full window opacity and the down arrow. This runs on
                // every way the popup closes, including item taps.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                arrowImage.setBackgroundResource(R.mipmap.header_popwindow_arrow_down);
            }
        });
        myWeeklyText.setOnClickListener(this);
        sharedWeeklyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.toolbar_right_text:
                // Nothing happens until the own-report fragment exists. Its pending flag decides
                // whether a new report may be added, and its origin time becomes the weekTime
                // extra that AddWeeklyActivity loads; otherwise a toast says this week's report
                // was already added.
                if (myWeeklyFragment != null) {
                    if (((WeeklyReportFragment) myWeeklyFragment).getPending()) {
                        Intent intent = new Intent(WeeklyActivity.this, AddWeeklyActivity.class);
                        intent.putExtra("weekTime", ((WeeklyReportFragment) myWeeklyFragment).getOriginTime());
                        startActivityForResult(intent, 100);
                    } else {
                        Toast.makeText(WeeklyActivity.this, "您本周已经添加过周报了", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ll_title_bar:
                // Toggles the popup. Opening it flips the arrow up, dims the window to 0.7 alpha,
                // and drops it below the top bar; the dismiss listener restores both.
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
            // Switches first and then closes the popup, so the dismiss listener runs after the new
            // tab is showing.
            case R.id.tv_task_part:
                switchTab(0);
                popupWindow.dismiss();
                break;
            case R.id.tv_task_my:
                switchTab(1);
                popupWindow.dismiss();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is returned by AddWeeklyActivity only after a formal submission, and the shown week
        // is reloaded. A saved draft leaves the week pending.
        if (resultCode == 10) {
            ((WeeklyReportFragment) myWeeklyFragment).setPending(false);
            ((WeeklyReportFragment) myWeeklyFragment).reloadWeek();
        }
    }

    /**
     * Does nothing when tab equals currentTab, so a repeated selection causes no transaction or
     * recolouring.
     */
    public void switchTab(int tab) {
        if (currentTab != tab) {
            currentTab = tab;
            // Both labels are reset to the unselected colour before the chosen one is highlighted.
            resetTabColors();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // All fragments are hidden, then the chosen one is added on first use or shown again.
            // Each fragment is created once and keeps its state across switches and recreates.
            hideFragments(ft);
            switch (tab) {
                case 0:
                    toolbarTitle.setText("我的周报");
                    // Tab 0 is highlighted through myWeeklyText and tab 1 through sharedWeeklyText.
                    myWeeklyText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    if (myWeeklyFragment == null) {
                        myWeeklyFragment = new WeeklyReportFragment();
                        // The tag lets initView find this fragment again after a recreate, instead
                        // of adding a second copy.
                        ft.add(R.id.fl_content, myWeeklyFragment, "myWeekly");
                    } else {
                        ft.show(myWeeklyFragment);
                    }
                    break;
                case 1:
                    toolbarTitle.setText("共享周报");
                    sharedWeeklyText.setTextColor(getResources().getColor(R.color.menu_text_selected));
                    if (sharedWeeklyFragment == null) {
                        sharedWeeklyFragment = new SharedWeeklyFragment();
                        ft.add(R.id.fl_content, sharedWeeklyFragment, "sharedWeekly");
                    } else {
                        ft.show(sharedWeeklyFragment);
                    }
                    break;
            }
            // One commit applies the hide and the add or show together.
            ft.commit();
        }
    }

    private void resetTabColors() {
        myWeeklyText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
        sharedWeeklyText.setTextColor(getResources().getColor(R.color.menu_text_unselected));
    }

    private void hideFragments(FragmentTransaction ft) {
        if (myWeeklyFragment != null) {
            ft.hide(myWeeklyFragment);
        }
        if (sharedWeeklyFragment != null) {
            ft.hide(sharedWeeklyFragment);
        }
    }
}
