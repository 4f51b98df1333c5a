/*
 * Shows and sends messages for one group chat. initData reads the group id, name and unread count
 * from the launching intent, enters the group conversation, loads its stored messages into a
 * ChatMessageAdapter and fetches the members for the title. Outgoing text, images from the gallery
 * or camera, and picked task, project or approval items all pass through sendMessage. sendMessage
 * appends the message to the list and posts a MessageReceivedEvent both at send time and when
 * sending completes. EventBus subscribers, registered in initData and unregistered in onDestroy,
 * append incoming messages for this group, insert @mentions, update the title, clear the list or
 * close the screen. Image and camera actions first go through permission request codes 100 to 102;
 * their results come back to onActivityResult as activity request codes 1 to 5.
 */
package com.bramebex.gridsplus.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.ContactsDetailActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.apply.SelectApprovalActivity;
import com.bramebex.gridsplus.activity.apply.SelectDataActivity;
import com.bramebex.gridsplus.activity.apply.approval.ApprovalDetailActivity;
import com.bramebex.gridsplus.activity.apply.project.ProjectDetailActivity;
import com.bramebex.gridsplus.activity.apply.task.TaskActivity;
import com.bramebex.gridsplus.activity.chat.adapter.ChatMessageAdapter;
import com.bramebex.gridsplus.activity.chat.function.ChatFuncFragment;
import com.bramebex.gridsplus.activity.chat.view.ChatKeyboard;
import com.bramebex.gridsplus.activity.my.PhotoViewActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.SelectData;
import com.bramebex.gridsplus.receiver.IdEvent;
import com.bramebex.gridsplus.receiver.IdTextEvent;
import com.bramebex.gridsplus.receiver.IndexEvent;
import com.bramebex.gridsplus.receiver.MessageEvent2;
import com.bramebex.gridsplus.receiver.MessageReceivedEvent;
import com.bramebex.gridsplus.receiver.NumberEvent;
import com.bramebex.gridsplus.receiver.StatusTextEvent;
import com.bramebex.gridsplus.receiver.TitleEvent;
import com.bramebex.gridsplus.utils.FileSizeUtils2;
import com.bramebex.gridsplus.utils.IntentUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.utils.chat.ChatUtils;
import com.bramebex.gridsplus.utils.chat.JMessageHelper;
import com.bramebex.gridsplus.view.CustomLinearLayoutManager;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on the toolbar buttons and the mention hint. It also receives function-panel
 * choices, keyboard send and panel callbacks, and emoji clicks and backspace from the keyboard's
 * fragments.
 */
