/*
 * Shows the user's QR-code card. The "result" extra is encoded as a QR bitmap with the app icon as
 * its logo, and once encoding succeeds the avatar, name and position are filled in from the other
 * extras. The toolbar's right button opens a PicturePopupWindow whose buttons share the card, save
 * it to the gallery, or open the QR content as a URI. The steps share state: qrBitmap is set only
 * by the encode callback and read by share and save; cacheDir is set in initData and used by
 * share; qrContent comes from the intent and serves as both the share link and the scan target.
 */
package com.bramebex.gridsplus.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.sharesdk.onekeyshare.OnekeyShare;
import com.bramebex.gridsplus.sharesdk.onekeyshare.OnekeyShareTheme;
import com.bramebex.gridsplus.utils.DensityUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.StringUtils;
import com.bramebex.gridsplus.utils.ToastUtils;
import com.bramebex.gridsplus.view.PicturePopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRCodeActivity extends BaseActivity {

	/**
	 * Stays null until encoding succeeds, which is why the Save button checks it.
	 */
	private Bitmap qrBitmap;

	private CircleImageView avatarView;
	private TextView nameText;
	private TextView positionText;

	private PicturePopupWindow sharePopup;

	private ImageView qrImageView;
	private String qrContent = null;
	/**
	 * Set in initData. share writes to dir/fileName through saveBitmapToFile, but passes cacheDir
	 * + fileName as the image path.
	 */
	private String cacheDir;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_userinfo_qrcode;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initToolbar();

		qrImageView = (ImageView) findViewById(R.id.iv_qr_code);
		avatarView = (CircleImageView) findViewById(R.id.civ_image);
		nameText = (TextView) findViewById(R.id.tv_username);
		positionText = (TextView) findViewById(R.id.tv_position);

		// Kept in a field because the share and scan actions use it after this method returns.
		qrContent = getIntent().getStringExtra("result");
		String url = getIntent().getStringExtra("url");
		String username = getIntent().getStringExtra("username");
		String position = getIntent().getStringExtra("position");
		generateQrCode(qrContent, url, username, position);

	}

	@Override
	protected void initData() {
		toolbarLeftImage.setVisibility(View.VISIBLE);
		toolbarTitle.setText("二维码名片");
		toolbarRightImage.setVisibility(View.VISIBLE);
		toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		toolbarRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The popup is built on the first tap and reused after that. The isShowing check
				// keeps a second tap from showing it twice.
				if (sharePopup == null) {
					sharePopup = new PicturePopupWindow(QRCodeActivity.this);
					sharePopup.setClickListener(menuClickListener);
				}
				if (!sharePopup.isShowing()) {
					sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

		cacheDir = StringUtils.getCacheDir();
	}

	private void generateQrCode(final String content, final String url,
			final String username, final String position) {
		Bitmap logo = BitmapFactory
				.decodeResource(getResources(), R.mipmap.icon);
		// Encodes at 230 dp converted to pixels, in black, with the app icon as the logo.
		QRCodeEncoder.encodeQRCode(content,
				DensityUtils.dpToPx(this, 230.0F), Color.BLACK, logo,
				new QRCodeEncoder.Delegate() {

					// On failure, qrBitmap stays null and the avatar, name and position keep their
					// layout contents.
					@Override
					public void onEncodeQRCodeFailure() {
					}

					@Override
					public void onEncodeQRCodeSuccess(Bitmap bitmap) {
						qrImageView.setImageBitmap(bitmap);
						qrBitmap = bitmap;
						// The avatar URL is PORTAL_URL with the url extra appended as-is. For
						// example, an extra of "/a.png" loads PORTAL_URL followed by "/a.png".
						Glide.with(QRCodeActivity.this)
								.load(com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + url)
								.into(avatarView);
						nameText.setText(username);
						positionText.setText(position);
					}
				});
	}

	/**
	 * Writes the bitmap as PNG at quality 100 to dir/fileName. An existing file is overwritten.
	 * Failures are only printed. The stream is closed in finally on every path.
	 */
	public void saveBitmapToFile(String dir, String fileName, Bitmap bitmap) {
		File myFile = new File(dir, fileName);
		// Logs the target path at error level whenever a file is written.
		LogUtils.logError(myFile.getPath());
		FileOutputStream fOut = null;
		try {
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
			fOut = new FileOutputStream(myFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

			fOut.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把图片插入到系统图库
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {

		// Writes a JPEG at quality 100 into a fixed folder under the external storage root, named
		// "gridsplusqrcode" + current millis + ".jpg". mkdir creates only that one folder level.
		File appDir = new File(Environment.getExternalStorageDirectory(), "格子+");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// 设置保存参数到sd中
		FileOutputStream fos = null;
		String fileName = "gridsplusqrcode" + System.currentTimeMillis()
				+ ".jpg";
		File file = new File(appDir, fileName);
		try {
			fos = new FileOutputStream(file);

			// 保存图片至sd
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			ToastUtils.showQuickToast(context, "保存照片成功");
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 将文件插入系统图库
		try {
			// Two steps follow: insertImage adds the file to the MediaStore, and the broadcast
			// asks the media scanner to index the file path.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
			// 通知图库更新
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + file)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the popup first, then acts on the id of the tapped button.
	 */
	public View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sharePopup.dismiss();

			switch (v.getId()) {

			case R.id.btnSharePic:
				// Passes silent=true, which share inverts to setSilent(false). The application
				// context is used for the share UI.
				share(QRCodeActivity.this.getApplication(), null, true);
				break;
			case R.id.btnSavePic:
				// Nothing to save until the QR bitmap is drawn.
				if (qrBitmap != null) {
					saveImageToGallery(QRCodeActivity.this, qrBitmap);
				}
				break;
			case R.id.btnScanPic:
				// Opens qrContent with ACTION_VIEW, so the system chooses a handler for that URI.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(qrContent));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Saves qrBitmap as a new PNG named "qrcode_" + millis + ".png" in cacheDir, then configures
	 * the share with the card holder's name as title and site, qrContent as every link, and the
	 * saved file as the image. A null platformToShare leaves the platform choice to the share UI.
	 */
	public void share(Context context, String platformToShare, boolean silent) {

		String fileName = "qrcode_" + System.currentTimeMillis() + ".png";
		saveBitmapToFile(cacheDir, fileName, qrBitmap);
		Log.v("path123", cacheDir + fileName);

		OnekeyShare oks = new OnekeyShare();
		// silent is inverted here: passing true turns silent mode off, so the edit page is shown.
		oks.setSilent(!silent);

		// 指定分享平台，和slient一起使用可以直接分享到指定的平台
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// title标题

		oks.setTitle(nameText.getText() + "的名片");
		// titleUrl跳转链接
		oks.setTitleUrl(qrContent);
		// imagePath是图片的本地路径
		oks.setImagePath(cacheDir + fileName);
		oks.setUrl(qrContent);
		// comment是我对这条分享的评论
		oks.setComment("分享");
		// site是分享此内容的网站名称
		oks.setSite(nameText.getText() + "的名片");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(qrContent);

		oks.setVenueName("格子加");

		// 启动分享GUI
		oks.show(context);
	}
}
