/*
 * Shows and edits one group chat's settings: the member grid, the group name, the no-disturb
 * switch, clearing history and leaving the group. initData reads the group id and name from the
 * launching intent, loads the group through JMessageHelper, maps each member's IM username to a
 * local Employee via MainActivity.instance, and fills the members list that backs the grid
 * adapter. Once loaded, that list ends with a null placeholder cell that opens the add-member
 * screen, and every count shown or posted leaves that cell out. All changes go to the IM service
 * asynchronously, and successful ones are announced on EventBus for other screens.
 */
package com.bramebex.gridsplus.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.BaseViewHolderAdapter;
import com.bramebex.gridsplus.adapter.CommonViewHolder;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.receiver.IdEvent;
import com.bramebex.gridsplus.receiver.IndexEvent;
import com.bramebex.gridsplus.receiver.NumberEvent;
import com.bramebex.gridsplus.receiver.StatusTextEvent;
import com.bramebex.gridsplus.receiver.TitleEvent;
import com.bramebex.gridsplus.utils.IntentUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;
import com.bramebex.gridsplus.utils.chat.JMessageHelper;
import com.bramebex.gridsplus.view.SlideSwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The members list is shared by the adapter, the grid click handler and every server callback;
 * isOwner and groupInfo stay false and null until the group fetch succeeds.
 */
