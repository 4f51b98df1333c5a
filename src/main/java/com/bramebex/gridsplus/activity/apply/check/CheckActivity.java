/*
 * Runs an attendance screen where the user punches in and out inside a circle around a workplace
 * point. initData builds the location client, asks for location permission with code 200, whose
 * grant starts location updates, and fetches the attendance rule: workplace point, radius, work
 * hours and today's punch records, which also decide which button responds. LocationReceiver keeps
 * the latest fix, address and fix date. A button tap goes through checkCanPunch, which checks that
 * date against the device date and the stored lastCheckDate, and then punch, which tests the fix
 * against the circle and posts the punch. A successful reply updates the labels, the
 * isEntryCheck/isExitCheck flags and lastCheckDate in preferences, and a Handler keeps the clock
 * and date labels ticking until onDestroy.
 */
package com.bramebex.gridsplus.activity.apply.check;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤
 */

public class CheckActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout statisticsLayout;

    private TextView dayText;
    private TextView timeText;

    private TextView addressText;
    private ProgressDialog punchDialog;
    private ImageView refreshImage;
    private ImageButton onWorkButton;
    private ImageButton offWorkButton;
    private TextView amTimeText;
    private TextView pmTimeText;
    private TextView amLocationText;
    private TextView pmLocationText;
    private ImageView onWorkStatus;
    private ImageView offWorkStatus;

    private Animation rotateAnimation;

    /**
     * Created in initData before the permission request, because both grant handlers call start()
     * on it.
     */
    private LocationClient locationClient = null;

    /**
     * Latest fix from LocationReceiver; it stays null until a fix with a non-empty address
     * arrives.
     */
    private LatLng currentLatLng;
    /**
     * Built only at the end of a successful rule parse; punch tests currentLatLng against the
     * circle of effectiveRange around this point.
     */
    private LatLng attendanceLatLng;

    private double latitude;
    private double longitude;

    /**
     * Kept as the raw strings from the rule so punch can tell by null that the rule was never
     * read.
     */
    private String attendanceLat;
    private String attendanceLng;
    private int effectiveRange;
    private String address;
    private String placeName;

    private int ruleId;
    /**
     * Number of punches recorded today, taken from the rule response's "size"; 0, 1 and 2 each
     * select a button layout in updateButtonStates.
     */
    private int recordCount;

    /**
     * After queryAttendanceRule these hold "HH:mm" text, such as "09:00", which the status methods
     * compare as plain strings.
     */
    private String onWorkTime;
    private String offWorkTime;
    private String locationDate;
    /**
     * Device date as yyyy-MM-dd, set once in initData and compared with locationDate and
     * lastCheckDate in checkCanPunch.
     */
    private String todayDate;
    private String amPunchTime;
    private String pmPunchTime;

    private BDLocationListener locationListener = new LocationReceiver();

    /**
     * Message 100 redraws the clock and schedules itself again after 1 s, and message 101 redraws
     * the date line every 30 s. Each loop keeps running until onDestroy removes its messages.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                timeText.setText(getCurrentTime());
                timeHandler.sendEmptyMessageDelayed(100, 1000);
            } else if (msg.what == 101) {
                dayText.setText(getCurrentDateWeek());
                timeHandler.sendEmptyMessageDelayed(101, 1000 * 30);
            }
        }
    };

    /**
     * Time of the last accepted refresh tap, in ms; 0 lets the first tap through.
     */
    private long lastRefreshTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        initToolbar();
        timeText = (TextView) findViewById(R.id.tv_time);
        dayText = (TextView) findViewById(R.id.tv_day);
        addressText = (TextView) findViewById(R.id.tv_address);
        refreshImage = (ImageView) findViewById(R.id.refresh_image);

        onWorkButton = (ImageButton) findViewById(R.id.im_btn_on_work);
        offWorkButton = (ImageButton) findViewById(R.id.im_btn_off_work);

        onWorkStatus = (ImageView) findViewById(R.id.status_on_work);
        offWorkStatus = (ImageView) findViewById(R.id.status_off_work);

        amTimeText = (TextView) findViewById(R.id.tv_amtime);
        amLocationText = (TextView) findViewById(R.id.tv_amlocation);

        pmTimeText = (TextView) findViewById(R.id.tv_pmtime);
        pmLocationText = (TextView) findViewById(R.id.tv_pmlocation);

        statisticsLayout = (RelativeLayout) findViewById(R.id.rl_statistics_check);
        statisticsLayout.setOnClickListener(this);

        refreshImage.setOnClickListener(this);
        onWorkButton.setOnClickListener(this);
        offWorkButton.setOnClickListener(this);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(this);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("考勤");
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        initLocationOption();
        // Code 200 ties this request to onLocationPermissionGranted/Denied through the permission
        // proxy.
        MPermissions.requestPermissions(this, 200, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Runs asynchronously, so the rule fields are still unset right after initData until the
        // response arrives.
        queryAttendanceRule();
        timeHandler.sendEmptyMessage(100);
        timeHandler.sendEmptyMessage(101);
        todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MPermissions, which calls the annotated grant or denied method for
        // this request code.
        MPermissions.onRequestPermissionsResult(CheckActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(200)
    public void onLocationPermissionGranted() {
        // Starts delivering fixes to LocationReceiver; without this grant no fix arrives, and
        // checkCanPunch reports a location failure.
        locationClient.start();
    }

    @PermissionDenied(200)
    public void onLocationPermissionDenied() {
        showToast("访问定位权限失败，请在应用设置开启权限");
    }

    @PermissionGrant(201)
    public void onStoragePermissionGranted() {
        locationClient.start();
    }

    @PermissionDenied(201)
    public void onStoragePermissionDenied() {
        showToast("访问Sdcard权限失败，请在应用设置开启权限");
    }


    /**
     * Reads result.rule[0] with its attendancePlace (lat, lng, effectiveRange, attendancePlace
     * name) and result.size. When size is 1, result.result is read as a single object; when it is
     * 2, it is read as an array of the morning and evening records. Any missing key throws
     * JSONException, which logs the error and shows a toast.
     */
    private void queryAttendanceRule() {
        OkHttpUtils.get().url(ApiUrl.buildUrl("attendance/attendance/attendance/queryRule")).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("onError:" + e);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("response:" + response);
                try {
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    JSONObject rule = result.getJSONArray("rule").getJSONObject(0);
                    JSONObject place = rule.getJSONObject("attendancePlace");
                    ruleId = rule.getInt("id");
                    attendanceLat = place.getString("lat");
                    attendanceLng = place.getString("lng");
                    effectiveRange = place.getInt("effectiveRange");

                    recordCount = result.getInt("size");

                    onWorkTime = rule.getString("workHours");
                    offWorkTime = rule.getString("offHours");

                    // An empty work time falls back to 09:00:00 or 18:00:00 so the trimming below
                    // still finds a colon.
                    if (StringUtils.isEmpty(onWorkTime)) {
                        onWorkTime = "09:00:00";
                    }
                    if (StringUtils.isEmpty(offWorkTime)) {
                        offWorkTime = "18:00:00";
                    }

                    // Cuts at the last colon, so "09:00:00" becomes "09:00", the same form as the
                    // "HH:mm" times written by onPunchSuccess.
                    onWorkTime = onWorkTime.substring(0, onWorkTime.lastIndexOf(":"));
                    offWorkTime = offWorkTime.substring(0, offWorkTime.lastIndexOf(":"));
                    LogUtils.logError(onWorkTime);
                    LogUtils.logError(offWorkTime);

                    placeName = place.getString("attendancePlace");


                    if (recordCount == 1) {
                        JSONObject record = result.getJSONObject("result");
                        amPunchTime = record.getString("punchCardTime");
                        amTimeText.setText(amPunchTime);
                        amLocationText.setText(placeName);

                        updateOnWorkStatus(amPunchTime);

                        // One record means only the morning punch exists, so the evening marker
                        // shows the not-punched image.
                        offWorkStatus.setBackgroundResource(R.mipmap.check_n);

                    } else if (recordCount == 2) {
                        JSONArray records = result.getJSONArray("result");
                        JSONObject am = records.getJSONObject(0);
                        JSONObject pm = records.getJSONObject(1);

                        amPunchTime = am.getString("punchCardTime");
                        pmPunchTime = pm.getString("punchCardTime");

                        amTimeText.setText(amPunchTime);
                        amLocationText.setText(placeName);

                        pmTimeText.setText(pmPunchTime);
                        pmLocationText.setText(placeName);

                        updateOnWorkStatus(amPunchTime);
                        updateOffWorkStatus(pmPunchTime);

                    } else {

                        onWorkStatus.setBackgroundResource(R.mipmap.check_n);
                        offWorkStatus.setBackgroundResource(R.mipmap.check_n);
                        amTimeText.setText("");
                        amLocationText.setText("");
                        pmTimeText.setText("");
                        pmLocationText.setText("");
                    }

                    attendanceLatLng = new LatLng(Double.parseDouble(attendanceLat), Double.parseDouble(attendanceLng));

                    // Must follow the recordCount update above, because the button states are
                    // chosen from it.
                    updateButtonStates();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showSimpleToast(CheckActivity.this, "获取考勤规则失败，请联系管理员");
                }
            }
        });
    }

    /**
     * Compares the strings character by character, which matches clock order only while both are
     * zero-padded the same way. With onWorkTime "09:00", a punch at "08:59" or "09:00" gives a
     * result of 0 or more and counts as on time, while "09:05" gives a negative result and counts
     * as late.
     */
    private void updateOnWorkStatus(String amPunchTime) {
        int result = onWorkTime.compareTo(amPunchTime);
        if (result >= 0) {
            onWorkStatus.setBackgroundResource(R.mipmap.check_l);   //准时
        } else if (result < 0) {
            onWorkStatus.setBackgroundResource(R.mipmap.check_k);   //迟到
        }
    }

    /**
     * The comparison runs the other way here: with offWorkTime "18:00", a punch at "17:59" is
     * negative and counts as leaving early, while "18:00" or later counts as on time.
     */
    private void updateOffWorkStatus(String pmPunchTime) {
        int result = pmPunchTime.compareTo(offWorkTime);
        if (result >= 0) {
            offWorkStatus.setBackgroundResource(R.mipmap.check_l);  //准时
        } else if (result < 0) {
            offWorkStatus.setBackgroundResource(R.mipmap.check_k);  //早退
        }
    }

    /**
     * 0 records allow only the on-work button, 1 allows only off-work, and 2 allow neither. Any
     * other count leaves both buttons as they were.
     */
    private void updateButtonStates() {
        if (recordCount == 0) {
            onWorkButton.setClickable(true);
            offWorkButton.setClickable(false);
        } else if (recordCount == 1) {
            onWorkButton.setClickable(false);
            offWorkButton.setClickable(true);
        } else if (recordCount == 2) {
            onWorkButton.setClickable(false);
            offWorkButton.setClickable(false);
        }
    }

    /**
     * Requests high-accuracy bd09ll coordinates with an address. The address is needed because
     * LocationReceiver discards any fix whose address string is empty.
     */
    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        locationClient.setLocOption(option);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                finish();
                break;
            case R.id.rl_statistics_check:
                startActivity(new Intent(this, CheckStatisticsActivity.class));
                break;
            case R.id.refresh_image:
                // Throttles refresh to once per 1500 ms: a tap at t is accepted, a second tap at
                // t+1000 only shows a toast, and a tap at t+1600 is accepted.
                if (System.currentTimeMillis() - lastRefreshTime > 1500) {
                    locationClient.requestLocation();
                    refreshImage.startAnimation(rotateAnimation);
                    lastRefreshTime = System.currentTimeMillis();
                } else {
                    ToastUtils.showToast(CheckActivity.this, "请不要频繁刷新", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.im_btn_on_work:

                // checkCanPunch returns true only when a punch already happened today. The stored
                // flag then blocks a second on-work punch on this device.
                if (checkCanPunch(1)) {
                    if (!(Boolean) PrefsUtils.getValue(this, "isEntryCheck", false)) {
                        punch(onWorkButton, 1);
                    } else {
                        showToast("亲，你已经早签到，不能帮别人打卡哦");
                    }
                }

                break;
            case R.id.im_btn_off_work:

                // Off-work path; same flow as above with signType 0 and the isExitCheck flag.
                if (checkCanPunch(0)) {
                    if (!(Boolean) PrefsUtils.getValue(this, "isExitCheck", false)) {
                        punch(offWorkButton, 0);
                    } else {
                        showToast("亲，你已经签退，不能帮别人打卡哦");
                    }
                }

                break;
        }
    }

    /**
     * Returns true only when lastCheckDate, todayDate and locationDate are all the same day, so
     * onClick then checks the per-day flag itself. On the first punch of a day, when lastCheckDate
     * differs from today or is empty, it clears the flags and calls punch directly, then returns
     * false so onClick does not punch a second time.
     */
    public boolean checkCanPunch(int signType) {
        boolean isCanPunch = false;
        String lastCheckDate = getLastCheckDate();
        // Empty until LocationReceiver has accepted a fix, so this covers both a missing
        // permission and a failed fix.
        if (TextUtils.isEmpty(locationDate)) {
            showToast("定位失败！");
        } else {
            // The fix date from the location service must equal the device date; if they differ,
            // the punch is refused.
            if (todayDate.equals(locationDate)) {
                if (!lastCheckDate.equals("") && lastCheckDate.equals(todayDate)) {
                    if (lastCheckDate.equals(locationDate)) {
                        return true;
                    }
                } else {
                    // Clears the previous day's flags before the day's first punch, so they cannot
                    // block today.
                    resetCheckFlags();
                    punch(signType == 1 ? onWorkButton : offWorkButton, signType);
                }
            } else {
                showToast("亲，你手机的本地日期和网络日期没有同步，请修改后再进行打卡");
            }
        }
        return isCanPunch;
    }

    /**
     * Empty string until a punch succeeds; punch then stores todayDate under this key.
     */
    public String getLastCheckDate() {
        return (String) PrefsUtils.getValue(this, "lastCheckDate", "");
    }

    private void showToast(String msg) {
        ToastUtils.showToast(CheckActivity.this, msg, Toast.LENGTH_SHORT);
    }

    private void resetCheckFlags() {
        PrefsUtils.saveValue(this, "isEntryCheck", false);
        PrefsUtils.saveValue(this, "isExitCheck", false);
    }

    /**
     * signType 1 is on-work and 0 is off-work; it decides the JSON field, the labels and the
     * preference flag that are updated. The punch is sent only when the current fix lies inside
     * the rule's circle.
     */
    private void punch(final ImageButton button, final int signType) {
        if (SpatialRelationUtil.isCircleContainsPoint(attendanceLatLng, effectiveRange, currentLatLng)) {

            punchDialog = ProgressDialog.show(this, "", "打卡中...");
            // Cancelable, but each callback path dismisses it: onError, a rejected reply, or
            // onPunchSuccess.
            punchDialog.setCancelable(true);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("lat", latitude);
                jsonObject.put("lng", longitude);
                jsonObject.put("attendancePlace", address);
                jsonObject.put("attendanceRuleId", ruleId);
                jsonObject.put("signType", signType);     //0-签退，1-签到
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = ApiUrl.buildUrl("attendance/attendance/attendance/insert");
            // A reply with code "0" marks this punch done, sets its flag and records today's date
            // as lastCheckDate, which checkCanPunch relies on. Any other reply shows its message.
            OkHttpUtils.postString().url(url).content(jsonObject.toString()).mediaType(MediaType.parse("application/json;charset=utf-8")).build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.logError("onError:");
                    punchDialog.dismiss();
                    ToastUtils.showToast(CheckActivity.this.getApplicationContext(), "打卡失败，网络故障", Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.logError("response:" + response);
                    JSONObject reply = null;
                    try {
                        reply = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // reply is null when the body is not JSON; in that case the toast leaves out
                    // the server message.
                    if (reply == null || !"0".equals(reply.optString("code"))) {
                        punchDialog.dismiss();
                        showToast("打卡失败" + (reply == null ? "" : "：" + reply.optString("message")));
                        return;
                    }
                    onPunchSuccess(button, signType);
                    if (signType == 1) {
                        amLocationText.setText(address);
                        // Enables off-work right after a successful on-work punch, as
                        // updateButtonStates does for one record.
                        offWorkButton.setClickable(true);
                        PrefsUtils.saveValue(CheckActivity.this, "isEntryCheck", true);
                    } else {
                        pmLocationText.setText(address);
                        PrefsUtils.saveValue(CheckActivity.this, "isExitCheck", true);
                    }
                    PrefsUtils.saveValue(CheckActivity.this, "lastCheckDate", todayDate);
                }
            });

        } else {
            // The fix is outside the circle or not usable; the toast picks the reason. Zero
            // coordinates mean no fix has been accepted yet, and null rule strings mean the rule
            // response was never read.
            if (longitude == 0 || latitude == 0) {
                ToastUtils.showToast(this, "定位失败！", Toast.LENGTH_SHORT);
            } else if (attendanceLat == null || attendanceLng == null) {
                ToastUtils.showToast(this, "获取考勤地点失败，请联系管理员设置考勤地点！", Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast(this, "距离公司太远，无法打卡！", Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Shows the device's current "HH:mm" as the punch time and judges it against the work hours.
     * It disables the tapped button and shows a centred toast whose view is the success image, so
     * the toast text itself is not displayed.
     */
    private void onPunchSuccess(ImageButton button, int signType) {
        String currentTime = new SimpleDateFormat("HH:mm").format(new Date());
        button.setEnabled(false);
        punchDialog.dismiss();
        String toastString = "";
        int image = 0;
        if (signType == 1) {
            amTimeText.setText(currentTime);
            updateOnWorkStatus(currentTime);
            toastString = "签到成功";
            image = R.mipmap.oncheck1;

        } else {
            pmTimeText.setText(new SimpleDateFormat("HH:mm").format(new Date()));
            updateOffWorkStatus(currentTime);
            toastString = "签退成功";
            image = R.mipmap.offcheck1;
        }
        Toast toast = Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(image);
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeHandler.removeMessages(100);
        timeHandler.removeMessages(101);
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
    }

    /**
     * Keeps the latest usable fix in the activity's fields, and punch and checkCanPunch read from
     * them. A fix is used only when it has a non-empty address string; otherwise the old values
     * stay and a failure message is shown.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtils.logError("location:" + location.getLocType());
            LogUtils.logError("location:" + location.getAddrStr());
            LogUtils.logError("location:" + location.getCity());
            LogUtils.logError("location:" + location.getDistrict());
            LogUtils.logError("location:" + location.getStreet());
            LogUtils.logError("location:" + location.getLatitude());
            LogUtils.logError("location:" + location.getLongitude());
            LogUtils.logError("location:" + location.getTime());

            if (location != null & !TextUtils.isEmpty(location.getAddrStr())) {

                addressText.setText(location.getAddrStr());

                latitude = location.getLatitude();
                longitude = location.getLongitude();

                currentLatLng = new LatLng(latitude, longitude);

                address = location.getAddrStr();
                // Keeps the part of the fix time before the first space. checkCanPunch needs it to
                // be in the same yyyy-MM-dd form as todayDate.
                locationDate = location.getTime().split(" ")[0];

            } else {
                ToastUtils.showToast(CheckActivity.this, "定位失败", Toast.LENGTH_SHORT);
                addressText.setText("定位失败，请检查GPS");
            }
        }
    }

    /**
     * Builds text like "3月5日 星期三" in a fixed GMT+8 zone. Calendar.MONTH counts from 0, hence the
     * +1. DAY_OF_WEEK runs from 1 for Sunday, shown as 天, to 7 for Saturday, shown as 六.
     */
    public String getCurrentDateWeek() {
        String result = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        switch (week) {
            case 1:
                result = "天";
                break;
            case 2:
                result = "一";
                break;
            case 3:
                result = "二";
                break;
            case 4:
                result = "三";
                break;
            case 5:
                result = "四";
                break;
            case 6:
                result = "五";
                break;
            case 7:
                result = "六";
                break;
        }
        return month + "月" + day + "日 星期" + result;
    }

    /**
     * Clock text in a fixed GMT+8 zone, with each field passed through padZero. The seconds
     * field is why the handler ticks every second.
     */
    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return StringUtils.padZero(hour) + ":" + StringUtils.padZero(minute) + ":" + StringUtils.padZero(second);
    }
}
