/*
 * Service-contact screen. initData writes a fixed name, position and number into the views found
 * in initView. onClick routes the back label, the phone row and the call button to finishing, to
 * handing the same name and number to AddToContactsActivity, or to dialling that number.
 */
package com.bramebex.gridsplus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.my.AddToContactsActivity;

/**
 * 客服中心
 */
public class ContactsCustomServiceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack;
    private TextView tvName;
    private TextView tvPosition;
    private TextView tvPhoneNumber;
    private Button btnCall;

    @Override
    protected int getLayoutId() {
        // Set here because getLayoutId runs before the status-bar check in BaseActivity.onCreate;
        // the translucent flag set in initView is used instead.
        setStatusBarEnabled(false);
        return R.layout.activity_contacts_custom_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS is applied only from API 21 upward; older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tvBack = findViewOf(R.id.tv_back);
        tvName = findViewOf(R.id.tv_name);
        tvPosition = findViewOf(R.id.tv_position);
        tvPhoneNumber = findViewOf(R.id.tv_phone_number);
        btnCall = findViewOf(R.id.btn_call);

        btnCall.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvPosition.setText("格子+客服中心");
        tvName.setText("客服");
        tvPhoneNumber.setText("4000-000-000");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:

                finish();

                break;

            // 添加至联系人
            case R.id.rl_phone:
                Intent addContactsIntent = new Intent(ContactsCustomServiceActivity.this, AddToContactsActivity.class);
                // AddToContactsActivity receives a Bundle under the extra key result, holding name
                // and phone entries; ContactsDetailActivity sends the same shape.
                Bundle bundle = new Bundle();
                bundle.putString("name", "客服");
                bundle.putString("phone", "4000-000-000");
                addContactsIntent.putExtra("result", bundle);
                startActivity(addContactsIntent);
                break;
            case R.id.btn_call:
                Intent intent = null;
                // ACTION_CALL dials directly and needs the CALL_PHONE permission. If starting it
                // throws, the stack trace is printed and the screen stays open.
                try {
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000-000-000"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


}
