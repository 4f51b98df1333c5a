/*
 * Runs at launch: it creates the app and data directories, fills an empty Apply table with eight
 * default entries, and then picks the next screen. A first run or a changed version name goes to
 * the guide and records both values. Otherwise the stored credentials decide between login and,
 * after an 800 ms splash, the main screen. Each route finishes this activity so it does not stay
 * behind the next screen.
 */
package com.bramebex.gridsplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.bean.Apply;
import com.bramebex.gridsplus.dao.ApplyDao;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.StatusBarUtils;
import com.bramebex.gridsplus.utils.StringUtils;

import java.io.File;

public class SplashActivity extends AppCompatActivity {
    private String userName;
    private String password;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createAppDirs();
        insertDefaultApplies();
        routeOnLaunch();
    }

    private void insertDefaultApplies() {
        ApplyDao applyDao = InitApplication.getInstance().getDaoSession().getApplyDao();
        // Seeding happens only when the table has no rows, so entries the user has changed are
        // never overwritten.
        if (applyDao.queryBuilder().list().size() == 0) {
            // images and texts are parallel arrays indexed by i, the loop length comes from
            // images, and i becomes each entry's position.
            int[] images = new int[]{R.mipmap.apply_project, R.mipmap.apply_task, R.mipmap.apply_chack,
                    R.mipmap.apply_notice, R.mipmap.apply_weekly, R.mipmap.apply_approval,
                    R.mipmap.apply_topic, R.mipmap.apply_agenda};
            String[] texts = new String[]{"项目", "任务", "考勤", "公告", "周报", "审批", "话题", "日程"};
            for (int i = 0; i < images.length; i++) {
                Apply apply = new Apply();
                apply.setPosition(i);
                apply.setResId(images[i]);
                apply.setApplyName(texts[i]);
                // Only the entries at indices 2 and 3 start flagged as added.
                if (i == 2 || i == 3) {
                    apply.setIsAdd(true);
                }
                applyDao.save(apply);
            }
        }
    }

    private void createAppDirs() {
        File file = new File(StringUtils.getAppDirPath());
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(StringUtils.getDataDirPath());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void routeOnLaunch() {
        LogUtils.logError("init");
        // PrefsUtils returns an Object that is cast to the type of the default, so each key must
        // be stored with that type.
        boolean isFirstRun = (boolean) PrefsUtils.getValue(this, "isFirstRun", true);
        String storedVersion = (String) PrefsUtils.getValue(this, "version", "");
        String curVersion = StringUtils.getVersionName(this);

        // A fresh install stores no version, so the empty default differs from the current name. A
        // version change after an update also sends the user back through the guide.
        if (isFirstRun || !storedVersion.equals(curVersion)) {
            PrefsUtils.saveValue(this, "isFirstRun", false);
            PrefsUtils.saveValue(this, "version", curVersion);
            gotoGuide();
        } else {
            userName = (String) PrefsUtils.getValue(this, "userName", "");
            password = (String) PrefsUtils.getValue(this, "password", "");
            // Either value being empty sends the user to login.
            if (userName.equals("") || password.equals("")) {
                gotoLogin();
            } else {
                // The splash layout is set only on this route, so the guide and login routes
                // switch screens without showing it.
                setContentView(R.layout.activity_splash);
                StatusBarUtils.setTranslucentStatus(this);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain();
                    }
                }, 800);
            }
        }
    }

    /**
     * The fade transition replaces the default animation, and finish removes the splash from the
     * back stack.
     */
    private void gotoMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("notLogin", true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }
}
