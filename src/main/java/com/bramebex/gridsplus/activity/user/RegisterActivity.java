/*
 * Hosts the registration steps as fragments in one container. The phone step is added first, then
 * onResult swaps in the form step and the company step. After the company step it starts
 * JoinCompanyActivity. The toolbar arrow and the back key both go to handleBack. handleBack pops
 * one step and resets the title from the count of back-stack entries, and it finishes the activity
 * when none are left.
 */
package com.bramebex.gridsplus.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.user.fragment.InputCompanyFragment;
import com.bramebex.gridsplus.activity.user.fragment.InputFormFragment;
import com.bramebex.gridsplus.activity.user.fragment.InputPhoneFragment;
import com.bramebex.gridsplus.activity.user.fragment.ResultCallback;
import com.bramebex.gridsplus.activity.user.model.RegisterForm;
import com.bramebex.gridsplus.utils.LogUtils;

public class RegisterActivity extends BaseActivity implements ResultCallback {
    @Bind(R.id.fl_content)
    FrameLayout flContent;

    /**
     * phoneFragment is built once and reused. The other two are rebuilt by onResult each time
     * their step opens.
     */
    Fragment phoneFragment;
    Fragment formFragment;
    Fragment companyFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initToolbar must run before toolbarLeftImage and toolbarTitle are used below and in
        // initData.
        initToolbar();
        ButterKnife.bind(this);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void initData() {
        if (phoneFragment == null) {
            phoneFragment = InputPhoneFragment.newInstance();
        }
        // Recreated (rotation), the system has put the shown step back: none is added over it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            // The first step goes in without a back-stack entry, so a count of 0 means the phone
            // step is showing.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, phoneFragment).commit();
        }
        toolbarTitle.setText("注册");
    }

    /**
     * oldPos is the step that just finished: 1 opens the form, 2 opens the company step, 3 starts
     * JoinCompanyActivity with the bundle's "data" and "searchText". Each step is built anew with its
     * bundle, so what was changed after going back is what goes on.
     */
    @Override
    public void onResult(int requestCode, int oldPos, Bundle data) {
        LogUtils.logError("oldPos:" + oldPos);
        switch (oldPos) {
            case 1:
                formFragment = InputFormFragment.newInstance(data);
                showFragment(formFragment);
                toolbarTitle.setText("设置密码");
                break;
            case 2:
                companyFragment = InputCompanyFragment.newInstance(data);
                showFragment(companyFragment);
                toolbarTitle.setText("创建团队");
                break;
            case 3:
                // The company step's bundle must hold a Serializable "data" form;
                // JoinCompanyActivity works with that same form.
                RegisterForm form = (RegisterForm)data.getSerializable("data");
                JoinCompanyActivity.launch(this, data.getString("searchText"), form);
                break;
        }
        LogUtils.logError("back count:" + getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Each later step replaces the current one and adds a back-stack entry. That makes the count 1
     * on the form step and 2 on the company step.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the activity does not finish while steps are still on
        // the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBack() {
        // The count is read before popping, for example 2 on the company step. The pop returns to
        // the form step and sets "设置密码"; from a count of 1 it returns to the phone step and sets
        // "注册". popBackStack runs later, so the title is chosen from the count taken before it.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        LogUtils.logError("back count:" + count);
        if (count == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
            if (count == 2) {
                toolbarTitle.setText("设置密码");
            } else if (count == 1) {
                toolbarTitle.setText("注册");
            }
        }
    }
}
