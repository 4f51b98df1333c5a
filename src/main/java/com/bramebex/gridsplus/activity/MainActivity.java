/*
 * Runs the four-tab main screen and holds the contact data that the tab fragments read through its
 * getters. initView builds the tab bar and picks a tab through showTab, which hides every fragment
 * and then shows or adds the chosen one in one transaction. initData fills the contact lists from
 * the local database, may log in with the saved account, and waits until the main queue is idle to
 * start the network reload, the connectivity check and a 90 s heartbeat alarm. Each network reply
 * fills its own list or map and then stops or restarts the matching fragment's refresher. Once
 * loadMyInfo has parsed the user's profile, setPushAlias sets the push alias and logs into IM,
 * after which the news fragment loads its conversations; EventBus events drive the unread badge,
 * tab changes, connectivity and update notices.
 */
package com.bramebex.gridsplus.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.api.BasicCallback;

import com.jauker.widget.BadgeView;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.apply.AddMembersActivity;
import com.bramebex.gridsplus.biz.AuthClient;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.biz.ErrorCode;
import com.bramebex.gridsplus.biz.LoginCallback;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.bean.ConversationWrapper;
import com.bramebex.gridsplus.bean.Element;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.bean.EmployeeOrgan;
import com.bramebex.gridsplus.bean.Project;
import com.bramebex.gridsplus.lifecycle.Lifecycle;
import com.bramebex.gridsplus.dao.EmployeeDao;
import com.bramebex.gridsplus.fragment.ApplyFragment;
import com.bramebex.gridsplus.fragment.ContactsFragment;
import com.bramebex.gridsplus.fragment.MyFragment;
import com.bramebex.gridsplus.fragment.NewsFragment;
import com.bramebex.gridsplus.receiver.ConnectionEvent;
import com.bramebex.gridsplus.receiver.ConversationStateEvent;
import com.bramebex.gridsplus.receiver.ExtrasEvent;
import com.bramebex.gridsplus.receiver.IndexEvent;
import com.bramebex.gridsplus.receiver.TextEvent;
import com.bramebex.gridsplus.receiver.ToggleEvent;
import com.bramebex.gridsplus.utils.CryptoUtils;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.NetworkUtils;
import com.bramebex.gridsplus.utils.PermissionUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.UpdateChecker;
import com.bramebex.gridsplus.utils.chat.JMessageHelper;
import com.bramebex.gridsplus.view.ApplyMorePopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores currentIndex, so that initView can read
     * the tab back after the activity is recreated.
     */
    private static final String KEY_INDEX = "key_index";
    /**
     * Set in initData and cleared in onDestroy, so it is null before the first and after the
     * second. permissionCallback and onClick in this class reach the activity through it.
     */
    public static MainActivity instance;
    /**
     * 主线程handler
     */
    public static Handler handler = new Handler();
    /**
     * Toolbar spinner for the login and IM connection. setPushAlias shows it; markConnected,
     * onLoadFinishEvent and showTab hide it.
     */
    protected ProgressBar progressBar;
    /**
     * Tab fragments. Each is null until showTab first creates it, or until initView finds it by
     * tag after recreation. setFragmentLoading casts them to Lifecycle.
     */
    private Fragment newsFragment;
    private Fragment contactsFragment;
    private Fragment applyFragment;
    private Fragment mineFragment;

    private ImageView addImage;
    private View tabRlNews;
    private View tabRlContacts;
    private View tabRlApply;
    private View tabRlMy;
    private TextView tabTvNews;
    private TextView tabTvContacts;
    private TextView tabTvApply;
    private TextView tabTvMy;
    private ImageView tabIvNews;
    private ImageView tabIvContacts;
    private ImageView tabIvApply;
    private ImageView tabIvMy;

    /**
     * Tenants of the account. loadCompanies appends them, skipping any already present by equals,
     * and switchCompany does not clear this list.
     */
    private List<Company> companies;
    /**
     * Employees of the current tenant: first the rows cached in the database, then new ones from
     * parseEmployees. Fragments get this same list object through getEmployees.
     */
    private List<Employee> employees;
    /**
     * Organs in depth-first order: the root from loadOrgans, then each child followed by all of
     * its descendants.
     */
    private List<EmployeeOrgan> organs;
    private List<Element> topElements;
    private EmployeeDao employeeDao;
    /**
     * Section keys of the contact list. addToIndex appends them and sortIndex sorts them; each key
     * has its employee list in groupedEmployees.
     */
    private List<String> indexKeys;
    private Map<String, List<Employee>> groupedEmployees;
    /**
     * indexOffsets.get(i) is the position in the flattened contact list where the group of
     * indexKeys.get(i) starts. indexPositions maps the same start to the key itself. sortIndex
     * writes both.
     */
    private List<Integer> indexOffsets;
    private Map<String, Integer> indexPositions;
    /**
     * Signed-in user. It comes from the cached rows when offline at start, otherwise from
     * loadMyInfo. While it is null the getMy... getters return empty strings.
     */
    private Employee currentEmployee;
    /**
     * Maps from account id to head image url and to user name, read by getHeadImgByAccountId and
     * getUserNameByAccountId. Both cached and downloaded employees are added.
     */
    private Map<String, String> headImgMap;
    private Map<String, String> userNameMap;
    /**
     * Shared across the recursive calls of parseOrganTree. topCount turns 1 after the first branch
     * is seen, and childCount numbers every later node in parse order. loadOrganTree resets both
     * before each parse.
     */
    private int topCount;
    private int childCount;
    /**
     * Most recent branch and leaf built by parseOrganTree. The branch's id becomes the parent id
     * passed to its children.
     */
    private Element lastElement;
    private Element lastLeaf;
    /**
     * All organ-tree nodes in parse order, with the top branch included. topElements holds only
     * that first branch.
     */
    private List<Element> elements;

    /**
     * Unread counter drawn over newsBadgeView. addBadgeCount attaches it, and subtractBadgeCount
     * detaches it once the count reaches zero or less.
     */
    private BadgeView badgeView;
    private View newsBadgeView;

    /**
     * -1 means no tab chosen yet. It differs from every real index, so the first call to showTab()
     * always builds a fragment.
     */
    private int currentIndex = -1;
    private View contactsLayout;
    private View applyLayout;
    private View mineLayout;
    /**
     * Popup for the add button. showAddPopup creates it on first use, and onDestroy releases it.
     */
    private ApplyMorePopupWindow addPopup;
    /**
     * Anchor for the add popup. It starts as the content view, and showAddPopup replaces it with
     * the decor view's root view.
     */
    private View rootView;
    /**
     * True when the launching intent asked for an automatic login. initData overwrites this
     * initial value with the intent extra, which defaults to false. The callbacks of
     * loginWithSavedAccount act only while it is true, and a success sets it back to false.
     */
    private boolean notLogin = true;
    /**
     * onNetworkConnected retries the IM login only while this is false; loginIM sets it from the
     * result code.
     */
    private boolean imLoggedIn; //IM登录状态
    private AuthClient loginManager;

    /**
     * Version text from the last non-empty TextEvent, exposed through getAppVersion. It stays null
     * until such an event arrives.
     */
    private String appVersion;

    public BadgeView getBadgeView() {
        return badgeView;
    }

    /**
     * Binds the tab bar and the toolbar, routes every click to onClick, and shows the first tab or
     * the saved one.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        toolbarRightImage.setOnClickListener(this);
        rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        progressBar = findViewOf(R.id.toolbar_progress_bar);

        addImage = (ImageView) findViewById(R.id.iv_add);

        tabRlNews = findViewById(R.id.tab_rl_news);
        tabRlContacts = findViewById(R.id.tab_rl_contacts);
        tabRlApply = findViewById(R.id.tab_rl_apply);
        tabRlMy = findViewById(R.id.tab_rl_my);

        newsBadgeView = findViewById(R.id.iv_news_badge);
        contactsLayout = findViewById(R.id.fl_contacts_layout);
        applyLayout = findViewById(R.id.fl_apply_layout);
        mineLayout = findViewById(R.id.fl_my_layout);

        tabTvNews = (TextView) findViewById(R.id.tab_tv_news);
        tabTvContacts = (TextView) findViewById(R.id.tab_tv_contacts);
        tabTvApply = (TextView) findViewById(R.id.tab_tv_apply);
        tabTvMy = (TextView) findViewById(R.id.tab_tv_my);

        tabIvNews = (ImageView) findViewById(R.id.tab_iv_news);
        tabIvContacts = (ImageView) findViewById(R.id.tab_iv_contacts);
        tabIvApply = (ImageView) findViewById(R.id.tab_iv_apply);
        tabIvMy = (ImageView) findViewById(R.id.tab_iv_my);

        tabRlNews.setOnClickListener(this);
        tabRlContacts.setOnClickListener(this);
        tabRlApply.setOnClickListener(this);
        tabRlMy.setOnClickListener(this);
        toolbarRightImage.setOnClickListener(this);
        addImage.setOnClickListener(this);

        badgeView = new BadgeView(this);
        badgeView.setBackground(12, Color.RED);
        // The badge starts at zero with no target view, so nothing is drawn until addBadgeCount
        // attaches it.
        badgeView.setBadgeCount(0);
        //默认选中第一项; recreated, the saved tab is shown again over the fragments the system restored
        if (savedInstanceState != null) {
            // These tags match the ones showTab uses, the fragment's simple class name. Because
            // currentIndex is still -1, the showTab call below then shows the restored fragment
            // instead of adding a duplicate.
            newsFragment = getSupportFragmentManager().findFragmentByTag("NewsFragment");
            contactsFragment = getSupportFragmentManager().findFragmentByTag("ContactsFragment");
            applyFragment = getSupportFragmentManager().findFragmentByTag("ApplyFragment");
            mineFragment = getSupportFragmentManager().findFragmentByTag("MyFragment");
            // getInt returns 0 when the key is absent, so a bundle without it falls back to the
            // news tab.
            showTab(savedInstanceState.getInt(KEY_INDEX));
        } else {
            showTab(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * loadCachedContacts must run first, because loadAll, the getters and the idle handler below
     * all use the collections it creates.
     */
    @Override
    protected void initData() {
        instance = this;
        // Registering makes the @Subscribe methods below receive events on the main thread until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        loadCachedContacts();
        // Created once here and only cleared afterwards, so loadOrganTree finds them non-null.
        topElements = new ArrayList<>();
        elements = new ArrayList<>();
        loginManager = new AuthClient();
        // When the extra is absent this is false, and the saved-account login below is skipped.
        notLogin = getIntent().getBooleanExtra("notLogin", false);
        // When offline, no login is tried here; the heartbeat broadcast later calls
        // onNetworkConnected, which tries again.
        if (notLogin && NetworkUtils.isConnected(this)) {
            showProgressDialog("登录中...", false);
            loginWithSavedAccount();
        }

        // Listens for the same action string that scheduleAlarm puts in its broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("connect_server");
        registerReceiver(connectReceiver, filter);

        //主线程空闲时再执行耗时操作
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // While an automatic login is pending, the reload is left to the login's success
                // callback, so it does not run twice.
                if (!notLogin && NetworkUtils.isConnected(MainActivity.this)) {
                    refresh();
                }

                // InitApplication.networkConnected holds the current connectivity. showTab() and
                // onConnectionChanged read it to pick the title and progress bar.
                InitApplication.networkConnected = NetworkUtils.isConnected(MainActivity.this);
                onConnectionChanged(InitApplication.networkConnected);

                //连接服务器心跳
                scheduleAlarm("connect_server");

                // Returning false removes the idle handler, so this block runs once.
                return false;
            }
        });

        // The permission request, and the update check that follows a grant, wait 10 s (10 * 1000
        // ms) after start; onDestroy drops them.
        handler.postDelayed(permissionRequest, 10 * 1000);
    }

    /**
     * Kept in a field so that onDestroy can remove this exact Runnable from the handler.
     */
    private final Runnable permissionRequest = new Runnable() {
        @Override
        public void run() {
            requestPermissions();
        }
    };

    /**
     * Creates every contact collection and fills them from the database rows of the tenant saved
     * under loginCompanyId. When offline, the current user is also picked from these rows by the
     * saved account id, because loadMyInfo cannot run.
     */
    private void loadCachedContacts() {
        organs = new ArrayList<>();
        indexKeys = new ArrayList<>();
        groupedEmployees = new HashMap<>();
        headImgMap = new HashMap<>();
        userNameMap = new HashMap<>();
        indexOffsets = new ArrayList<>();
        indexPositions = new HashMap<>();
        employeeDao = InitApplication.getInstance().getDaoSession().getEmployeeDao();

        String companyId = (String) PrefsUtils.getValue(this, "loginCompanyId", "");
        String accountId = (String) PrefsUtils.getValue(this, "loginAccountId", "");
        companies = new ArrayList<>();
        employees = new ArrayList<>(
                employeeDao.queryBuilder().where(EmployeeDao.Properties.TenantId.eq(companyId)).list()
        );

        //未连接网络时取出当前用户
        if (!NetworkUtils.isConnected(this) && !TextUtils.isEmpty(accountId)) {
            for (int i = 0; i < employees.size(); i++) {
                if (employees.get(i).getAccountId().equals(accountId)) {
                    currentEmployee = employees.get(i);
                    break;
                }
            }
        }
        //添加数据到索引，分组保存，保存AccountId到头像的映射
        for (int i = 0; i < employees.size(); i++) {
            String employeeAccountId = employees.get(i).getAccountId();
            String imgUrl = employees.get(i).getHeadImgUrl();
            headImgMap.put(employeeAccountId, imgUrl);

            String userName = employees.get(i).getUserName();
            userNameMap.put(employeeAccountId, userName);

            String userNamePy = employees.get(i).getUserNamePy();
            userNamePy = TextUtils.isEmpty(userNamePy) ? "#" : userNamePy;
            // Example: "zhangsan" gives "Z", "li" gives "L", and a missing pinyin gives "#", which
            // addToIndex keeps in the "#" group.
            String firstChar = ("" + userNamePy.charAt(0)).toUpperCase();
            addToIndex(firstChar, employees.get(i));
        }

        //从数据库读取联系人后进行初始化
        if (indexKeys.size() != 0) {
            sortIndex();
        }
    }

    public void refresh() {
        loadAll(true);
    }

    /**
     * When cached contacts exist they are shown at once, and the network reload waits 5 s (5 *
     * 1000 ms) and runs only if still connected. With no cache the reload starts immediately.
     * withCompanies controls whether the company list is fetched too; switchCompany passes false.
     */
    public void loadAll(boolean withCompanies) {
        //已缓存联系人
        if (employees.size() != 0) {
            //延迟加载联系人
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isConnected(MainActivity.this)) {
                        loadEmployees();
                    }
                }
            }, 5 * 1000);
        } else {
            loadEmployees();
        }

        loadOrgans();

        loadMyInfo();

        //加载组织树和公司列表
        loadOrganTree();
        // When false, as in switchCompany, the company list is not fetched again.
        if (withCompanies) {
            loadCompanies();
        }
    }


    /**
     * Asks for write access to external storage. A grant leads to the update check in
     * permissionCallback.
     */
    public void requestPermissions() {
        PermissionUtils.requestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, permissionCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to PermissionUtils with the same callback, so a grant reaches
        // onPermissionGranted.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }

    private final PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            LogUtils.logError("onPermissionGranted:" + requestCode);
            // Only the storage request code starts the update check.
            if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE) {
                UpdateChecker.checkUpdate(instance, null);
            }
        }

        @Override
        public void onPermissionDenied(int requestCode) {
            LogUtils.logError("onPermissionDenied:" + requestCode);
        }
    };

    /**
     * Repeats every 90 s (1000 * 90 ms) on the elapsed-realtime clock, starting 90 s from now and
     * waking the device, and broadcasts the action to connectReceiver. Request code 0 and
     * FLAG_UPDATE_CURRENT give an equal PendingIntent on each call, so AlarmManager replaces the
     * earlier alarm rather than adding another. Any action other than connect_server schedules
     * nothing.
     */
    public void scheduleAlarm(String action) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(action);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (action.equals("connect_server")) {
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 90, 1000 * 90, alarmIntent);
        }
    }

    /**
     * Builds an Intent with the same action, request code and flags as scheduleAlarm, because
     * AlarmManager.cancel only removes an alarm whose PendingIntent is equal.
     */
    private void cancelAlarm(String action) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(action);
        alarmMgr.cancel(
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    /**
     * A failed request is ignored, and the company list keeps its old contents.
     */
    public void loadCompanies() {
        String url = ApiUrl.buildUrl("auth/my/tenants");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        parseCompanies(response);
                    }

                    public void parseCompanies(String jsonString) {
                        LogUtils.logError(jsonString);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String handleStatus = jsonObject.getString("code");
                            // Code "0" means success; any other code leaves the list unchanged.
                            if (handleStatus.equals("0")) {
                                LogUtils.logError("loadCompanyList......" + jsonString);
                                JSONArray array = jsonObject.getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject companyJson = array.getJSONObject(i);
                                    Company company = GsonUtils.fromJsonString(companyJson.toString(), Company.class);
                                    if (!companies.contains(company)) {
                                        companies.add(company);
                                    }
                                }

                                // Stops the apply tab's refresher once companies are in; nothing
                                // happens if that fragment does not exist yet.
                                setFragmentLoading(applyFragment, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The tenant id is saved so that loadCachedContacts() reads this company's cached employees on the next start.
     * The shared collections are cleared in place, so fragments holding the same references see
     * them empty until loadAll refills them.
     */
    public void switchCompany(Company company) {
        InitApplication.getInstance().setCompany(company);
        PrefsUtils.saveValue(this, "loginCompanyId", InitApplication.getInstance().getCompany().getTenantId());
        getIndexKeys().clear();
        getEmployees().clear();
        getHeadImgMap().clear();
        getGroupedEmployees().clear();
        getOrgans().clear();
        getIndexOffsets().clear();
        getIndexPositions().clear();

        ((NewsFragment) newsFragment).clearConversations();

        //重置应用数据
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ApplyFragment");
        // Found by tag because the field may still be null; setFragmentLoading skips a null
        // fragment.
        setFragmentLoading(fragment, true);

        loadAll(false);
        // Returns to the news tab. If it is already the current tab, showTab does nothing.
        showTab(0);
    }

    /**
     * The saved account id is what loadCachedContacts() uses to find the current user when offline. setPushAlias
     * must come after currentEmployee is set, because the alias is built from its account id.
     */
    private void loadMyInfo() {
        String url = ApiUrl.buildUrl("core/employee/queryById");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // A network error restarts the profile tab's refresher.
                        LogUtils.logError("onError:" + e.getMessage());
                        setFragmentLoading(mineFragment, false);
                    }

                    @Override
                    public void onResponse(String response) {
                        parseMyInfo(response);
                    }

                    public void parseMyInfo(String jsonString) {
                        LogUtils.logError("jsonString:" + jsonString);
                        JSONObject result = null;
                        try {
                            result = new JSONObject(jsonString).getJSONObject("result");
                            JSONObject employeeData = result.getJSONObject("employee");
                            // The server copy replaces currentEmployee as a whole, which is why
                            // the organ name is set again in the second step below.
                            currentEmployee = GsonUtils.fromJsonString(employeeData.toString(), Employee.class);
                            PrefsUtils.saveValue(MainActivity.this, "loginAccountId", currentEmployee.getAccountId());
                            //AccountId存在，设置别名
                            setPushAlias();
                            setFragmentLoading(mineFragment, true);
                        } catch (JSONException e) {
                            // No profile in the reply: the load failed, as on a network error.
                            e.printStackTrace();
                            setFragmentLoading(mineFragment, false);
                            return;
                        }
                        // A missing employeeOrgan is not treated as a failure: the profile stays
                        // loaded with an empty organ name.
                        try {
                            JSONObject employeeOrgan = result.getJSONObject("employeeOrgan");
                            currentEmployee.setOrganName(employeeOrgan.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            currentEmployee.setOrganName("");
                        }
                    }
                });
    }

    /**
     * Appends to organs without clearing it; switchCompany is the one that clears it before
     * reloading.
     */
    private void loadOrgans() {
        String url = ApiUrl.buildUrl("core/address/organs");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        parseOrganResponse(response);
                    }

                    public void parseOrganResponse(String jsonString) {
                        LogUtils.logError("jsonString:" + jsonString);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            JSONObject dataJson = resultJson.getJSONObject("data");
                            EmployeeOrgan organDataHead = GsonUtils.fromJsonString(dataJson.toString(), EmployeeOrgan.class);
                            LogUtils.logError("organDataHead:" + organDataHead.toString());
                            // The root goes in before its descendants, which keeps the list in
                            // depth-first order.
                            organs.add(organDataHead);
                            parseOrgans(resultJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Walks "childs" depth first: each child's "data" is added, then all of its own children,
     * before its next sibling. Example: root R with childs [A with childs [A1], B] gives R, A, A1,
     * B. A node without "childs" or "data" throws, and the nodes added so far stay in the list.
     */
    private void parseOrgans(JSONObject organData) throws JSONException {
        JSONArray organArray = organData.getJSONArray("childs");
        for (int i = 0; i < organArray.length(); i++) {
            JSONObject childData = organArray.getJSONObject(i);
            JSONObject dataJson = childData.getJSONObject("data");
            EmployeeOrgan childOrgan = GsonUtils.fromJsonString(dataJson.toString(), EmployeeOrgan.class);
            organs.add(childOrgan);
            parseOrgans(childData);
        }
    }

    /**
     * initData registers this receiver and onDestroy unregisters it. The action check lets only
     * the heartbeat through.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtils.logError("onReceive:" + action);
            if (action.equals("connect_server")) {
                onNetworkConnected();
            }
        }
    };

    /**
     * Runs on every heartbeat, and from onNetChangedEvent when the network comes back. When
     * offline it only shows the no-network status.
     */
    public void onNetworkConnected() {
        if (NetworkUtils.isConnected(this)) {
            //执行自登录
            loginWithSavedAccount();
            // With no profile yet, the first load failed or never ran, so everything is loaded
            // again.
            if (currentEmployee == null) {
                refresh();
            }
            //执行JMessage IM登录
            if (!imLoggedIn && currentEmployee != null) {
                loginIM(getLoginAlias());
            }
        } else {
            showStatus(ErrorCode.NOT_NETWORK);
        }
    }

    /**
     * The response is parsed on the main thread, where the reply arrives and the contact lists and
     * maps are read, so no reader sees them half changed. On a network error the contacts refresher is
     * started again.
     */
    public void loadEmployees() {
        String url = ApiUrl.buildUrl("core/employee/queryEmps");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // A network error restarts the contacts refresher.
                        LogUtils.logError("loadEmployeeData onError:" + e.getMessage());
                        setFragmentLoading(contactsFragment, false);
                    }

                    @Override
                    public void onResponse(String response) {
                        parseEmployeeResponse(response);
                    }

                    public void parseEmployeeResponse(final String jsonString) {
                        LogUtils.logError("loadEmployeeData jsonString:" + jsonString);
                        parseEmployees(jsonString);
                    }
                });
    }

    /**
     * The result is an array of [indexKey, [employee, ...]] pairs, for example [["A", [{...},
     * {...}]], ["#", [{...}]]]. An employee already in the list, by equals, is skipped, so it is
     * not stored, mapped or indexed twice. This runs on the main thread, called from loadEmployees.
     * The outcome reaches the UI through notifyEmployeeLoaded, which posts to the main handler.
     */
    public void parseEmployees(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONArray regionArray = resultArray.getJSONArray(i);
                // Index 0 holds the section key and index 1 holds that section's employees.
                String indexKey = regionArray.getString(0);
                JSONArray employeesArray = regionArray.getJSONArray(1);
                for (int j = 0; j < employeesArray.length(); j++) {
                    Employee employee = GsonUtils.fromJsonString(employeesArray.getJSONObject(j).toString(), Employee.class);
                    if (!employees.contains(employee)) {
                        LogUtils.logError("New Employee Name:" + employee.getUserName());
                        employees.add(employee);
                        //添加AccountId到头像的映射
                        headImgMap.put(employee.getAccountId(), employee.getHeadImgUrl());
                        //添加AccountId到用户名的映射
                        userNameMap.put(employee.getAccountId(), employee.getUserName());
                        // The employee is also stored in the database, so the next start can show
                        // it before the network answers.
                        saveEmployee(employee);
                        addToIndex(indexKey, employee);
                    }
                }
            }

            // Sorts even when no new employee arrived, which rebuilds the offsets from the current
            // groups.
            sortIndex();

            notifyEmployeeLoaded(true);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply restarts the contacts refresher, the same as a network error.
            notifyEmployeeLoaded(false);
        }
    }

    /**
     * Inserts only when no row has this account id yet, so rows cached in earlier runs are neither
     * duplicated nor updated.
     */
    private void saveEmployee(Employee employee) {
        if (employeeDao.queryBuilder().where(EmployeeDao.Properties.AccountId.eq(employee.getAccountId())).list().size() == 0) {
            employeeDao.insert(employee);
        }
    }

    /**
     * Posting delays the fragment update until the current message on the handler's queue has
     * finished.
     */
    private void notifyEmployeeLoaded(final boolean isSuccess) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setFragmentLoading(contactsFragment, isSuccess);
            }
        });
    }

    /**
     * A key whose first character matches the class [a-z,A-Z] gets a group of its own. Anything
     * else, such as a digit or a Chinese character, goes into "#". Keys are used as given, so
     * callers decide the case. loadCachedContacts() upper-cases its keys, but keys from the server are used as they
     * arrive.
     */
    private void addToIndex(String indexKey, Employee employee) {
        // Example: the server key "b" and the cached key "B" make two separate groups, while "3"
        // joins "#".
        if (indexKey.matches("^[a-z,A-Z].*$")) {
            if (indexKeys.contains(indexKey)) {
                // The list exists here, because each key was added to indexKeys and
                // groupedEmployees at the same time.
                groupedEmployees.get(indexKey).add(employee);
            } else {
                indexKeys.add(indexKey);
                List<Employee> employees = new ArrayList<>();
                employees.add(employee);
                groupedEmployees.put(indexKey, employees);
            }
        } else {
            if (indexKeys.contains("#")) {
                groupedEmployees.get("#").add(employee);
            } else {
                indexKeys.add("#");
                List<Employee> employees = new ArrayList<>();
                employees.add(employee);
                groupedEmployees.put("#", employees);
            }
        }
    }

    /**
     * Collections.sort orders keys by char value, so "#" comes before capital letters, and capital
     * letters before lower case. Each offset is the sum of the sizes of the groups before it.
     * Example: groups B:2, #:1, A:3 sort to #, A, B with offsets 0, 1, 4.
     */
    private void sortIndex() {
        Collections.sort(indexKeys);
        indexOffsets.clear();
        int offset = 0;
        for (int i = 0; i < indexKeys.size(); i++) {
            indexPositions.put(indexKeys.get(i), offset);
            indexOffsets.add(offset);
            offset += groupedEmployees.get(indexKeys.get(i)).size();
        }
    }

    /**
     * The order matches the tab indices 0 to 3 used by showTab().
     */
    final String[] tabTitles = new String[]{"消息", "通讯录", "应用", "我"};

    private void onConnectionChanged(boolean isConnected) {
        InitApplication.networkConnected = isConnected;
        if (isConnected) {
            // currentIndex must already be 0 to 3 here. This runs from the idle handler, which
            // comes after initView has called showTab().
            toolbarTitle.setText(tabTitles[currentIndex]);
            hideNetworkTip();
        } else {
            // Example: offline on tab 1 the title reads "通讯录(未连接)".
            toolbarTitle.setText(tabTitles[currentIndex] + "(未连接)");
            showStatus(ErrorCode.NOT_NETWORK);
        }
    }

    /**
     * This and hideNetworkTip cast newsFragment and pass the change to it, so it must already have
     * been created by showTab or found by tag.
     */
    private void showStatus(ErrorCode status) {
        ((NewsFragment) newsFragment).showStatus(status);
    }

    private void hideNetworkTip() {
        ((NewsFragment) newsFragment).hideNetworkTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the tab so that initView can reopen the same one after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, currentIndex);
    }

    /**
     * Each push message with extras adds one to the unread count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePushMsgEvent(ExtrasEvent extrasEvent) {
        addBadgeCount(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChangedEvent(ConnectionEvent connectionEvent) {
        //网络恢复且已结束加载时重新连接
        if (connectionEvent.getConnected() && connected) {
            onNetworkConnected();
        }
        // The title and the tip are updated whether or not a reconnect runs.
        onConnectionChanged(connectionEvent.getConnected());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUpdateEvent(TextEvent appUpdateEvent) {
        // A non-empty text is the new version, shown as a status in the news tab; an empty one
        // clears the tip.
        if (!StringUtils.isEmpty(appUpdateEvent.getText())) {
            appVersion = appUpdateEvent.getText();
            showStatus(ErrorCode.APP_NEW_VERSION);
        } else {
            hideNetworkTip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMsgNumberEvent(ConversationStateEvent conversationStateEvent) {
        // An enabled conversation adds its count to the badge, and a disabled one takes it away.
        if (conversationStateEvent.getEnabled()) {
            addBadgeCount(conversationStateEvent.getCount());
        } else {
            subtractBadgeCount(conversationStateEvent.getCount());
        }
    }

    /**
     * setTargetView is called on every add, so the badge shows again after subtractBadgeCount
     * detached it. Example: 2 plus 3 shows 5.
     */
    private void addBadgeCount(int count) {
        int oldCount = badgeView.getBadgeCount();
        int newCount = oldCount + count;
        badgeView.setBadgeCount(newCount);
        badgeView.setTargetView(newsBadgeView);
    }

    /**
     * The count can fall below zero. The badge is then hidden but keeps the value, so adding 3 to
     * -1 later shows 2.
     */
    private void subtractBadgeCount(int count) {
        int oldCount = badgeView.getBadgeCount();
        int newCount = oldCount - count;
        badgeView.setBadgeCount(newCount);
        if (newCount <= 0) {
            badgeView.setTargetView(null);
        } else {
            badgeView.setTargetView(newsBadgeView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the member picker for a group chat, with the current user in the list passed
            // to it.
            case R.id.toolbar_right_image:
                ArrayList<Employee> employees = new ArrayList<>();
                employees.add(instance.getCurrentEmployee());
                startActivity(AddMembersActivity.createIntentWithRightText(
                        this, "发起多人聊天", true, "发起", employees));
                break;
            case R.id.tab_rl_news:
                showTab(0);
                break;
            case R.id.tab_rl_contacts:
                showTab(1);
                break;
            case R.id.tab_rl_apply:
                showTab(2);
                break;
            case R.id.tab_rl_my:
                showTab(3);
                break;
            case R.id.iv_add:
                showAddPopup();
                break;
        }
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows it.
     */
    private long lastBackTime = 0;

    @Override
    public void onBackPressed() {
        // Two presses within 1.5 s (1500 ms) exit by finishing the activity and killing the
        // process. Example: presses at t and t+1 s exit, while presses at t and t+2 s only show
        // the toast again.
        if (System.currentTimeMillis() - lastBackTime > 1500) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Reverses initData: clears instance, drops the delayed permission request, logs out of IM,
     * unregisters from EventBus, cancels the heartbeat alarm and unregisters the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logError("MainActivity onDestroy");
        instance = null;
        handler.removeCallbacks(permissionRequest);
        if (addPopup != null) {
            addPopup.release();
        }
        JMessageHelper.getInstance().logout();
        EventBus.getDefault().unregister(this);
        cancelAlarm("connect_server");
        unregisterReceiver(connectReceiver);
    }

    /**
     * The saved user name and password are stored encrypted and are decrypted here before login;
     * if either is missing, nothing happens. The callbacks act only while notLogin is true. On
     * later calls, such as from the heartbeat, the login still runs, but its result only dismisses
     * the dialog and logs.
     */
    private void loginWithSavedAccount() {
        String userName = (String) PrefsUtils.getValue(this, "userName", "");
        String password = (String) PrefsUtils.getValue(this, "password", "");

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            String plainUserName = null;
            String plainPassword = null;
            try {
                plainUserName = CryptoUtils.decrypt("CHANGE_ME_SECRET", userName);
                plainPassword = CryptoUtils.decrypt("CHANGE_ME_SECRET", password);
            } catch (Exception e) {
                e.printStackTrace();
            }

            loginManager.performUserLogin(plainUserName, plainPassword, new LoginCallback() {
                @Override
                public void onFailure(final int code, final String message) {
                    LogUtils.logError("connect_server onFail:" + message + ",code:" + code);
                    dismissProgressDialog();
                    if (notLogin) {
                        // Ends the loading state, which stops the spinner and lets
                        // onNetChangedEvent reconnect later.
                        markConnected();
                        //自动登录失败
                        showStatus(ErrorCode.USER_LOGIN_FAIL);
                        //自动登录失败，也设置推送别名并登录IM
                        setPushAlias();
                        //返回码为2时跳转到登录页面
                        if (code == 2) {
                            goToLogin();
                        }
                    }
                }

                @Override
                public void onSuccess(String token) {
                    LogUtils.logError("connect_server onSuccess");
                    dismissProgressDialog();
                    if (notLogin) {
                        notLogin = false;
                        // A token of "0" counts as success and reloads all data; any other value
                        // sends the user to the login screen.
                        if ("0".equals(token)) {
                            refresh();
                        } else {
                            goToLogin();
                        }
                    }
                }
            });
        }
    }

    /**
     * finish() removes this activity so that back does not return to it.
     */
    private void goToLogin() {
        Intent it = new Intent(this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * The alias comes from getLoginAlias, tenantId_accountId, and it is empty when no company is
     * set. The same string is also the IM user name and password in loginIM.
     */
    private void setPushAlias() {
        String alias = getLoginAlias();
        // Stays visible until an IM failure calls markConnected or a ToggleEvent arrives.
        progressBar.setVisibility(View.VISIBLE);
        loginIM(alias);
        LogUtils.logError("alias:" + alias);
        JPushInterface.setAlias(this, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int result, String alias, Set<String> tags) {
                String logs;
                switch (result) {
                    case 0:
                        logs = "Set tag and alias success";
                        break;
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                        break;
                    default:
                        logs = "Failed with errorCode = " + result;
                }
                LogUtils.logError(logs);
            }
        });
    }

    /**
     * 使用JMessage登录IM
     *
     * @param alias 登录别名
     */
    private void loginIM(final String alias) {
        // The alias is passed as both the user name and the password.
        JMessageHelper.getInstance().login(alias, alias, new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                LogUtils.logError("JMessageSDKHelper login:" + code + "," + message);
                if (code == 0) {
                    imLoggedIn = true;
                    hideNetworkTip();
                    //登录成功，修改昵称
                    JMessageHelper.getInstance().updateNickname(currentEmployee.getUserName());
                    LogUtils.logError("getConversationList size:" + JMessageHelper.getInstance().getConversationList().size());
                } else {
                    if (code == 898003) {
                        //898003: 指定的用户不存在
                        imLoggedIn = false;
                        markConnected();
                        showStatus(ErrorCode.USER_NOT_EXISTS);
                    } else {
                        imLoggedIn = false;
                        markConnected();
                        showStatus(ErrorCode.CONNECT_MSG_FAIL);
                    }
                }
                // Conversations are loaded whatever the login result was.
                loadConversations(alias);
            }
        });
    }

    private void loadConversations(String alias) {
        if (newsFragment != null) {
            ((NewsFragment) newsFragment).loadConversations(alias);
        }
    }

    /**
     * Turns true once the startup login or IM attempt has ended, and nothing in this class sets it
     * back. It controls the news-tab spinner in showTab and the reconnect in onNetChangedEvent.
     */
    private boolean connected = false;

    private void markConnected() {
        connected = true;
        progressBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePageEvent(IndexEvent changePageEvent) {
        showTab(changePageEvent.getIndex());
    }

    /**
     * Example: tenant "t1" and account "42" give "t1_42". With no current employee the account
     * part is empty, which gives "t1_".
     */
    public String getLoginAlias() {
        Company company = InitApplication.getInstance().getCompany();
        String accountId = getMyAccountId();
        return (company != null && company.getTenantId() != null) ? (company.getTenantId() + "_" + accountId) : "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadFinishEvent(ToggleEvent toggleEvent) {
        LogUtils.logError("onLoadFinishEvent" + toggleEvent.getToggle());
        // Every ToggleEvent ends loading in the same way, whatever its value.
        if (!toggleEvent.getToggle()) {
        }
        connected = true;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Selecting the current index again does nothing. Otherwise every tab is reset to unselected,
     * all existing fragments are hidden, and the chosen one is shown, or added with its simple
     * class name as tag. commitAllowingStateLoss lets this run after state is saved, as it can
     * from an event, but such a change is not kept if the activity is then recreated. An index
     * outside 0 to 3 only resets and hides.
     */
    public void showTab(int index) {
        if (index != currentIndex) {
            currentIndex = index;
            resetTabColors();
            //开启一个Fragment事务
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
            hideFragments(transaction);
            switch (index) {
                case 0:
                    //网络连接状态
                    if (InitApplication.networkConnected) {
                        toolbarTitle.setText("消息");
                    } else {
                        toolbarTitle.setText("消息(未连接)");
                    }
                    toolbarRightImage.setVisibility(View.VISIBLE);
                    if (InitApplication.networkConnected) {
                        // When online, the spinner shows while the login or IM connection is still
                        // running.
                        progressBar.setVisibility(!connected ? View.VISIBLE : View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    //如果newsFragment为null，则新建newsFragment并添加到事务中，否则直接使用原来的
                    tabIvNews.setBackgroundResource(R.mipmap.news_bright);
                    tabTvNews.setTextColor(getResources().getColor(R.color.color_text_selected));
                    if (newsFragment == null) {
                        newsFragment = new NewsFragment();
                        transaction.add(R.id.fl_content, newsFragment, newsFragment.getClass().getSimpleName());
                    } else {
                        transaction.show(newsFragment);
                    }
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    toolbarTitle.setText(tabTitles[index]);
                    toolbarRightImage.setVisibility(View.GONE);
                    tabIvContacts.setBackgroundResource(R.mipmap.contacts_bright);
                    tabTvContacts.setTextColor(getResources().getColor(R.color.color_text_selected));
                    if (contactsFragment == null) {
                        contactsFragment = new ContactsFragment();
                        transaction.add(R.id.fl_content, contactsFragment, contactsFragment.getClass().getSimpleName());
                    } else {
                        transaction.show(contactsFragment);
                    }
                    break;
                case 2:
                    toolbarTitle.setText(tabTitles[index]);
                    progressBar.setVisibility(View.GONE);
                    toolbarRightImage.setVisibility(View.GONE);
                    tabIvApply.setBackgroundResource(R.mipmap.apply_bright);
                    tabTvApply.setTextColor(getResources().getColor(R.color.color_text_selected));
                    if (applyFragment == null) {
                        applyFragment = new ApplyFragment();
                        transaction.add(R.id.fl_content, applyFragment, applyFragment.getClass().getSimpleName());
                    } else {
                        transaction.show(applyFragment);
                    }
                    break;
                case 3:
                    toolbarTitle.setText(tabTitles[index]);
                    progressBar.setVisibility(View.GONE);
                    toolbarRightImage.setVisibility(View.GONE);
                    tabIvMy.setBackgroundResource(R.mipmap.my_bright);
                    tabTvMy.setTextColor(getResources().getColor(R.color.color_text_selected));
                    if (mineFragment == null) {
                        mineFragment = new MyFragment();
                        transaction.add(R.id.fl_content, mineFragment, mineFragment.getClass().getSimpleName());
                    } else {
                        transaction.show(mineFragment);
                    }
                    break;
            }
            transaction.commitAllowingStateLoss();
        }
    }

    private void resetTabColors() {
        tabTvNews.setTextColor(getResources().getColor(R.color.color_text_unselected));
        tabTvContacts.setTextColor(getResources().getColor(R.color.color_text_unselected));
        tabTvApply.setTextColor(getResources().getColor(R.color.color_text_unselected));
        tabTvMy.setTextColor(getResources().getColor(R.color.color_text_unselected));
        tabIvNews.setBackgroundResource(R.mipmap.news_dark);
        tabIvContacts.setBackgroundResource(R.mipmap.contacts_dark);
        tabIvApply.setBackgroundResource(R.mipmap.apply_dark);
        tabIvMy.setBackgroundResource(R.mipmap.my_dark);
    }


    private void hideFragments(FragmentTransaction transaction) {
        if (newsFragment != null) {
            transaction.hide(newsFragment);
        }
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
        if (applyFragment != null) {
            transaction.hide(applyFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    /**
     * isLoaded true stops the fragment's refresher, and false starts it so the fragment can retry.
     * A fragment not yet created is skipped.
     */
    public void setFragmentLoading(Fragment fragment, boolean isLoaded) {
        Lifecycle refresher = asRefresher(fragment);
        if (refresher != null) {
            if (isLoaded) {
                refresher.stop();
            } else {
                refresher.start();
            }
        }
    }

    /**
     * The cast is unchecked, so any fragment passed here must implement Lifecycle.
     */
    public Lifecycle asRefresher(Fragment fragment) {
        return fragment != null ? ((Lifecycle) fragment) : null;
    }

    /**
     * This and the getters below return the live collections, so callers that change them change
     * this activity's data.
     */
    public List<Employee> getEmployees() {
        return employees;
    }

    public List<String> getIndexKeys() {
        return indexKeys;
    }

    public Map<String, List<Employee>> getGroupedEmployees() {
        return groupedEmployees;
    }

    public List<Integer> getIndexOffsets() {
        return indexOffsets;
    }

    public Map<String, Integer> getIndexPositions() {
        return indexPositions;
    }

    public Employee getCurrentEmployee() {
        return currentEmployee;
    }

    public void setCurrentEmployee(Employee employee) {
        currentEmployee = employee;
    }

    /**
     * This and the next two getters return an empty string, never null, when there is no current
     * user or the field is missing.
     */
    public String getMyAccountId() {
        String accountId = "";
        if (currentEmployee != null && currentEmployee.getAccountId() != null) {
            accountId = currentEmployee.getAccountId();
        }
        return accountId;
    }

    public String getMyUserName() {
        String userName = "";
        if (currentEmployee != null && currentEmployee.getUserName() != null) {
            userName = currentEmployee.getUserName();
        }
        return userName;
    }

    public String getMyHeadImgUrl() {
        String headImgUrl = "";
        if (currentEmployee != null && currentEmployee.getHeadImgUrl() != null) {
            headImgUrl = currentEmployee.getHeadImgUrl();
        }
        return headImgUrl;
    }

    /**
     * Returns an empty string for an unknown id, as does getUserNameByAccountId.
     */
    public String getHeadImgByAccountId(String accountId) {
        String headImgUrl = headImgMap.get(accountId);
        return headImgUrl == null ? "" : headImgUrl;
    }

    public String getUserNameByAccountId(String accountId) {
        String userName = userNameMap.get(accountId);
        return userName == null ? "" : userName;
    }

    public String getPosition() {
        String position = "";
        if (currentEmployee != null && currentEmployee.getPosition() != null) {
            position = currentEmployee.getPosition();
        }
        return position;
    }

    public Map<String, String> getHeadImgMap() {
        return headImgMap;
    }

    public List<EmployeeOrgan> getOrgans() {
        return organs;
    }

    /**
     * Compares the project's manager id with the current user's account id. Both currentEmployee
     * and the manager id must be non-null.
     */
    public boolean isProjectManager(Project project) {
        return project.getManagerId().equals(currentEmployee.getAccountId());
    }

    public boolean isEmployeeDataEmpty() {
        return currentEmployee == null || employees.size() == 0;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    /**
     * Group conversations come from the news fragment, and getOtherConversations returns the rest.
     * Both return an empty immutable list while that fragment does not exist.
     */
    public List<ConversationWrapper> getNewsConversations() {
        return newsFragment != null ? ((NewsFragment) newsFragment).getGroupConversations() : Collections.<ConversationWrapper>emptyList();
    }

    public List<ConversationWrapper> getOtherConversations() {
        return newsFragment != null ? ((NewsFragment) newsFragment).getConversations() : Collections.<ConversationWrapper>emptyList();
    }

    /**
     * Linear search over employees. It returns null for an empty id or no match, and every
     * employee must have a non-null account id.
     */
    public Employee getEmployeeByAccountId(String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            for (int i = 0; i < employees.size(); i++) {
                if (employees.get(i).getAccountId().equals(accountId)) {
                    return employees.get(i);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public List<Element> getElements() {
        return elements;
    }

    public List<Element> getTopElements() {
        return topElements;
    }

    /**
     * The tree is cleared only once a reply with code "0" has parsed, so a failed request keeps
     * the old tree.
     */
    private void loadOrganTree() {
        String url = ApiUrl.buildUrl("core/organ/queryByTree");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("onError:" + e);
                    }

                    @Override
                    public void onResponse(String response) {
                        parseOrganTreeResponse(response);
                    }

                    public void parseOrganTreeResponse(String jsonString) {
                        LogUtils.logError(jsonString);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String code = jsonObject.getString("code");
                            if (code.equals("0")) {
                                if (elements != null) {
                                    elements.clear();
                                }
                                if (topElements != null) {
                                    topElements.clear();
                                }
                                // Resets the counters so that the first branch of the new tree
                                // becomes the top element again.
                                topCount = 0;
                                childCount = 0;
                                JSONArray resultArray = jsonObject.getJSONArray("result");
                                // Parsing starts at level 0, with parent id -1 for the root.
                                parseOrganTree(resultArray, 0, -1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A node with "children" becomes a branch; other nodes become leaves. The first branch seen
     * (topCount 0) is the top element, at this level with sequence 0. Every later node is placed
     * at level + 1 with the next childCount. Example: [{r, children:[{a}, {b, children:[]}]}]
     * gives r (level 0, seq 0, parent -1), then a (level 2, seq 1) and b (level 2, seq 2), both
     * with r's getId() as parent. A JSON error skips only that node.
     */
    public void parseOrganTree(JSONArray resultArray, int level, int parentId) {
        for (int i = 0; i < resultArray.length(); i++) {
            try {
                if (resultArray.getJSONObject(i).has("children")) {
                    String id = resultArray.getJSONObject(i).getString("id");
                    String text = resultArray.getJSONObject(i).getString("text");
                    JSONArray childArray = resultArray.getJSONObject(i).getJSONArray("children");
                    if (topCount == 0) {
                        lastElement = new Element(id, text, level, 0, parentId, true, false);
                        topCount++;
                        topElements.add(lastElement);
                        elements.add(lastElement);
                    } else {
                        childCount++;
                        lastElement = new Element(id, text, level + 1, childCount, parentId, true, false);
                        elements.add(lastElement);
                    }
                    parseOrganTree(childArray, level + 1, lastElement.getId());
                } else {
                    String id = resultArray.getJSONObject(i).getString("id");
                    String text = resultArray.getJSONObject(i).getString("text");
                    childCount++;
                    lastLeaf = new Element(id, text, level + 1, childCount, parentId, false, false);
                    elements.add(lastLeaf);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showAddPopup() {
        if (addPopup == null) {
            addPopup = new ApplyMorePopupWindow(this);
        }
        //刷新布局
        rootView.destroyDrawingCache();
        rootView = this.getWindow().getDecorView().getRootView();
        addPopup.show(rootView);
    }

    public String getAppVersion() {
        return appVersion;
    }
}
