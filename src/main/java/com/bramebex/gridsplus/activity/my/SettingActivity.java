/*
 * Settings screen. It routes row taps to other screens, shows and clears the Glide disk cache,
 * logs out after confirmation, and checks for updates. An update check runs in this order: the tap
 * shows a progress dialog, checkUpdate requests storage permission, and PermissionUtils reports
 * back to permissionCallback, either directly or through onRequestPermissionsResult. The granted
 * path runs UpdateChecker and posts the dialog dismissal and any toast through uiHandler.
 */
package com.bramebex.gridsplus.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.utils.FileSizeUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.PermissionUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.UpdateChecker;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Button logoutButton;
	private View modifyPasswordView, clearCacheView, checkUpdateView,
			aboutUsView, defaultCompanyView;
	private TextView cacheSizeText;

	/**
	 * Once set, later cache taps do nothing for the life of this activity, and the label stays
	 * "0KB".
	 */
	private boolean cacheCleared;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initToolbar();

		logoutButton = (Button) findViewById(R.id.btn_user_logout);
		cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
		modifyPasswordView = findViewById(R.id.ll_modify_password);
		checkUpdateView = findViewById(R.id.ll_check_update);
		clearCacheView = findViewById(R.id.ll_clear_cache);
		aboutUsView = findViewById(R.id.ll_about_us);
		defaultCompanyView = findViewById(R.id.rl_set_default_company);

		modifyPasswordView.setOnClickListener(this);
		clearCacheView.setOnClickListener(this);
		checkUpdateView.setOnClickListener(this);
		aboutUsView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		// The toolbar back image shares this listener, and onClick finishes the activity for its
		// id.
		toolbarLeftImage.setOnClickListener(this);
		// 设置默认公司
		defaultCompanyView.setOnClickListener(this);
		toolbarLeftImage.setVisibility(View.VISIBLE);
		toolbarTitle.setText("设置");

		String cache;
		// The cache size is measured on the main thread from Glide's photo cache folder. Any
		// exception leaves the label with its layout text.
		try {
			cache = FileSizeUtils.formatFileSize(FileSizeUtils
					.getFolderSize(Glide.getPhotoCacheDir(this)));
			cacheSizeText.setText(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_left_image:
			finish();
			break;
		case R.id.ll_modify_password:
			// 跳转修改密码界面
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;
		case R.id.ll_check_update:
			// 检查更新
			showProgressDialog("检查新版本中");
			checkUpdate();
			break;
		case R.id.ll_about_us:

			// 进入关于我们页面
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
			// 进入设置默认公司页面
		case R.id.rl_set_default_company:
			startActivity(new Intent(this, DefaultCompanyActivity.class));
			break;
		case R.id.ll_clear_cache:

			// 清空缓存
			if (!cacheCleared) {
				// clearDiskCache runs on a new thread because Glide requires disk-cache clearing
				// off the main thread. The label and toast update right away, without waiting for
				// the thread to finish.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Glide.get(SettingActivity.this).clearDiskCache();
					}
				}).start();
				cacheCleared = true;
				cacheSizeText.setText("0KB");
				Toast.makeText(this, "清除缓存完成", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_user_logout:
			// Logout waits for confirmation. The negative button only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认退出当前账号吗?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout blanks the stored password and ends the server session (its
							// cookie), so the next login opens the default company. NEW_TASK |
							// CLEAR_TASK removes this task, so Back cannot return here.
							PrefsUtils.saveValue(SettingActivity.this, "password", "");
							InitApplication.getInstance().getCookieStore().removeAll();
							Intent intent = new Intent(SettingActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
			break;

		default:
			break;
		}
	}


	/**
	 * new Handler() binds to the Looper of the thread that first initializes this class. Being
	 * static, it is shared by every instance.
	 */
	public static Handler uiHandler = new Handler();

	/**
	 * The caller has already shown the progress dialog. Both the granted path and the denied path
	 * dismiss it.
	 */
	public void checkUpdate() {

		PermissionUtils.requestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, permissionCallback);
	}

	private final PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {

		@Override
		public void onPermissionGranted(int requestCode) {
			LogUtils.logError("onPermissionGranted:" + requestCode);
			// Only a grant for the write-storage request starts the check.
			if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE) {
				UpdateChecker.checkUpdate(SettingActivity.this, new UpdateChecker.UpdateCallback() {

					@Override
					public void onUpdateResult(final int resultCode, boolean hasReceivedNewVersion) {
						// Every UI step goes through uiHandler, so it runs on that handler's
						// thread whichever thread delivers the result.
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
							}
						});
						// A nonzero resultCode is shown to the user as an error code. A 0 result
						// with a new version shows nothing here.
						if (resultCode != 0) {
							uiHandler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(SettingActivity.this, "检查更新失败，错误码:" + resultCode, Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							if (!hasReceivedNewVersion) {
								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				});
			}
		}

		@Override
		public void onPermissionDenied(int requestCode) {
			LogUtils.logError("onPermissionDenied:" + requestCode);
			// No check runs, so the dialog shown for it goes.
			dismissProgressDialog();
			Toast.makeText(SettingActivity.this, R.string.permission_denied_hint, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Forwards the system's permission result to PermissionUtils, so the same permissionCallback
	 * receives it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
	}
}
