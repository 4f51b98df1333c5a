/*
 * Runs a one-to-one chat screen with one employee. initData enters the IM conversation for the
 * tenant-prefixed account id, loads its stored messages into the list adapter and registers for
 * EventBus events; onDestroy leaves the conversation and unregisters. Typed text, picked or
 * captured images and selected task, project or approval records all end in sendMessage, which
 * appends the new message to the list and posts it in a MessageReceivedEvent. Image sources first
 * request a permission whose code is routed back to a picker or camera method, and their results
 * return through onActivityResult with code 1 or 2; record selections return with codes 3 to 5.
 * Incoming chat messages, a clear-history event and a close flag arrive through EventBus on the
 * main thread.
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

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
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
import com.bramebex.gridsplus.receiver.FlagEvent;
import com.bramebex.gridsplus.receiver.IndexEvent;
import com.bramebex.gridsplus.receiver.MessageEvent2;
import com.bramebex.gridsplus.receiver.MessageReceivedEvent;
import com.bramebex.gridsplus.receiver.StatusTextEvent;
import com.bramebex.gridsplus.utils.FileSizeUtils2;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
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
 * 聊天activity
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
        ChatFuncFragment.OnFunctionSelectedListener,
        ChatKeyboard.ChatKeyboardListener,
        io.github.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener,
        io.github.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener {


    private RecyclerView recyclerView;
    private ChatKeyboard chatKeyboard;
    private String userName;
    private Employee targetEmployee;
    /**
     * Shared JMessageHelper instance assigned in initData; onDestroy uses it to leave the
     * conversation entered there.
     */
    private JMessageHelper imManager;
    private ChatMessageAdapter adapter;
    /**
     * Conversation keyed by the tenant-prefixed target id; incoming messages are matched against
     * its target id before being shown.
     */
    private Conversation conversation;
    /**
     * Created with the activity and used by initData to defer the first scroll until after the
     * current setup pass.
     */
    private Handler handler = new Handler();


    /**
     * The Employee travels under the extra key "toUser", which initData reads back; it must not be
     * null, because initData dereferences it at once.
     */
    public static void start(Context context, Employee targetEmployee) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("toUser", targetEmployee);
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Any touch on the list closes the emoji or function panel and the soft keyboard; see
        // createTouchListener.
        recyclerView.setOnTouchListener(createTouchListener());
        chatKeyboard = (ChatKeyboard) findViewById(R.id.chat_keyboard);
        chatKeyboard.setOnOperationListener(this);
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void SimpleOnItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // position indexes the adapter's own data list, the same list that sendMessage and
                // incoming events append to. The adapter is assigned in initData, not in this
                // method.
                Message message = adapter.getData().get(position);
                if (view.getId() == R.id.civ_image) {
                    // A received message's avatar belongs to the peer, so the peer's card opens;
                    // on a sent message the avatar is the current user's own.
                    if (message.getDirect() == MessageDirect.receive) {
                        Intent intent = new Intent(ChatActivity.this, ContactsDetailActivity.class);
                        intent.putExtra("noBottomBar", true);
                        intent.putExtra("employee", targetEmployee);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChatActivity.this, ContactsDetailActivity.class);
                        intent.putExtra("noBottomBar", true);
                        intent.putExtra("employee", MainActivity.instance.getCurrentEmployee());
                        startActivity(intent);
                    }
                } else if (view.getId() == R.id.iv_image) {
                    // The view treats any message that shows iv_image as ImageContent, and the
                    // viewer gets the local thumbnail path rather than a full image.
                    String localThumbnailPath = ((ImageContent) (message.getContent())).getLocalThumbnailPath();
                    PhotoViewActivity.startWithTransition(ChatActivity.this, "", localThumbnailPath, view);


                } else if (view.getId() == R.id.chat_item_fail) {
                    // 点击发送失败标记时不处理
                } else if (view.getId() == R.id.ll_msg_layout) {
                    // Custom messages hold only string values: "id" is a record id and "type" is a
                    // number stored as text. Here 1 means task, 2 project and 3 approval, the same
                    // numbers that handleSelectedData passes to ChatUtils.buildTypedItemMap. A
                    // task opens only the task screen, while the id goes to the project and
                    // approval screens.
                    CustomContent customContent = (CustomContent) (message.getContent());
                    String id = customContent.getStringValue("id");
                    int type = Integer.valueOf(customContent.getStringValue("type"));
                    if (type == 1) {
                        // 任务
                        TaskActivity.start(ChatActivity.this);
                    } else if (type == 2) {
                        // 项目
                        ProjectDetailActivity.start(ChatActivity.this, id);
                    } else if (type == 3) {
                        Intent intent = new Intent(ChatActivity.this, ApprovalDetailActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }


                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        imManager.exitConversation();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void initData() {
        EventBus.getDefault().register(this);

        imManager = JMessageHelper.getInstance();
        userName = (String) PrefsUtils.getValue(this, "userName", "");
        targetEmployee = this.getIntent().getParcelableExtra("toUser");
        // The conversation entered here and the one looked up below use the same tenant-prefixed
        // account id.
        imManager.enterSingleConversation(ChatUtils.addTenantPrefix(targetEmployee.getAccountId()));
        toolbarTitle.setText(targetEmployee.getUserName());

        String targetId = ChatUtils.addTenantPrefix(targetEmployee.getAccountId());
        conversation = JMessageHelper.getInstance().getSingleConversation(targetId);
        // No stored conversation with this peer exists yet, so one is created to supply
        // getTargetId for incoming-message matching and getAllMessage for history.
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(targetId);
        }
        LogUtils.log("conversation:" + conversation);
        List<Message> msgList = new ArrayList<>();
        if (conversation != null) {
            msgList = conversation.getAllMessage();
        }

        // The current user's account id is passed along with the history list; user names are
        // hidden in this one-to-one view.
        adapter = new ChatMessageAdapter(this, MainActivity.instance.getMyAccountId(), msgList);
        adapter.setHideUsername(true);
        recyclerView.setAdapter(adapter);
        // Posted to run after initData returns: it jumps without animation to the newest message
        // and hides the keyboard's bottom bar.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollToBottom(false);
                chatKeyboard.setBottomBarVisibility(View.GONE);
            }
        });
    }


    /**
     * A message is appended only when it is a single-chat message and its sender's user name equals
     * this conversation's target id. Others, the peer's group messages included, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMsgEvent(MessageEvent2 event) {
        if (event.getMessage().getTargetType() == ConversationType.single
                && event.getMessage().getFromUser().getUserName().equals(conversation.getTargetId())) {
            adapter.addData(adapter.getData().size(), event.getMessage());
            scrollToBottom(true);
        }
    }

    /**
     * A false flag is ignored. A true one finishes this chat, and ChatUserSetActivity finishes on
     * the same event, so both screens close together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateGroupEvent(FlagEvent event) {
        if (event.getFlag()) {
            this.finish();
        }
    }

    //清空记录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteChatEvent(StatusTextEvent event) {
        // Posted by ChatUserSetActivity after it deletes the conversation. Only the status is
        // checked, not the target id the event carries, and the list is replaced with an empty
        // one.
        if (event.getStatus()) {
            adapter.setNewData(new ArrayList());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                onBackPressed();
                break;
            case R.id.toolbar_right_image:
                // Opens the settings screen for this peer with a fixed title.
                ChatUserSetActivity.start(this, "聊天信息", targetEmployee);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes the screen, IndexEvent(0) is posted; the
        // toolbar's left image also routes here.
        super.onBackPressed();
        EventBus.getDefault().post(new IndexEvent(0));
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        io.github.rockerhieu.emojicon.EmojiconsFragment.backspace(chatKeyboard.getEditText());
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        io.github.rockerhieu.emojicon.EmojiconsFragment.input(chatKeyboard.getEditText(), emojicon);
    }


    @Override
    public void onFunctionSelected(ChatShareType type) {
        // Picking an image asks for storage read permission, with code 100 below KitKat, which
        // leads to pickImage (ACTION_GET_CONTENT), and code 101 from KitKat on, which leads to
        // pickFromGallery (ACTION_PICK). The camera uses code 102. Task, project and approval
        // picks open selection screens whose result codes 3, 4 and 5 are mapped back in
        // onActivityResult.
        switch (type) {
            case IMAGE: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    MPermissions.requestPermissions(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    MPermissions.requestPermissions(this, 101, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            }
            case CAMERA: {
                MPermissions.requestPermissions(this, 102, Manifest.permission.CAMERA);
                break;
            }
            case TASK: {
                startActivityForResult(SelectDataActivity.createIntent(this, "任务", 1), 3);
                break;
            }
            case PROJECT: {
                startActivityForResult(SelectDataActivity.createIntent(this, "项目", 2), 4);
                break;
            }
            case APPROVAL: {
                startActivityForResult(SelectApprovalActivity.createIntent(this, "审批"), 5);
                break;
            }

        }
    }


    /**
     * Builds a message for the target's account id, starts sending it and shows it at once, before
     * the send completes. For custom messages messageContent is empty and the data travels in
     * extrasType. Any exception from createMessage is treated like a null result: a toast is shown
     * and nothing is sent. The completion callback posts the message again and redraws the whole
     * list so its new status appears, so each sent message produces two MessageReceivedEvents.
     */
    public void sendMessage(ContentType messageType, Map<String, String> extrasType, String... messageContent) {


        Message message = null;
        try {
            message = ChatUtils.createMessage(targetEmployee.getAccountId(), messageType, extrasType, messageContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message == null) {
            ToastUtils.showSimpleToast(this, "创建消息失败，与消息服务器连接断开");
            return;
        }
        final Message finalMsg = message;
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                LogUtils.log(responseCode + "," + responseMessage);
                LogUtils.log((finalMsg.getStatus() == MessageStatus.send_success) + ":status");
                LogUtils.log(finalMsg.getStatus().ordinal() + ":gotResult");
                postSendEvent(finalMsg);
                adapter.notifyDataSetChanged();
            }
        });
        imManager.sendMessage(message);
        // Appended at index size, that is at the end, which the scroll below then brings into
        // view.
        adapter.addData(adapter.getData().size(), message);
        scrollToBottom(true);
        postSendEvent(message);
    }


    /**
     * Wraps the outgoing message in a MessageReceivedEvent; it is called once right after sending
     * and again from the completion callback.
     */
    private void postSendEvent(Message message) {
        EventBus.getDefault().post(new MessageReceivedEvent(message));
    }


    /**
     * Reached through the permission proxy for code 100, below KitKat; the chosen image returns to
     * onActivityResult with request code 1.
     */
    @PermissionGrant(100)
    public void pickImage() {
        //调用手机相册，选择图片
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");   //开启Pictures画面Type设定为image
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
    }

    @PermissionDenied(100)
    public void onStorageDenied() {
        ToastUtils.showSimpleToast(this, "读取SDCard失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    /**
     * Set by openCamera before the camera starts and read when request code 2 returns; the camera
     * is told to write its picture to this file.
     */
    Uri photoUri;

    @PermissionGrant(102)
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is "Send_" followed by System.currentTimeMillis(), with no extension, in
        // the directory from StringUtils.getImageDir.
        photoUri = Uri.fromFile(new File(StringUtils.getImageDir(), "Send_" + String.valueOf(System.currentTimeMillis())));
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

    /**
     * The code 101 path, used from KitKat on; it returns through the same request code 1 as
     * pickImage, so onActivityResult treats both alike.
     */
    @PermissionGrant(101)
    public void pickFromGallery() {
        //调用手机相册，选择图片
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //开启Pictures画面Type设定为image
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions gets the result first and calls the grant or denied method for the code
        // through ChatActivity$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored. Codes 1 and 2 turn a content or file URI into
        // a path with FileSizeUtils2.getPath and send it as an image. Codes 3, 4 and 5 send the
        // selected task, project or approval records as custom messages of type 1, 2 or 3.
        if (resultCode == Activity.RESULT_OK) {
            //获取图片路径
            if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {


                    String picPath = FileSizeUtils2.getPath(this, selectedImageUri);
                    sendMessage(ContentType.image, null, picPath);
                }
            } else if (requestCode == 2) {
                // The returned intent is not used for the camera; the picture is read from the
                // photoUri that openCamera passed as EXTRA_OUTPUT.
                if (photoUri != null) {
                    String picPath = FileSizeUtils2.getPath(this, photoUri);
                    sendMessage(ContentType.image, null, picPath);
                }

            } else if (requestCode == 3) {
                handleSelectedData(data, 1);
            } else if (requestCode == 4) {
                handleSelectedData(data, 2);
            } else if (requestCode == 5) {
                handleSelectedData(data, 3);
            }

        }
    }

    /**
     * Reads the "data" list returned by the selection screen and sends one custom message per
     * item, each built from the type, title and id. For example, two selected projects produce two
     * messages of type 2.
     */
    private void handleSelectedData(Intent data, int type) {
        ArrayList<SelectData> selectDataList = data.getParcelableArrayListExtra("data");
        for (SelectData selectData : selectDataList) {
            Map<String, String> extrasType = ChatUtils.buildTypedItemMap(type, selectData.getTitle(), selectData.getId());
            sendMessage(ContentType.custom, extrasType);
        }
    }

    @Override
    public void onPanelOpened() {
        scrollToBottom(true);
    }

    @Override
    public void onPanelClosed() {

    }

    @Override
    public void onSendText(String content) {
        // Text from the keyboard is sent as a text message with no extras.
        sendMessage(ContentType.text, null, content);
    }

    /**
     * Scrolls to the last index, size minus one; with five messages that is position 4. An empty
     * list returns early, because position -1 is not valid. New messages scroll smoothly, while
     * the first load jumps.
     */
    private void scrollToBottom(boolean allowSmooth) {
        if (adapter.getData().size() == 0) return;
        if (allowSmooth) {
            recyclerView.smoothScrollToPosition(adapter.getData().size() - 1);
        } else {
            recyclerView.scrollToPosition(adapter.getData().size() - 1);


        }
    }


    private View.OnTouchListener createTouchListener() {
        // Returning false leaves the touch unconsumed, so the list still scrolls while the panel
        // and keyboard close.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatKeyboard.hidePanel();
                chatKeyboard.hideKeyboard(ChatActivity.this);
                return false;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open panel and consumes the key; only when no panel is
                // showing does it fall through to the default back handling.
                if (chatKeyboard.isPanelShowing()) {
                    chatKeyboard.hidePanel();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