public class GroupChatSetActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvMemberCount;
    private TextView tvChatName;
    private Button btnExit;
    private View layoutName;
    private BaseViewHolderAdapter<Employee> adapter;
    private ArrayList<Employee> members;
    private GridView gvUser;
    private long groupId;
    private String groupName;
    private View viewClear;
    private GroupInfo groupInfo;
    private SlideSwitchView switchNoDisturb;
    private boolean deleted;
    private boolean isOwner;

    /**
     * The extra keys "groupName" and "groupId" must match the ones read back in initData.
     */
    public static void start(Context context, String groupName, long groupId) {
        Intent intent = new Intent(context, GroupChatSetActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_chat_set;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        tvMemberCount = findViewOf(R.id.tv_member_count);
        tvChatName = findViewOf(R.id.tv_chat_name);
        btnExit = findViewOf(R.id.btn_exit_chat);
        layoutName = findViewOf(R.id.rl_name_layout);
        gvUser = findViewOf(R.id.gv_user);
        switchNoDisturb = (SlideSwitchView) findViewById(R.id.mSlideSwitchView);
        viewClear = findViewOf(R.id.rl_clear);
        // All four clickable views route through the id switch in onClick.
        viewClear.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        toolbarLeftImage.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void initData() {
        toolbarTitle.setText("聊天信息");
        members = new ArrayList<>();


        // A missing extra yields 0L, which is still passed to getGroupInfo below.
        groupId = IntentUtils.getLongExtraOrDefault(getIntent(), "groupId", 0L);
        groupName = IntentUtils.getStringExtraOrNull(getIntent(), "groupName");
        tvChatName.setText(groupName);

        // The adapter holds the same members instance, so changing members and then calling
        // notifyDataSetChanged is enough to redraw the grid.
        adapter = new BaseViewHolderAdapter<Employee>(this, members, R.layout.gridview_chat_icon_item) {
            @Override
            public void convert(CommonViewHolder holder, Employee employee, int position) {
                ImageView view = holder.findView(R.id.civ_image);
                // the last cell is the "add member" placeholder
                if (position == members.size() - 1) {
                    // The placeholder element is null, so this branch must not touch employee; it
                    // loads the add icon from a drawable resource id instead.
                    Glide.with(context).load(Integer.valueOf(R.mipmap.image_add)).into(view);
                    holder.setText2(R.id.tv_name, "");
                } else {
                    // The avatar URL is the portal base URL with the employee's relative head
                    // image path appended.
                    Glide.with(context).load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + employee.getHeadImgUrl()).into(view);
                    holder.setText2(R.id.tv_name, employee.getUserName());
                }

            }
        };

        gvUser.setAdapter(adapter);
        gvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current members, including the null placeholder, go to the picker as the
                // preselection. The answer arrives in onActivityResult, which checks only the
                // result code and not the 100 request code.
                if (position == members.size() - 1) {
                    Intent intent = AddMembersActivity.createIntentWithSelected(GroupChatSetActivity.this, "添加成员", members);
                    startActivityForResult(intent, 100);
                } else {
                    // isOwner is set only in the group-info callback, so until that succeeds every
                    // tap on a member shows the no-permission toast.
                    if (isOwner) {
                        showRemoveMemberDialog(position);
                    } else {
                        showToast("群组创建人才有权限移除成员");
                    }
                }
            }
        });

        // The dialog is dismissed first thing in the callback, whatever the response code.
        showProgressDialog("");
        JMessageHelper.getInstance().getGroupInfo(groupId, new GetGroupInfoCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo) {
                dismissProgressDialog();
                // On a non-zero code groupInfo stays null and the grid stays empty, so a later
                // switch toggle only shows the network-failure toast.
                if (responseCode == 0) {
                    GroupChatSetActivity.this.groupInfo = groupInfo;
                    // The owner's IM username is compared with the current account id after
                    // ChatUtils adds the tenant prefix. Below, member usernames go the other way:
                    // the prefix is stripped to find the local employee.
                    isOwner = (GroupChatSetActivity.this.groupInfo.getGroupOwner().equals(ChatUtils.addTenantPrefix(MainActivity.instance.getMyAccountId())));
                    // The switch is only ever turned on here; when the flag is not 1 it keeps its
                    // layout default.
                    if (GroupChatSetActivity.this.groupInfo.getNoDisturb() == 1) {
                        switchNoDisturb.setChecked(true);
                    }
                    List<UserInfo> userInfos = groupInfo.getGroupMembers();
                    for (int j = 0; j < userInfos.size(); j++) {
                        String accountId = ChatUtils.stripTenantPrefix(userInfos.get(j).getUserName());
                        Employee em = MainActivity.instance.getEmployeeByAccountId(accountId);
                        // Group members with no matching local Employee are skipped, so the grid
                        // and the count can be smaller than the group's real membership.
                        if (em != null) {
                            members.add(em);
                        }
                    }

                    // The count is taken before the placeholder is appended, so it covers real
                    // members only.
                    tvMemberCount.setText(formatMemberCount(members.size()));
                    addPlaceholder();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        switchNoDisturb.setOnChangeListener(new SlideSwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(SlideSwitchView v, boolean isChecked) {
                // A null groupInfo means the fetch failed or has not finished, and setNoDisturb
                // cannot be called without it.
                if (groupInfo == null) {
                    ToastUtils.showSimpleToast(GroupChatSetActivity.this, "连接服务器失败，请检查网络");
                }else if(isChecked){
                    updateNoDisturb(1,"设置免打扰...");
                }else{
                    updateNoDisturb(0,"设置取消打扰...");
                }
            }
        });
    }

    /**
     * The null must stay last, because both the adapter and the click handler treat position
     * size-1 as the add cell.
     */
    private void addPlaceholder(){
        members.add(null);
    }

    /**
     * Drops the last element, expected to be the placeholder; the size guard keeps an empty list
     * from throwing.
     */
    private void removePlaceholder(){
        if(members.size()>=1){
            members.remove(members.size()-1);
        }
    }

    /**
     * flag 1 turns no-disturb on and 0 turns it off. The switch has already moved when this runs,
     * so on failure it is flipped back to match the server.
     */
    private void updateNoDisturb(int flag, String loadingTitle) {
        showProgressDialog(loadingTitle);
        groupInfo.setNoDisturb(flag, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                dismissProgressDialog();
                if (responseCode != 0) {
                    switchNoDisturb.setChecked(!switchNoDisturb.getChecked());
                    showToast("设置失败:" + responseMessage);
                } else {
                    showToast("设置成功");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.rl_clear:

                // Clearing asks for confirmation and deletes only this group's conversation, found
                // by groupId.
                new AlertDialog.Builder(GroupChatSetActivity.this)
                        .setTitle("提示")
                        .setMessage("确定清除所有信息？")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleted blocks a second delete for this activity instance only,
                                // because the field starts false whenever the activity is created.
                                if (!deleted) {
                                    boolean result = JMessageHelper.getInstance().deleteGroupConversation(groupId);
                                    if (result) {
                                        // The success flag and the group id, as a string, let
                                        // subscribers tell which conversation was cleared.
                                        EventBus.getDefault().post(new StatusTextEvent(result, "" + groupId));
                                        deleted = true;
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
                        .create().show();

                break;
            case R.id.rl_name_layout:
                showRenameDialog();
                break;
            case R.id.btn_exit_chat:
                showExitDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        // The picker's selection is read from the "objects" parcelable list extra.
        if (resultCode == 1) {

            ArrayList<Employee> list = data.getExtras().getParcelableArrayList("objects");
            final List<Employee> selectedMembers = new ArrayList<>();
            for (Employee em : list) {
                // Employee equality decides which picks are new. For example, members [A, B, null]
                // and picked [A, C] send only [C] to the server.
                if(!members.contains(em)){
                    selectedMembers.add(em);
                }

            }
            if (selectedMembers.size() != 0) {
                addMembers(selectedMembers);
            }


        }

    }

    /**
     * Sends the new members as tenant-prefixed IM usernames. On success the list is reshaped
     * around the placeholder: [A, B, null] plus [C] becomes [A, B], then [A, B, C] with count 3,
     * then [A, B, C, null].
     */
    private void addMembers(final List<Employee> selectedMembers) {
        showProgressDialog("正在添加联系人中...");
        List<String> accountIds = new ArrayList<>();

        for (int i = 0; i < selectedMembers.size(); i++) {
            accountIds.add(ChatUtils.addTenantPrefix(selectedMembers.get(i).getAccountId()));
        }

        JMessageHelper.getInstance().addGroupMembers(groupId, accountIds, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                dismissProgressDialog();
                if (responseCode == 0) {
                    removePlaceholder();
                    members.addAll(selectedMembers);
                    tvMemberCount.setText(formatMemberCount(members.size()));
                    // The posted size is the real member count, because the placeholder is absent
                    // at this moment.
                    EventBus.getDefault().post(new NumberEvent(members.size()));
                    addPlaceholder();
                    adapter.notifyDataSetChanged();

                } else {
                    showToast("添加失败," + responseMessage);
                }
            }
        });
    }

    private void showRenameDialog() {

        // The input starts with the current name and is kept to a single line.
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(groupName);
        editText.setTextSize(15);
        editText.setSingleLine(true);
        editText.setMaxEms(12);
        editText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        final Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("输入群组名称")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        groupName = editText.getText().toString().trim();
                        // The check runs after trimming, so input that is only whitespace is
                        // rejected and no server call is made.
                        if (groupName.length() == 0) {
                            showToast("输入不能为空");
                        } else {
                            renameGroup(dialog);
                        }

                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * The groupName field already holds the new name when this runs. The passed dialog is
     * dismissed on either result, and only success updates the title view and posts TitleEvent.
     */
    private void renameGroup(final DialogInterface dialog) {
        showProgressDialog("修改群组名称中...");
        JMessageHelper.getInstance().updateGroupName(groupId, groupName, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                dismissProgressDialog();
                dialog.dismiss();
                if (responseCode == 0) {
                    EventBus.getDefault().post(new TitleEvent(groupName));
                    tvChatName.setText(groupName);
                } else {
                    showToast("修改群组名称失败," + responseMessage);
                }

            }
        });
    }

    private void showExitDialog() {
        new AlertDialog.Builder(GroupChatSetActivity.this)
                .setTitle("提示")
                .setMessage("确定退出该群组吗？")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGroup();
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * position is the grid index that was tapped. Only non-placeholder cells reach here.
     */
    private void showRemoveMemberDialog(final int position) {
        new AlertDialog.Builder(GroupChatSetActivity.this)
                .setTitle("提示")
                .setMessage("移除该联系人？")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMember(position);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }


    private void removeMember(final int position) {
        showProgressDialog("移除成员中...");
        // The account id is read at the tapped index before the async call, and the same index is
        // removed on success.
        String accountId = ChatUtils.addTenantPrefix(members.get(position).getAccountId());
        JMessageHelper.getInstance().removeGroupMembers(groupId, Arrays.asList(accountId), new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                    // For example, [A, B, C, null] with index 1 becomes [A, C, null]: size 3, with
                    // a posted and shown count of 2.
                    members.remove(position);
                    // the list still holds the placeholder cell
                    EventBus.getDefault().post(new NumberEvent(members.size() - 1));
                    tvMemberCount.setText(formatMemberCount(members.size() - 1));
                    adapter.notifyDataSetChanged();
                } else {
                    showToast("移除成员失败," + responseMessage);
                }
                // The progress dialog closes after either branch has run.
                dismissProgressDialog();
            }
        });

    }


    /**
     * The local conversation is deleted at once, before the server answers and whatever the exit
     * result. On success IndexEvent(0) and IdEvent(groupId) are posted before the screen closes.
     */
    private void exitGroup() {
        showProgressDialog("退出多人聊天中...");
        JMessageHelper.getInstance().deleteGroupConversation(groupId);
        JMessageHelper.getInstance().exitGroup(groupId, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                    EventBus.getDefault().post(new IndexEvent(0));
                    EventBus.getDefault().post(new IdEvent(groupId));
                    finish();
                } else {
                    showToast("退出多人聊天失败," + responseMessage);
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * For example, 3 becomes "(3人)".
     */
    private String formatMemberCount(int count) {
        return "(" + count + "人)";
    }


    private void showToast(String message) {
        ToastUtils.showSimpleToast(this, message);
    }
}
