/*
 * A multi-select member picker over the same grouped contact data held by MainActivity's shared
 * instance. In the default mode, checked employees are first posted to the project or task member
 * endpoint when an id is present. They are then either broadcast on EventBus (for the group-chat
 * title) or returned with result code 1 under "objects". When right_text_visible is set, the
 * selection instead creates a chat group through createGroup, then addMembersToGroup, then
 * createGroupAvatar. The permission-granted handler then saves the avatar and opens
 * GroupChatActivity. The groupId, groupName, avatarBitmap and avatarPath fields carry state
 * between these asynchronous steps.
 */
package com.bramebex.gridsplus.activity.apply;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import rx.functions.Func1;
import rx.Observer;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.adapter.CheckableMemberAdapter;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.chat.GroupChatActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.Task;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.FlagEvent;
import com.bramebex.gridsplus.utils.BitmapUtils;
import com.bramebex.gridsplus.utils.DensityUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.chat.JMessageHelper;
import com.bramebex.gridsplus.utils.chat.ChatUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.view.BladeView;
import com.bramebex.gridsplus.view.PinnedHeaderListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMembersActivity extends BaseActivity implements View.OnClickListener {

    private PinnedHeaderListView listView;
    private BladeView indexBar;//右侧字调条
    private TextView rightText;

    /**
     * 数据源，员工信息
     */
    private List<Employee> employees;

    /**
     * 数据源，字母列表
     */
    private List<String> sectionTitles;

    /**
     * 数据源，分组的员工信息
     */
    private Map<String, List<Employee>> sectionEmployees;

    /**
     * 数据源，每个字母在列表中的第一个位置
     */
    private List<Integer> sectionPositions;

    /**
     * 每个字母在列表中第一次出现的位置
     */
    private Map<String, Integer> letterPositions;
    /**
     * 记录已经被选中的
     */
    private ArrayList<Employee> selectedEmployees;
    /**
     * Holds one flag per employee, indexed by the clicked list position. It is created all false
     * in initData and shared with the adapter; onClick reads it back through getCheckedStates.
     */
    private List<Boolean> checkedStates;
    private CheckableMemberAdapter adapter;
    private String projectId;
    private Task task;
    /**
     * avatarBitmap and avatarPath are both set in createGroupAvatar before the storage permission
     * is requested, and onStoragePermissionGranted reads them to write the file.
     */
    private Bitmap avatarBitmap;
    private String avatarPath;
    /**
     * groupName and groupId are stored by the createGroup callback and passed to GroupChatActivity
     * once the avatar step ends.
     */
    private String groupName;
    private long groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        initToolbar();
        rightText = (TextView) findViewById(R.id.toolbar_right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        toolbarLeftImage.setOnClickListener(this);
        toolbarLeftImage.setVisibility(View.VISIBLE);

        listView = (PinnedHeaderListView) findViewById(R.id.hlv_contacts);
        indexBar = (BladeView) findViewById(R.id.bv_contacts);
        indexBar.setOnItemClickListener(new BladeView.OnLetterSelectedListener() {

            @Override
            public void onItemClick(String letter) {
                if (letterPositions.get(letter) != null) {
                    listView.setSelection(letterPositions.get(letter));
                }
            }
        });
    }

    /**
     * These factories use the same keys the getters at the bottom read: "title", "projectId",
     * "task" and "selected_list". Passing a projectId or a task makes a confirmed selection also
     * post the chosen members to the server.
     */
    public static Intent createIntentWithProject(Context context, String title, String projectId, ArrayList<Employee> selectedList) {
        Intent intent = createIntent(context, title);
        intent.putExtra("projectId", projectId);
        intent.putExtra("selected_list", selectedList);
        return intent;
    }

    public static Intent createIntentWithTask(Context context, String title, Task task, ArrayList<Employee> selectedList) {
        Intent intent = createIntent(context, title);
        intent.putExtra("task", task);
        intent.putExtra("selected_list", selectedList);
        return intent;
    }

    public static Intent createIntent(Context context, String title) {
        Intent intent = new Intent(context, AddMembersActivity.class);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Only this factory sets right_text_visible, which switches onClick to group creation. Its
     * selectedList is added to the new group alongside the newly checked members.
     */
    public static Intent createIntentWithRightText(Context context, String title, boolean isVisible, String rightText, ArrayList<Employee> selectedList) {
        Intent intent = new Intent(context, AddMembersActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("right_text", rightText);
        intent.putExtra("right_text_visible", isVisible);
        intent.putExtra("selected_list", selectedList);
        return intent;
    }

    public static Intent createIntentWithSelected(Context context, String title, ArrayList<Employee> selectedList) {
        Intent intent = createIntent(context, title);
        intent.putExtra("selected_list", selectedList);
        return intent;
    }

    @Override
    protected void initData() {
        toolbarTitle.setText(getTitleText());
        projectId = getProjectId();
        task = getTask();
        selectedEmployees = getSelectedList();
        employees = MainActivity.instance.getEmployees();
        sectionTitles = MainActivity.instance.getIndexKeys();
        sectionEmployees = MainActivity.instance.getGroupedEmployees();
        sectionPositions = MainActivity.instance.getIndexOffsets();
        letterPositions = MainActivity.instance.getIndexPositions();

        checkedStates = new ArrayList<>();
        // Fills one unchecked slot per employee, so each position the list reports has a flag.
        for (int i = 0; i < employees.size(); i++) {
            checkedStates.add(false);
        }

        adapter = new CheckableMemberAdapter(this, employees, sectionEmployees, sectionTitles, sectionPositions,
                checkedStates, selectedEmployees);
        listView.setOnScrollListener(adapter);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // The tapped row's check box is flipped directly and its flag is stored,
                    // because onClick reads only the flags. A checked box can always be cleared,
                    // but an unchecked one is only checked while it is enabled.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.chb_member);
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        adapter.getCheckedStates().set(position, false);
                    } else if (!checkBox.isChecked() && checkBox.isEnabled()) {
                        checkBox.setChecked(true);
                        adapter.getCheckedStates().set(position, true);
                    }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_left_image) {
            onBackPressed();
        }
        if (v.getId() == R.id.toolbar_right_text) {
            int section;
            int position;
            final ArrayList<Employee> selected = new ArrayList<>();
            // Collects every checked position and turns each one into a section plus an offset
            // from that section's start. If section B starts at 3, position 4 gives section B,
            // offset 1, which is the second employee in B's group.
            for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
                if (adapter.getCheckedStates().get(i)) {
                    section = adapter.getSectionForPosition(i);
                    position = i - adapter.getPositionForSection(section);
                    selected.add(sectionEmployees.get(sectionTitles.get(section)).get(position));
                }
            }
            if (selected.size() == 0) {
                Toast.makeText(this, "你还没选择任何成员", Toast.LENGTH_SHORT).show();
            } else {
                if (!isRightTextVisible()) {
                    // The project and task uploads are not awaited: the screen finishes right
                    // after them, and their replies are only logged.
                    if (projectId != null) {
                        addProjectMembers(selected);
                    }
                    if (task != null) {
                        addTaskMembers(selected);
                    }
                    // The group-chat picker is recognised by its title text. Its selection goes
                    // out as an EventBus post of the list rather than as an activity result.
                    if (isGroupChatMode()) {
                        Log.v("atfriends","arfriends");
                        EventBus.getDefault().post(selected);
                        finish();
                    } else {
                        LogUtils.logError("size:" + selected.size());
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("objects", selected);
                        setResult(1, intent);
                        finish();
                    }
                } else {
                    // Group creation needs a chat login name on MainActivity; without one, a toast
                    // explains and nothing is created.
                    if (TextUtils.isEmpty(MainActivity.instance.getMyUserName())) {
                        ToastUtils.showSimpleToast(this, "不能创建群聊，登录服务器失败");
                        return;
                    }
                    // List.contains compares with Employee.equals, so a selection that includes
                    // the current employee is refused before anything is created.
                    if (selected.contains(MainActivity.instance.getCurrentEmployee())) {
                        ToastUtils.showSimpleToast(this, "成员中不能添加自己");
                        return;
                    }
                    showProgressDialog("正在创建群聊...");
                    List<Employee> list = new ArrayList<>();
                    list.addAll(selectedEmployees);
                    list.addAll(selected);
                    final String name = buildGroupName(list);
                    LogUtils.logError("groupName:" + name);
                    //创建对话
                    JMessageHelper.getInstance().createGroup(name, "", new CreateGroupCallback() {
                        @Override
                        public void gotResult(final int responseCode, final String responseMsg, long groupId) {
                            LogUtils.logError("responseCode:" + responseCode + ",responseMsg:" + responseMsg);
                            if (responseCode == 0) {
                                AddMembersActivity.this.groupId = groupId;
                                AddMembersActivity.this.groupName = name;
                                addMembersToGroup(selected);
                            } else {
                                showCreateGroupError(responseMsg);
                                dismissProgressDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * This is the shared failure path for creating the group and for adding members: it shows a
     * toast with the server message and closes the dialog.
     */
    private void showCreateGroupError(String responseMsg) {
        ToastUtils.showSimpleToast(this, "创建群聊失败，" + responseMsg);
        dismissProgressDialog();
    }

    /**
     * Builds the member ids and avatar URLs for the new group. Every existing member's avatar is
     * kept, but the user's own account is left out of the ids. Each newly checked member goes into
     * both lists, and every id goes through ChatUtils.addTenantPrefix. A FlagEvent carrying the
     * success flag is posted either way.
     */
    private void addMembersToGroup(final ArrayList<Employee> selected) {
        List<String> ids = new ArrayList<>();
        final List<String> avatars = new ArrayList<>();
        if (selectedEmployees.size() > 0) {
            for (int i = 0; i < selectedEmployees.size(); i++) {
                if (!selectedEmployees.get(i).getAccountId().equals(MainActivity.instance.getMyAccountId())) {
                    ids.add(ChatUtils.addTenantPrefix(selectedEmployees.get(i).getAccountId()));
                }
                avatars.add(selectedEmployees.get(i).getHeadImgUrl());
            }
        }

        for (int i = 0; i < selected.size(); i++) {
            ids.add(ChatUtils.addTenantPrefix(selected.get(i).getAccountId()));
            avatars.add(selected.get(i).getHeadImgUrl());
        }

        JMessageHelper.getInstance().addGroupMembers(groupId, ids, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                EventBus.getDefault().post(new FlagEvent(status == 0));
                if (status == 0) {
                    createGroupAvatar(avatars);
                } else {
                    showCreateGroupError(desc);
                }
            }
        });
    }

    private void createGroupAvatar(List<String> avatars) {
        // Caps the tiles at five. With 2 avatars, count is 3 and both are taken; with 4, count is
        // 5 and all four are taken; with 7, count is 5 and only the first five load.
        final int count = avatars.size() >= 4 ? 5 : avatars.size() + 1;
        // Downloads run on the io scheduler. Each Glide request blocks in get(), and a failed load
        // puts null in the list instead of stopping the chain.
        rx.Observable.from(avatars).take(count).subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String headImgUrl) {
                Bitmap bitmap = null;
                try {
                    bitmap = Glide.with(AddMembersActivity.this).load(ApiUrl.PORTAL_URL + headImgUrl)
                            .asBitmap().into(-1, -1).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }).toList().map(new Func1<List<Bitmap>, String>() {
            @Override
            public String call(List<Bitmap> bitmapList) {
                // The avatar is 50dp square, converted to pixels, and the file name is the image
                // directory plus the current time in milliseconds. The file is written only in the
                // code-100 granted handler.
                int size = DensityUtils.dpToPx(AddMembersActivity.this, 50);
                avatarBitmap = cn.kongnannan.circularavatar.JoinBitmaps.createBitmap(size, size, bitmapList);
                avatarPath = StringUtils.getImageDir() + System.currentTimeMillis();
                MPermissions.requestPermissions(AddMembersActivity.this, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return avatarPath;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String s) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the result to the @PermissionGrant or @PermissionDenied method
        // for the request code, through AddMembersActivity$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(100)
    public void onStoragePermissionGranted() {
        // The save runs in doOnNext on the calling thread. If it throws, onError still opens the
        // chat, but with an empty avatar path; otherwise onNext passes the saved path. In both
        // cases the dialog closes and this screen finishes.
        rx.Observable.just("").doOnNext(new rx.functions.Action1<String>() {
            @Override
            public void call(String s) {
                BitmapUtils.saveBitmap(avatarPath, avatarBitmap, Bitmap.CompressFormat.PNG);
            }
        }).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                GroupChatActivity.start(AddMembersActivity.this, groupId, groupName, "");
                finish();
            }

            @Override
            public void onNext(String s) {
                dismissProgressDialog();
                GroupChatActivity.start(AddMembersActivity.this, groupId, groupName, avatarPath);
                finish();
            }
        });
    }

    @PermissionDenied(100)
    public void onStoragePermissionDenied() {
        // At this point the group already exists with its members. Denial only shows a toast and
        // closes the dialog, so the screen stays open and no chat is opened.
        ToastUtils.showSimpleToast(this, "文件写入SDCard失败，请在应用设置开启权限");
        dismissProgressDialog();
    }

    private String buildGroupName(List<Employee> list) {
        StringBuilder builder = new StringBuilder();
        // Joins names with 、 until the text reaches 48 bytes in the default charset (UTF-8 on
        // Android). The check runs before each append, so the result can pass 48. With
        // two-character names, each name plus separator is 9 bytes: five names give 45, so a sixth
        // is added for 54, and dropping the final separator leaves 51.
        for (int i = 0; i < list.size() && builder.toString().getBytes().length < 48; i++) {
            builder.append(list.get(i).getUserName());
            builder.append("、");
        }
        // Drops the trailing separator; this is skipped for an empty list, where there is none.
        if (list.size() != 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private void addTaskMembers(ArrayList<Employee> selected) {
        // Builds one object per checked employee, holding the task id, the employee's account id
        // and the task's vtorKey, and sends them all as one JSON array body.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < selected.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("taskId", task.getId());
                object.put("userId", selected.get(i).getAccountId());
                object.put("vtorKey", task.getVtorKey());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logError(jsonArray.toString());

        String url = ApiUrl.buildUrl("project/task/addMember");
        OkHttpUtils.postString().url(url).content(jsonArray.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                logResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            public void logResponse(String response) {
                LogUtils.logError("response:" + response);
            }
        });
    }

    private void addProjectMembers(ArrayList<Employee> selected) {
        // Uses the same request shape as addTaskMembers, but each object carries projectId and the
        // account id; the reply is only logged.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < selected.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("projectId", projectId);
                object.put("userId", selected.get(i).getAccountId());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logError(jsonArray.toString());

        String url = ApiUrl.buildUrl("project/project/addMembers");
        OkHttpUtils.postString().url(url).content(jsonArray.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                logResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            public void logResponse(String response) {
                LogUtils.logError("response:" + response);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(-1, intent);
        finish();
    }

    public String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    public Task getTask() {
        return getIntent().getParcelableExtra("task");
    }

    public String getProjectId() {
        return getIntent().getStringExtra("projectId");
    }

    public boolean isRightTextVisible() {
        return getIntent().getBooleanExtra("right_text_visible", false);
    }

    public boolean isGroupChatMode() {
        // The mode comes from an exact match on the intent's title, so callers must pass this text
        // unchanged.
        return getTitleText().equals("选择多人聊天成员");
    }

    public ArrayList<Employee> getSelectedList() {
        // Returns null when the intent has no "selected_list", as with createIntent alone. Group
        // creation reads this list, so that path needs an intent that sets it.
        return getIntent().getParcelableArrayListExtra("selected_list");
    }
}
