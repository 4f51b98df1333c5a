/*
 * Shows the chat settings for one peer employee: the avatar loaded from the portal URL, a
 * do-not-disturb switch, a clear-history row and an add-member button. initData fetches the peer's
 * IM user info by the tenant-prefixed account id; until that succeeds userInfo stays null and the
 * switch listener refuses changes. A switch change calls updateNoDisturb, which flips the switch
 * back if the server reports failure. Clearing deletes the stored conversation and posts a
 * StatusTextEvent so the open chat empties its list, and a true FlagEvent closes this screen.
 */
package com.bramebex.gridsplus.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.receiver.FlagEvent;
import com.bramebex.gridsplus.receiver.StatusTextEvent;
import com.bramebex.gridsplus.utils.IntentUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;
import com.bramebex.gridsplus.utils.chat.JMessageHelper;
import com.bramebex.gridsplus.view.SlideSwitchView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天配置
 */

public class ChatUserSetActivity extends BaseActivity implements View.OnClickListener {
    private SlideSwitchView noDisturbSwitch;
    private View clearView;
    private ImageView avatarView;
    private ImageView addMemberView;
    private Employee employee;
    /**
     * Becomes true after a successful delete; later confirmations in this screen only show a toast
     * instead of deleting again.
     */
    private boolean cleared;
    /**
     * Null until getUserInfo returns code 0; the switch listener checks it before making any
     * change.
     */
    private UserInfo userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_user_set;
    }

    /**
     * ChatActivity passes the title and the peer employee, and initData reads both keys back.
     */
    public static void start(Context context, String title, Employee employee) {
        Intent intent = new Intent(context, ChatUserSetActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("employee", employee);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        // Registered here and unregistered in onDestroy, so a FlagEvent can close the screen while
        // it is open.
        EventBus.getDefault().register(this);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        noDisturbSwitch = (SlideSwitchView) findViewById(R.id.mSlideSwitchView);
        clearView = findViewOf(R.id.rl_clear);
        avatarView = findViewOf(R.id.civ_image);
        addMemberView = findViewOf(R.id.civ_add);
        clearView.setOnClickListener(this);
        addMemberView.setOnClickListener(this);
        toolbarLeftImage.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddGroupMemberEvent(FlagEvent event) {
        if (event.getFlag()) {
            this.finish();
        }
    }

    @Override
    protected void initData() {
        employee = getIntent().getParcelableExtra("employee");
        toolbarTitle.setText(IntentUtils.getStringExtraOrNull(getIntent(), "title"));

        // The employee's stored head image path is appended to the portal base URL.
        String avatarUrl = com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl();
        Glide.with(this)
                .load(avatarUrl)
                .into(avatarView);

        // The dialog stays up until the user info callback, which dismisses it on success and on
        // failure alike.
        showProgressDialog("");
        JMessageHelper.getInstance()
                .getUserInfo(ChatUtils.addTenantPrefix(employee.getAccountId()), new GetUserInfoCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                        // Code 0 means success, and only then is userInfo kept. A no-disturb value
                        // of 1 turns the switch on; any other value leaves the switch as it was.
                        if (responseCode == 0) {
                            ChatUserSetActivity.this.userInfo = userInfo;
                            if (ChatUserSetActivity.this.userInfo.getNoDisturb() == 1) {
                                noDisturbSwitch.setChecked(true);
                            }
                        }
                        dismissProgressDialog();
                        LogUtils.log("getUserInfo:" + ChatUserSetActivity.this.userInfo);
                    }
                });
        noDisturbSwitch.setOnChangeListener(new SlideSwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(SlideSwitchView slideSwitchView, boolean isChecked) {
                if (null == userInfo) {
                    ToastUtils.showSimpleToast(ChatUserSetActivity.this, "连接服务器失败，请检查网络");
                    return;
                }
                // Checked sends the value 1 and unchecked sends 0, the same values the callback
                // above reads.
                if (isChecked) {
                    updateNoDisturb(1, "设置免打扰...");
                } else {
                    updateNoDisturb(0, "设置取消打扰...");
                }
            }
        });
    }

    /**
     * Shows msg in a progress dialog while the change is sent. A non-zero status toggles the
     * switch back to undo the user's flip and shows the error text; status 0 reports success.
     */
    private void updateNoDisturb(int noDisturb, String msg) {
        showProgressDialog(msg);
        userInfo.setNoDisturb(noDisturb, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                ChatUserSetActivity.this.dismissProgressDialog();
                if (status != 0) {
                    noDisturbSwitch.setChecked(!noDisturbSwitch.getChecked());
                    showToast("设置失败:" + desc);
                } else {
                    showToast("设置成功");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_add:
                //添加成员
                ArrayList<Employee> selectedEmployees = new ArrayList<>();
                selectedEmployees.add(employee);
                selectedEmployees.add(MainActivity.instance.getCurrentEmployee());
                startActivity(AddMembersActivity.createIntentWithRightText(this, "选择联系人", true, "确定", selectedEmployees));
                break;
            case R.id.rl_clear:
                //清空记录
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定清除所有信息？")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                    // The delete uses the same tenant-prefixed id that
                                    // ChatActivity opened. The event carries the delete result and
                                    // that id, and ChatActivity clears its list when the result is
                                    // true.
                                    if (!cleared) {
                                        String targetId = ChatUtils.addTenantPrefix(employee.getAccountId());
                                        boolean deleted = JMessageHelper.getInstance()
                                                .deleteSingleConversation(targetId);
                                        if (deleted) {
                                            EventBus.getDefault()
                                                    .post(new StatusTextEvent(deleted,
                                                            targetId));
                                            cleared = true;
                                            showToast("删除完成");
                                        } else {
                                            showToast("删除失败");
                                        }
                                    } else {
                                        showToast("记录已被删除");
                                    }

                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            case R.id.toolbar_left_image:
                // Closes without posting anything, unlike ChatActivity's back handling, which
                // posts IndexEvent(0).
                finish();
                break;
        }
    }


    private void showToast(String msg) {
        ToastUtils.showSimpleToast(this, msg);
    }

}
