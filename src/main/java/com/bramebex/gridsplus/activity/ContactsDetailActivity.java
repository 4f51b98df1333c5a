/*
 * Employee profile screen. initData takes the Employee parcel passed under the employee extra and
 * fills the avatar, name, gender icon, position, mobile and department, using placeholder text for
 * empty fields. The bottom call/send bar is hidden either by the noBottomBar extra or when the
 * profile belongs to the signed-in user. onClick turns taps into follow-up screens built from the
 * same employee field: the photo viewer, add-to-contacts, the dialler, DepartmentActivity, the QR
 * code screen and chat.
 */
package com.bramebex.gridsplus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.chat.ChatActivity;
import com.bramebex.gridsplus.activity.my.AddToContactsActivity;
import com.bramebex.gridsplus.activity.my.PhotoViewActivity;
import com.bramebex.gridsplus.activity.my.QRCodeActivity;
import com.bramebex.gridsplus.bean.Employee;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人信息
 */
public class ContactsDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack;
    private View rlAction;
    private TextView tvName;
    private TextView tvPosition;
    private TextView tvPhoneNumber;
    private TextView tvDepartment;
    private Button btnCall;
    private CircleImageView civImage;
    private Employee employee;
    private Button btnSend;
    private ImageView ivSex;

    @Override
    protected int getLayoutId() {
        setStatusBarEnabled(false);
        return R.layout.activity_contacts_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        rlAction = findViewOf(R.id.rl_action);
        // Defaults to false, so callers that pass no extra keep the call and send buttons visible.
        if (getIntent().getBooleanExtra("noBottomBar", false)) {
            rlAction.setVisibility(View.GONE);
        }
        civImage = findViewOf(R.id.civ_image);
        tvBack = findViewOf(R.id.tv_back);
        tvName = findViewOf(R.id.tv_name);
        ivSex = findViewOf(R.id.iv_sex);
        tvPosition = findViewOf(R.id.tv_position);
        tvPhoneNumber = findViewOf(R.id.tv_phone_number);
        tvDepartment = findViewOf(R.id.tv_department);
        btnCall = findViewOf(R.id.btn_call);
        btnSend = findViewOf(R.id.btn_send);

        btnSend.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        findViewById(R.id.rl_qr_code).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_department).setOnClickListener(this);
        civImage.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ivSex.setOnClickListener(this);
        rlAction = findViewById(R.id.rl_action);
    }

    @Override
    protected void initData() {
        // When no parcel is present, employee stays null and every view keeps its layout default.
        employee = getIntent().getParcelableExtra("employee");
        if (employee != null ) {
            // When the shown employee's accountId matches MainActivity.instance.getMyAccountId(),
            // the call and send actions are hidden. MainActivity.instance must already be set.
            if (MainActivity.instance.getCurrentEmployee() != null)
                if (employee.getAccountId().equals(MainActivity.instance.getMyAccountId())) {
                    rlAction.setVisibility(View.GONE);
                }

            // headImgUrl is treated as a path relative to PORTAL_URL; Glide loads it
            // asynchronously into the round avatar.
            Glide.with(this).load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl()).into(civImage);
            tvName.setText(employee.getUserName());
            // Gender codes 1 and 2 each pick one of two icons. An empty value hides the icon, and
            // any other non-empty value leaves it as the layout declares it.
            if (TextUtils.isEmpty(employee.getGender())) {
                ivSex.setVisibility(View.GONE);
            } else {
                if ("1".equals(employee.getGender())) {
                    ivSex.setVisibility(View.VISIBLE);
                    ivSex.setBackgroundResource(R.mipmap.contacts_detail_c1);
                } else if ("2".equals(employee.getGender())) {
                    ivSex.setVisibility(View.VISIBLE);
                    ivSex.setBackgroundResource(R.mipmap.contacts_detail_d1);
                }
            }
            if (TextUtils.isEmpty(employee.getPosition())) {
                tvPosition.setText("暂无职位");
            } else {
                tvPosition.setText(employee.getPosition());
            }
            if (TextUtils.isEmpty(employee.getMobile())) {
                tvPhoneNumber.setText("暂无号码");
            } else {
                tvPhoneNumber.setText(employee.getMobile());
            }

            if (TextUtils.isEmpty(employee.getOrganName())) {
                tvDepartment.setText("暂无分配部门");
            } else {
                tvDepartment.setText(employee.getOrganName());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.civ_image:
                // The clicked avatar view is handed over as the shared element for the transition;
                // the URL is built the same way as the one loaded in initData.
                PhotoViewActivity.startWithTransition(ContactsDetailActivity.this, "", com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl(), view);
                break;
            case R.id.tv_back:

                finish();

                break;

            // 添加至联系人
            case R.id.rl_phone:
                // This sends the same name/phone Bundle under result as the service screen; an
                // empty mobile is passed on unchanged.
                Intent addContactsIntent = new Intent(ContactsDetailActivity.this, AddToContactsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", employee.getUserName());
                bundle.putString("phone", employee.getMobile());
                addContactsIntent.putExtra("result", bundle);
                startActivity(addContactsIntent);
                break;
            case R.id.btn_call:
                //  拨打电话
                Intent intent = null;
                try {
                    String phoneNumber = employee.getMobile();
                    // An empty mobile never reaches the dialler; a short toast is shown instead.
                    // Exceptions from starting ACTION_CALL, such as a missing CALL_PHONE
                    // permission, are only printed.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    } else {
                        Toast.makeText(ContactsDetailActivity.this, "电话号码为空，无法拨打此电话", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 进入公司
            case R.id.rl_department:
                // DepartmentActivity shows this title extra in its toolbar.
                startActivity(new Intent(ContactsDetailActivity.this, DepartmentActivity.class).putExtra("title", "部门"));
                break;
            // 个人二维码
            case R.id.rl_qr_code:
                Intent qrcodeIntent = new Intent(ContactsDetailActivity.this, QRCodeActivity.class);
                // The QR payload is a portal URL ending in the account and tenant ids. For
                // example, accountId a1 and tenantId t9 give PORTAL_URL + qrcode/mobile/a1/t9.
                qrcodeIntent.putExtra("result", com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "qrcode/mobile/" + employee.getAccountId() + "/" + employee.getTenantId());
                qrcodeIntent.putExtra("url", employee.getHeadImgUrl());
                qrcodeIntent.putExtra("username", employee.getUserName());
                qrcodeIntent.putExtra("position", employee.getPosition());
                startActivity(qrcodeIntent);
                break;
            case R.id.btn_send:
                ChatActivity.start(ContactsDetailActivity.this, employee);
                // Because this screen finishes after starting the chat, pressing back in the chat
                // returns to whatever opened this profile, not to the profile.
                finish();

                break;
            default:
                break;
        }
    }
}
