/*
 * Shows the current employee's avatar, name and company, and opens the profile, company change, QR
 * code, feedback and settings screens from its rows. refreshUserInfo reads the data from
 * MainActivity.instance and InitApplication. It runs once after initData posts it, and again on
 * each stop(). Avatar changes arrive as EventBus NameEvent posts while the view exists. When
 * UserInfoActivity returns an edited Employee, it becomes the current employee and replaces the
 * matching entry in MainActivity's flat and grouped employee collections.
 */
package com.bramebex.gridsplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.my.ChangeCompanyActivity;
import com.bramebex.gridsplus.activity.my.FeedBackActivity;
import com.bramebex.gridsplus.activity.my.QRCodeActivity;
import com.bramebex.gridsplus.activity.my.SettingActivity;
import com.bramebex.gridsplus.activity.my.UserInfoActivity;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.lifecycle.Lifecycle;
import com.bramebex.gridsplus.receiver.NameEvent;
import com.bramebex.gridsplus.utils.LogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseContentFragment implements View.OnClickListener, Lifecycle {

    private CircleImageView avatarView;

    private TextView nameView;

    private TextView companyView;

    private View userInfoLayout;

    private View changeCompanyLayout;

    private View qrCodeLayout;

    private View feedbackLayout;

    private View settingLayout;

    /**
     * Set by refreshUserInfo or onActivityResult, and read by onUpdateAvatarEvent and the
     * user-info click.
     */
    private Employee employee;

    private Company company;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        avatarView = (CircleImageView) view.findViewById(R.id.civ_image);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        companyView = (TextView) view.findViewById(R.id.tv_companyName);

        userInfoLayout = view.findViewById(R.id.rl_user_info);
        settingLayout = view.findViewById(R.id.rl_setting);
        feedbackLayout = view.findViewById(R.id.rl_feedback);
        qrCodeLayout = view.findViewById(R.id.rl_my_qrcode);
        changeCompanyLayout = view.findViewById(R.id.rl_change_company);

        userInfoLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        changeCompanyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Paired with EventBus.getDefault().unregister(this) in onDestroyView. onUpdateAvatarEvent is the @Subscribe
        // receiver.
        EventBus.getDefault().register(this);
        // Posting defers the first refresh to a later message on MainActivity's handler, so it
        // does not run inside initData.
        MainActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                refreshUserInfo();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }


    private void refreshUserInfo() {
        company = InitApplication.getInstance().getCompany();
        employee = MainActivity.instance.getCurrentEmployee();
        // If the employee or the company is null, the matching views are left as they are.
        if (employee != null) {
            // The avatar URL is the portal base joined with the employee's relative image path.
            Glide.with(MyFragment.this).load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl()).into(avatarView);
            // An empty user name falls back to a placeholder label.
            if (TextUtils.isEmpty(employee.getUserName())) {
                nameView.setText("姓名");
            } else {
                nameView.setText(employee.getUserName());
            }
        }
        if (company != null) {
            // The tenant id picks the branch, but the tenant name is what gets shown; an empty id
            // shows a single space.
            if (TextUtils.isEmpty(company.getTenantId())) {
                companyView.setText(" ");
            } else {
                companyView.setText(company.getTenantName());
            }
        }

    }

    /**
     * Runs on the main thread, so the Glide load and the view update happen there. The event's
     * name is used as the new relative avatar path. This relies on employee having been set by
     * refreshUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateAvatarEvent(NameEvent event) {
        employee.setHeadImgUrl(event.getName());
        Glide.with(this).load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + event.getName()).into(avatarView);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initData, so no events reach this fragment after its views are
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 更新用户信息
            case R.id.rl_user_info:
                // With no employee data, the profile screen is not opened. Otherwise it starts
                // with request code 1, and onActivityResult reads the reply.
                if (MainActivity.instance.isEmployeeDataEmpty()) {
                    Toast.makeText(getBaseActivity(), "登录失败，无法操作，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getBaseActivity(), UserInfoActivity.class);
                    intent.putExtra("employee", employee);
                    startActivityForResult(intent, 1);
                }
                break;
            // 更换公司
            case R.id.rl_change_company:
                startActivity(new Intent(getBaseActivity(), ChangeCompanyActivity.class));
                break;
            // 我的二维码
            case R.id.rl_my_qrcode:
                Intent qrIntent = new Intent(getBaseActivity(), QRCodeActivity.class);
                // The QR content is the portal base plus qrcode/mobile/, the account id, a slash
                // and the tenant id. For example, account 42 and tenant t1 give PORTAL_URL +
                // qrcode/mobile/42/t1.
                qrIntent.putExtra("result", com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "qrcode/mobile/"
                        + MainActivity.instance.getMyAccountId() + "/" + InitApplication.getInstance().getCompany().getTenantId());
                qrIntent.putExtra("url", MainActivity.instance.getMyHeadImgUrl());
                qrIntent.putExtra("username", MainActivity.instance.getMyUserName());
                qrIntent.putExtra("position", MainActivity.instance.getPosition());
                startActivity(qrIntent);
                break;
            // 意见反馈
            case R.id.rl_feedback:
                startActivity(new Intent(getBaseActivity(), FeedBackActivity.class));
                break;
            // 设置
            case R.id.rl_setting:
                startActivity(new Intent(getBaseActivity(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        // Only resultCode 100 is acted on, and requestCode is not checked. The edited Employee
        // comes under the key data, and a null extra changes nothing.
        if (resultCode == 100) {
            Employee tempData = data.getParcelableExtra("data");
            if (tempData != null) {
                employee = tempData;
                MainActivity.instance.setCurrentEmployee(employee);
                updateEmployeeInCache();
            }

        }
    }

    private void updateEmployeeInCache() {
        // Replaces the first employee in the flat list whose account id matches.
        for (int i = 0; i < MainActivity.instance.getEmployees().size(); ++i) {
            if (MainActivity.instance.getEmployees().get(i).getAccountId().equals(employee.getAccountId())) {
                MainActivity.instance.getEmployees().set(i, employee);
                break;
            }
        }
        // Then scans the grouped map, replaces the first match in any group and returns at once,
        // so at most one grouped entry changes. The put stores the same list again under its key.
        for (Map.Entry<String, List<Employee>> entry : MainActivity.instance.getGroupedEmployees().entrySet()) {
            String key = entry.getKey();
            List<Employee> value = entry.getValue();
            for (int i = 0; i < value.size(); ++i) {
                if (value.get(i).getAccountId().equals(employee.getAccountId())) {
                    value.set(i, employee);
                    MainActivity.instance.getGroupedEmployees().put(key, value);
                    return;
                }
            }
        }
    }
}
