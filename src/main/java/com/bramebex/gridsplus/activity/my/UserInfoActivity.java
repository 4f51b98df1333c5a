/*
 * Shows an employee's profile card, received through the "employee" Parcelable extra, and lets the
 * user edit gender, mobile, email and birthday in place or open an avatar editor. Each edit goes
 * through a dialog, stores the new value in one of four cached fields, and calls updateUserInfo.
 * That method posts all four fields as one JSON body, so a single edit also resends the other
 * three unchanged. A label is refreshed right after its request is dispatched, while the server's
 * answer only shows as a toast. On leaving, the cached fields are copied onto the employee, which
 * is returned to the caller under result code 100. Avatar changes come back through
 * onActivityResult and are broadcast on EventBus.
 */
package com.bramebex.gridsplus.activity.my;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.bean.Employee;
import com.bramebex.gridsplus.biz.CommonResult;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.receiver.NameEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.FormValidator;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private TextView departmentView;
    private TextView positionView;
    private TextView numberView;
    private TextView createDateView;
    private TextView phoneView;
    private TextView emailView;
    private TextView birthdayView;

    /**
     * Holds the row picked in the gender dialog between its item clicks and its confirm button; it
     * is meaningful only while that dialog is open.
     */
    private int sexIndex = 0;
    /**
     * The last values set for the four editable fields, starting from the employee's own values.
     * Every updateUserInfo call and onBackPressed read these rather than the labels.
     */
    private String gender;
    private String mobile;
    private String email;
    private String birthday;

    /**
     * Date the birthday picker opens on. It starts at today and afterwards holds the last picked
     * date; month is zero-based, as Calendar and DatePicker use it.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    private Employee employee;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();

        avatarView = (CircleImageView) findViewById(R.id.civ_image);
        nameView = (TextView) findViewById(R.id.tv_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        departmentView = (TextView) findViewById(R.id.tv_department);
        positionView = (TextView) findViewById(R.id.tv_position);
        numberView = (TextView) findViewById(R.id.tv_number);
        createDateView = (TextView) findViewById(R.id.tv_create_date);
        phoneView = (TextView) findViewById(R.id.tv_phone_number);
        emailView = (TextView) findViewById(R.id.tv_email);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);

        // toolbarLeftImage and toolbarTitle are not declared here; they come from BaseActivity.
        // All six clickable views share this activity as listener and are told apart by id in
        // onClick.
        toolbarLeftImage.setOnClickListener(this);
        findViewById(R.id.rl_user_info).setOnClickListener(this);
        findViewById(R.id.rl_user_sex).setOnClickListener(this);
        findViewById(R.id.rl_user_phone).setOnClickListener(this);
        findViewById(R.id.rl_user_email).setOnClickListener(this);
        findViewById(R.id.rl_user_birthday).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Relies on the views found in initView; with a null employee only the toolbar and date
        // fields are set and every label keeps its layout default.
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("个人名片");

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, e.g. May gives 4, which matches what DatePickerDialog
        // expects for its initial month.
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        employee = getIntent().getParcelableExtra("employee");

        if (employee != null) {
            LogUtils.logError(ApiUrl.PORTAL_URL + employee.getHeadImgUrl());
            // headImgUrl is relative, so the portal base is prefixed, e.g. "downLoad?id=abc"
            // becomes PORTAL_URL + "downLoad?id=abc".
            Glide.with(this).load(ApiUrl.PORTAL_URL + employee.getHeadImgUrl()).into(avatarView);
            nameView.setText(employee.getUserName());
            gender = employee.getGender();
            // "1" shows male and "2" female. Any other non-empty code matches no branch and leaves
            // the label as the layout gives it, while gender still holds that raw code.
            if (TextUtils.isEmpty(gender)) {
                sexView.setText("暂无性别");
            } else if ("1".equals(gender)) {
                sexView.setText("男");
            } else if ("2".equals(gender)) {
                sexView.setText("女");
            }

            if(TextUtils.isEmpty(employee.getOrganName())){
                departmentView.setText("暂无分配部门");
            } else {
                departmentView.setText(employee.getOrganName());
            }
            if (TextUtils.isEmpty(employee.getStaffId())) {
                numberView.setText("暂无工号");
            } else {
                numberView.setText(employee.getStaffId());
            }
            if(TextUtils.isEmpty(employee.getPosition())){
                positionView.setText("暂无职位");
            } else {
                positionView.setText(employee.getPosition());
            }
            if (TextUtils.isEmpty(employee.getActiveDate())) {
                createDateView.setText("暂无日期");
            } else {
                createDateView.setText(employee.getActiveDate());
            }

            mobile = employee.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                phoneView.setText("暂无号码");
            } else {
                phoneView.setText(mobile);
            }

            email = employee.getEmail();
            if (TextUtils.isEmpty(email)) {
                emailView.setText("暂无邮箱");
            } else {
                emailView.setText(email);
            }

            birthday = employee.getBirthday();
            if (TextUtils.isEmpty(birthday)) {
                birthdayView.setText("暂无生日");
            } else {
                birthdayView.setText(birthday);
            }
        }
    }

    /**
     * The employee handed back holds the values really set (the cached fields), not the labels,
     * which may show a placeholder.
     */
    @Override
    public void onBackPressed() {
        employee.setGender(gender);
        employee.setMobile(mobile);
        employee.setEmail(email);
        employee.setBirthday(birthday);

        // The caller reads the updated employee from the "data" extra.
        Intent intent = new Intent();
        intent.putExtra("data", employee);
        setResult(100, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_image:
                // The toolbar arrow reuses onBackPressed, so both ways out return the edited
                // employee.
                onBackPressed();
                break;

            case R.id.rl_user_info:
                Intent intent = new Intent(this, ModifyAvatarActivity.class);
                intent.putExtra("imageUrl", ApiUrl.PORTAL_URL + employee.getHeadImgUrl());
                // Result code 200 from the avatar screen is what onActivityResult acts on; request
                // code 100 is not checked there.
                startActivityForResult(intent, 100);
                break;

            case R.id.rl_user_sex:
                // The local sexIndex hides the field of the same name, hence the qualified
                // assignments below. Only "1" preselects male (index 0); "2", empty or any other
                // code preselects female (index 1).
                int sexIndex;
                if ("1".equals(gender)) {
                    sexIndex = 0;
                } else {
                    sexIndex = 1;
                }
                // 未点选时确认应沿用预选项
                UserInfoActivity.this.sexIndex = sexIndex;
                final String[] sexItems = new String[]{"男", "女"};
                new AlertDialog.Builder(this)
                        .setTitle("选择性别")
                        .setSingleChoiceItems(sexItems, sexIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position of the tapped row, 0 for male and 1 for
                                // female.
                                UserInfoActivity.this.sexIndex = which;
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps the chosen row back to a code: index 0 gives "1", index 1
                                // gives "2".
                                if ("男".equals(sexItems[UserInfoActivity.this.sexIndex])) {
                                    gender = "1";
                                } else if ("女".equals(sexItems[UserInfoActivity.this.sexIndex])) {
                                    gender = "2";
                                }
                                try {
                                    updateUserInfo(gender, mobile, email, birthday);
                                    sexView.setText(sexItems[UserInfoActivity.this.sexIndex]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reset after confirm. Cancel leaves the field as it was, but the
                                // next opening overwrites it before the dialog shows.
                                UserInfoActivity.this.sexIndex = 0;
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;

            case R.id.rl_user_phone:
                View phoneDialogView = LayoutInflater.from(this).inflate(R.layout.view_userinfo_modify, null);
                final EditText phoneInput = (EditText) phoneDialogView.findViewById(R.id.et);
                new AlertDialog.Builder(this)
                        .setTitle("修改手机号")
                        .setView(phoneDialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Standard AlertDialog buttons dismiss the dialog, so on invalid
                                // input the toast appears, mobile keeps its old value and the user
                                // must reopen the dialog to retry.
                                String input = phoneInput.getText().toString();
                                if (FormValidator.isPhoneNumber(input)) {
                                    mobile = input;
                                    try {
                                        updateUserInfo(gender, mobile, email, birthday);
                                        phoneView.setText(mobile);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(UserInfoActivity.this, "请输入正确的11位手机号!", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                break;

            case R.id.rl_user_email:
                View emailDialogView = LayoutInflater.from(this).inflate(R.layout.view_userinfo_modify, null);
                final EditText emailInput = (EditText) emailDialogView.findViewById(R.id.et);
                new AlertDialog.Builder(this)
                        .setTitle("修改邮箱")
                        .setView(emailDialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String input = emailInput.getText().toString();
                                // Same flow as the phone dialog: only input that FormValidator
                                // accepts replaces email and triggers a request.
                                if (FormValidator.isEmail(input)) {
                                    email = input;
                                    try {
                                        updateUserInfo(gender, mobile, email, birthday);
                                        emailView.setText(email);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(UserInfoActivity.this, "请输入正确格式的邮箱!", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();


                break;

            case R.id.rl_user_birthday:
                // Opens on the last picked date, or on today before any pick.
                DatePickerDialog dateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, dayOfMonth);
                dateDialog.setCanceledOnTouchOutside(true);
                dateDialog.setCancelable(false);
                dateDialog.show();
                break;
        }
    }

    /**
     * Picking a date updates the stored date fields first, so the next opening of the picker
     * starts on the chosen day.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            UserInfoActivity.this.year = year;
            UserInfoActivity.this.month = monthOfYear;
            UserInfoActivity.this.dayOfMonth = dayOfMonth;

            updateBirthday();
        }

        private void updateBirthday() {
            // No zero padding is applied: year 1990, monthOfYear 4 and day 7 give "1990-5-7",
            // since the zero-based month is shifted by one.
            birthday = year + "-" + (month + 1) + "-" + dayOfMonth;
            try {
                updateUserInfo(gender, mobile, email, birthday);
                birthdayView.setText(birthday);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError("resultCode:" + resultCode);
        // The id extra becomes the new relative head image path, e.g. id "abc" gives
        // "downLoad?id=abc". It is stored on the employee even when isUpdate is false, but the
        // image is reloaded and the event posted only when isUpdate is true.
        if (resultCode == 200) {
            boolean isUpdate = data.getBooleanExtra("isUpdate", false);
            String url = "downLoad?id=" + data.getStringExtra("id");
            employee.setHeadImgUrl(url);
            LogUtils.logError("isUpdate:" + isUpdate);
            if (isUpdate) {
                Glide.with(this).load(ApiUrl.PORTAL_URL + url).into(avatarView);
                // 修改头像成功，发送事件通知
                EventBus.getDefault().post(new NameEvent(url));
            }
        }
    }

    /**
     * Always sends the full set of editable fields, not only the one changed. With org.json,
     * putting a null value removes that key, so a field never set is left out of the body.
     */
    private void updateUserInfo(String gender, String phone, String email, String birthday) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gender", gender);
        jsonObject.put("mobile", phone);
        jsonObject.put("email", email);
        jsonObject.put("birthday", birthday);

        // The call is asynchronous. Callers update their label right after this returns, before
        // any response arrives.
        OkHttpUtils
                .postString()
                .url(ApiUrl.buildUrl("core/employee/update"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // A transport failure is only logged; no toast is shown and the label
                        // already changed stays as it is.
                        e.printStackTrace();
                    }

                    public void parseResponse(String response) {
                        CommonResult commonResult = GsonUtils.fromJsonString(response, CommonResult.class);
                        // A code of "0" counts as success; any other code, including a missing
                        // one, shows the failure toast.
                        if ("0".equals(commonResult.getCode())) {
                            Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserInfoActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
