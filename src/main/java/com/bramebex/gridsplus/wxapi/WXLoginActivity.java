/*
 * Offers a WeChat user with no bound account the choice to register or to log in, and carries the
 * WeChat profile received from WXEntryActivity on to the login screen.
 */
package com.bramebex.gridsplus.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.activity.user.RegisterActivity;
import com.bramebex.gridsplus.utils.StatusBarUtils;

public class WXLoginActivity extends BaseActivity implements View.OnClickListener{
    private Button registerButton;
    private Button loginButton;
    /**
     * Read from the "result" extra in initData and forwarded unchanged only on the login path.
     */
    private WXUserResult userResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtils.setTranslucentStatus(this);

        registerButton = (Button) findViewById(R.id.btn_register);
        loginButton = (Button) findViewById(R.id.btn_login);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        userResult = (WXUserResult) getIntent().getSerializableExtra("result");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register: {
                // Registration gets no profile extra and this screen is not finished, so Back
                // returns here.
                Intent intent = new Intent(WXLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_login: {

                Intent intent = new Intent(WXLoginActivity.this, LoginActivity.class);
                // The profile is passed on under the same "result" key it arrived with, and this
                // screen then closes.
                intent.putExtra("result", userResult);
                startActivity(intent);
                finish();
            }
            break;
            default: break;
        }
    }

}