public class GroupChatActivity extends BaseActivity implements View.OnClickListener,
        ChatFuncFragment.OnFunctionSelectedListener,
        ChatKeyboard.ChatKeyboardListener, io.github.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener,
        io.github.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private RecyclerView recyclerView;
    private ChatKeyboard chatKeyboard;
    private TextView atUserView;

    private long groupId;
    private String groupName;
    /**
     * Number of newest messages scanned for a mention of the current user; it is 0 when the intent
     * carries no group_count.
     */
    private int unreadCount;
    /**
     * Shown in the title through getMemberCountText. It stays 0 until getGroupMembers succeeds or
     * a NumberEvent arrives.
     */
    private int memberCount;
    private ChatMessageAdapter chatAdapter;
    private JMessageHelper chatManager;
    private List<Message> messages;
    private Conversation conversation;
    /**
     * Created while the activity is constructed, so it posts to the main thread. It defers the
     * first scroll and hides the mention hint after 8 seconds.
     */
    private Handler handler = new Handler();
    private int pendingCount = 0;

    /**
     * Stores unreadCount under the key group_count, which initData reads back; a nonzero value
     * makes initData run showMentionHint.
     */
    public static void start(Context context, long groupId, String groupName, int unreadCount) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_count", unreadCount);
        context.startActivity(intent);
    }

    /**
     * Sets no group_count, so unreadCount reads 0 and no mention scan runs. picPath is only used
     * when no local conversation exists.
     */
    public static void start(Context context, long groupId, String groupName, String picPath) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_pic_path", picPath);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarRightImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);
        toolbarRightImage.setOnClickListener(this);
        atUserView = (TextView) findViewById(R.id.at_user);
        atUserView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(createTouchListener());
        chatKeyboard = (ChatKeyboard) findViewById(R.id.chat_keyboard);
        chatKeyboard.setOnOperationListener(this);
        // One listener on the RecyclerView handles all child clicks: the avatar opens contact
        // details, an image opens its thumbnail, and a message body opens a task, project or
        // approval screen.
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void SimpleOnItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                Message message = chatAdapter.getData().get(position);
                if (view.getId() == R.id.civ_image) {
                    // For a received message, the sender is found by stripping the tenant prefix
                    // from the user name and looking up the account in MainActivity; for the
                    // user's own messages, the current employee is shown.
                    if(message.getDirect() == MessageDirect.receive){
                        Intent intent = new Intent(GroupChatActivity.this, ContactsDetailActivity.class);
                        intent.putExtra("noBottomBar", true);
                        String accountId = ChatUtils.stripTenantPrefix(message.getFromUser().getUserName());
                        intent.putExtra("employee", MainActivity.instance.getEmployeeByAccountId(accountId));
                        GroupChatActivity.this.startActivity(intent);
                    }else{
                        Intent intent = new Intent(GroupChatActivity.this, ContactsDetailActivity.class);
                        intent.putExtra("noBottomBar", true);
                        intent.putExtra("employee", MainActivity.instance.getCurrentEmployee());
                        GroupChatActivity.this.startActivity(intent);
                    }
                } else if (view.getId() == R.id.iv_image) { // 查看本地缩略图
                    // The cast requires that iv_image only appears on image messages. The local
                    // thumbnail path is what gets opened, not a full-size image.
                    ImageContent imageContent = (ImageContent) message.getContent();
                    String path = imageContent.getLocalThumbnailPath();
                    PhotoViewActivity.startWithTransition(GroupChatActivity.this, "", path, view);
                } else if (view.getId() == R.id.chat_item_fail) {
                    // 点击发送失败标记时不处理
                } else if (view.getId() == R.id.ll_msg_layout) {
                    // The body's custom content carries id and type strings. A missing or empty
                    // type leaves type at 0, which opens nothing. Type 1 opens the task list
                    // without using the id; 2 opens the project and 3 the approval, both by id.
                    CustomContent customContent = (CustomContent) message.getContent();
                    String id = customContent.getStringValue("id");
                    String typeString = customContent.getStringValue("type");
                    int type = 0;
                    if (!StringUtils.isEmpty(typeString)) {
                        type = Integer.valueOf(typeString);
                    }
                    if (type == 1) { // 任务
                        TaskActivity.start(GroupChatActivity.this);
                    } else if (type == 2) { // 项目
                        ProjectDetailActivity.start(GroupChatActivity.this, id);
                    } else if (type == 3) { // 审批
                        Intent intent = new Intent(GroupChatActivity.this, ApprovalDetailActivity.class);
                        intent.putExtra("id", id);
                        GroupChatActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with enterGroupConversation in initData, just as the unregister below pairs with
        // the register there.
        chatManager.exitConversation();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // Registering first means the subscriber methods below receive events for the whole life
        // of the screen.
        EventBus.getDefault().register(this);
        chatManager = JMessageHelper.getInstance();
        // A missing group_id yields 0, and a missing group_count gives an unreadCount of 0.
        groupId = getIntent().getLongExtra("group_id", 0);
        groupName = IntentUtils.getStringExtraOrNull(getIntent(), "group_name");
        unreadCount = getIntent().getIntExtra("group_count", 0);
        chatManager.enterGroupConversation(groupId);
        conversation = JMessageHelper.getInstance().getGroupConversation(groupId);
        LogUtils.logError("conversation:"+conversation);
        // No local conversation exists, so one is created and an IdTextEvent carries the group id
        // and picture path. The path is null when the screen was opened with the unreadCount
        // overload.
        if (conversation == null) {
            conversation = Conversation.createGroupConversation(groupId);
            String picPath = getIntent().getStringExtra("group_pic_path");
            EventBus.getDefault().post(new IdTextEvent(groupId, picPath));
        }
        if (conversation != null) {
            messages = conversation.getAllMessage();
        } else {
            messages = new ArrayList<>();
        }

        chatAdapter = new ChatMessageAdapter(this, MainActivity.instance.getMyAccountId(), messages);
        recyclerView.setAdapter(chatAdapter);
        if(unreadCount != 0){ // 展示@提醒
            showMentionHint();
        }
        // Posting runs this after the current work on the main thread instead of at once.
        // scrollToBottom(false) jumps to the last message without animation, and the keyboard's
        // bottom bar is hidden at the same time.
        handler.post(new Runnable() { // 初始定位到底部
            @Override
            public void run() {
                scrollToBottom(false);
                chatKeyboard.setBottomBarVisibility(View.GONE);
            }
        });
        // The title becomes group name plus member count, e.g. "Team" with 5 members gives
        // "Team(5人)". A failed request leaves the title as it is.
        chatManager.getGroupMembers(groupId, new GetGroupMembersCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList) {
                // Only response code 0 counts as success; only then is the member count taken from
                // the size of the returned list.
                if (responseCode == 0) {
                    memberCount = userInfoList.size();
                    toolbarTitle.setText(GroupChatActivity.this.groupName+getMemberCountText());
                }
            }
        });
    }

    // 在最新的unreadCount条消息中查找@我的消息，显示提示并定时隐藏
    public void showMentionHint(){
        int count = messages.size();
        // With 20 messages and unreadCount 5, the loop checks indexes 15 to 19. If unreadCount is
        // larger than the list, Math.max clamps the start to 0, so every message is checked.
        for(int i=Math.max(0,count-unreadCount);i<count;i++){
            Message message = messages.get(i);
            // Only text messages are checked, using a plain substring test for "@" followed by the
            // current employee's user name.
            if(message.getContentType() == ContentType.text){
                String text = ((TextContent)message.getContent()).getText();
                if(text.contains("@"+MainActivity.instance.getCurrentEmployee().getUserName())){
                    atUserView.setVisibility(View.VISIBLE);
                    // Each matching message posts its own hide, so several mentions schedule
                    // several runnables, each about 8000 ms after the scan. INVISIBLE keeps the
                    // view's space in the layout.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            atUserView.setVisibility(View.INVISIBLE);
                        }
                    },8000);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMsgEvent(MessageEvent2 event) {
        // A message is appended at the end only when its target id equals this conversation's; the
        // list then scrolls smoothly to it.
        if(event.getMessage().getTargetID().equals(conversation.getTargetId())) {
            chatAdapter.addData(chatAdapter.getData().size(), event.getMessage());
            scrollToBottom(true);
        }
    }

    /**
     * 将选中成员以@用户名的形式追加到输入框
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveString(List<Employee> event) {
        String str = chatKeyboard.getEditText().getText().toString().replaceFirst("@$", ""); // the "@" that opened the picker
        // Names are appended with no separator, and setText replaces the whole field. For example,
        // "hi @" plus employees Ann and Bo becomes "hi @Ann@Bo", because the regex removes only a
        // trailing "@".
        for(Employee employee : event){
            str += "@"+employee.getUserName();
        }
        chatKeyboard.getEditText().setText(str);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitChatEvent(IdEvent event) {
        // Any IdEvent closes this screen; the id inside it is not checked.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGroupNameEvent(TitleEvent event) {
        // Each title update rebuilds the name plus the count, so the name or the member count can
        // change on its own.
        groupName = event.getTitle();
        toolbarTitle.setText(groupName+getMemberCountText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateGroupCountEvent(NumberEvent event) {
        // The number from the event replaces the count fetched in initData.
        memberCount = event.getNumber();
        toolbarTitle.setText(groupName + getMemberCountText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteChatEvent(StatusTextEvent event) {
        // Only a true status clears the list, by giving the adapter a new empty list; the messages
        // stored in the conversation are not touched here.
        if (event.getStatus()) {
            chatAdapter.setNewData(new ArrayList<Message>());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image: // 点击返回左上角返回图标
                onBackPressed();
                break;
            case R.id.toolbar_right_image: // 进入聊天设置
                // Opens the group settings with the current name and id; changes come back as the
                // TitleEvent, NumberEvent, StatusTextEvent or IdEvent handled above.
                GroupChatSetActivity.start(GroupChatActivity.this, groupName, groupId);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the normal back handling, posting an IndexEvent with 0 for other subscribers.
        EventBus.getDefault().post(new IndexEvent(0));
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks edit the keyboard's text field through the emoji library's static
        // helpers.
        io.github.rockerhieu.emojicon.EmojiconsFragment.backspace(chatKeyboard.getEditText());
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        io.github.rockerhieu.emojicon.EmojiconsFragment.input(chatKeyboard.getEditText(), emojicon);
    }

    // 构造消息内容完成发送
    @Override
    public void onFunctionSelected(ChatShareType type) {
        switch (type) {
            case IMAGE: // 选择图片
                // Below API 19, code 100 asks for READ_EXTERNAL_STORAGE and leads to
                // openImageChooser (ACTION_GET_CONTENT). From API 19 up, code 101 asks for
                // READ_EXTERNAL_STORAGE too and leads to openGallery (ACTION_PICK). Both return with
                // request code 1.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    MPermissions.requestPermissions(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    MPermissions.requestPermissions(this, 101, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            case CAMERA: // 拍照
                MPermissions.requestPermissions(this, 102, Manifest.permission.CAMERA);
                break;
            // The task, project and approval pickers return with request codes 3, 4 and 5.
            // onActivityResult maps these back to custom item types 1, 2 and 3.
            case TASK:
                startActivityForResult(SelectDataActivity.createIntent(this, "任务", 1), 3);
                break;
            case PROJECT:
                startActivityForResult(SelectDataActivity.createIntent(this, "项目", 2), 4);
                break;
            case APPROVAL:
                startActivityForResult(SelectApprovalActivity.createIntent(this, "审批"), 5);
                break;
        }
    }

    public void sendMessage(ContentType type, Map<String, String> customMap, String... args) {
        Message message = null;
        try {
            // Any exception thrown while the message is built is printed and treated like a null
            // result, which shows a toast and sends nothing.
            message = ChatUtils.createGroupMessage(groupId, type, customMap, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message == null) {
            ToastUtils.showSimpleToast(this, "创建消息失败，与消息服务器连接断开");
        } else {
            final Message sentMessage = message;
            // The callback is attached before chatManager.sendMessage. On completion it posts the
            // same message again and refreshes the whole list so the item's status view updates.
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String errorMessage) {
                    LogUtils.logError((sentMessage.getStatus() == MessageStatus.send_success) + ":status");
                    LogUtils.logError(sentMessage.getStatus().ordinal() + ":gotResult");
                    postMessageEvent(sentMessage);
                    chatAdapter.notifyDataSetChanged();
                }
            });
            chatManager.sendMessage(message);
            LogUtils.logError((message.getStatus() == MessageStatus.send_going) + ":status");
            LogUtils.logError(message.getStatus().ordinal() + ":sendMessage");
            // The message is shown and announced right away, before the server answers. This makes
            // two MessageReceivedEvents for each sent message: one here and one in the completion
            // callback.
            chatAdapter.addData(chatAdapter.getData().size(), message);
            scrollToBottom(true);
            postMessageEvent(message);
        }
    }

    /**
     * 发布消息事件
     */
    private void postMessageEvent(Message message) {
        MessageReceivedEvent event = new MessageReceivedEvent(message);
        EventBus.getDefault().post(event);
    }

    private String getMemberCountText() {
        return "(" + memberCount + "人)";
    }

    /**
     * Reached through the permission proxy when code 100 is granted; the chooser's pick arrives in
     * onActivityResult as request code 1.
     */
    @PermissionGrant(100)
    public void openImageChooser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
    }

    @PermissionDenied(100)
    public void onStorageDenied() {
        ToastUtils.showSimpleToast(this, "读取SDCard失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    /**
     * File URI the camera is told to write to. Set by openCamera and read for request code 2,
     * because onActivityResult uses this URI, not the returned intent, to find the photo.
     */
    Uri photoUri;

    @PermissionGrant(102)
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is "Send_" followed by the current time in milliseconds, with no
        // extension, inside the directory from StringUtils.getSaveDir.
        File file = new File(StringUtils.getSaveDir(), "Send_" + String.valueOf(System.currentTimeMillis()));
        photoUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 2);
    }

    @PermissionDenied(102)
    public void onCameraDenied() {
        ToastUtils.showSimpleToast(this, "调用相机失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    @PermissionDenied(101)
    public void onImageDenied() {
        ToastUtils.showSimpleToast(this, "读取图片文件失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    @PermissionGrant(101)
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions calls, through the proxy, the method annotated with @PermissionGrant or
        // @PermissionDenied for this request code; the call to super follows.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored for every
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // For a gallery or chooser result, the content URI is turned into a file path
                // before sending as an image; a null URI sends nothing.
                Uri uri = intent.getData();
                if (null != uri) {
                    String path = FileSizeUtils2.getPath(this, uri);
                    sendMessage(ContentType.image, null, path);
                }
            } else if (requestCode == 2) {
                if (photoUri != null) {
                    String path = FileSizeUtils2.getPath(this, photoUri);
                    sendMessage(ContentType.image, null, path);
                }
            } else if (requestCode == 3) { // 任务
                sendSelectedData(intent, 1);
            } else if (requestCode == 4) { // 项目
                sendSelectedData(intent, 2);
            } else if (requestCode == 5) { // 审批
                sendSelectedData(intent, 3);
            }
        }
    }

    private void sendSelectedData(Intent intent, int type) {
        // Each picked item becomes a separate custom message, so picking three items sends three
        // messages; an empty list sends none.
        ArrayList<SelectData> selectDatas = intent.getParcelableArrayListExtra("data");
        for (SelectData selectData : selectDatas) {
            Map<String, String> customMap = ChatUtils.buildTypedItemMap(type, selectData.getTitle(), selectData.getId());
            sendMessage(ContentType.custom, customMap);
        }
    }

    @Override
    public void onPanelOpened() {
        // Opening the input panel shrinks the visible area, so the list scrolls smoothly to keep
        // the newest message in view.
        scrollToBottom(true);
    }

    @Override
    public void onPanelClosed() {

    }

    @Override
    public void onSendText(String text) {
        sendMessage(ContentType.text, null, text);
    }

    private void scrollToBottom(boolean animate) {
        // An empty list returns early, since the last index, size minus 1, would be -1.
        if (chatAdapter.getData().size() == 0) {
            return;
        }
        if (animate) {
            recyclerView.smoothScrollToPosition(chatAdapter.getData().size() - 1);
        } else {
            recyclerView.scrollToPosition(chatAdapter.getData().size() - 1);
        }
    }

    /**
     * Touching the list closes the function panel and the soft keyboard. Returning false leaves
     * the touch unconsumed, so the RecyclerView still scrolls and handles item clicks.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 底部栏消失
                chatKeyboard.hidePanel();
                // 收起软键盘
                chatKeyboard.hideKeyboard(GroupChatActivity.this);
                return false;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open panel and consumes the key. Only when the panel is closed does
        // the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && chatKeyboard.isPanelShowing()) {
            chatKeyboard.hidePanel();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
