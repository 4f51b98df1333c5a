/*
 * Robolectric tests of the user's own profile: editing the email, refusing an invalid one,
 * uploading a new avatar and drawing the QR card. The server is started once for the class and
 * nothing stops or resets it between tests, so its data carries over; that is why the
 * invalid-email test compares with the value read before it. myCard signs in and opens
 * UserInfoActivity, keeping main and the intent it used so results can be handed back.
 * serverEmployee reads the server's stored record directly, independent of the UI.
 */
package com.bramebex.gridsplus.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private MainActivity main;
    /**
     * Kept so a result from the card can be delivered to main against the same intent.
     */
    private Intent toCard;

    /** Logs in as 张伟 and opens my card from the Me tab. */
    private UserInfoActivity myCard() {
        main = LoggedIn.main("13800000001", "123456");
        main.findViewById(R.id.tab_rl_my).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_user_info).performClick();
        toCard = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserInfoActivity.class, toCard).setup().get();
    }

    private static void editEmail(UserInfoActivity card, String email) {
        card.findViewById(R.id.rl_user_email).performClick();
        // Taken from ShadowAlertDialog, which tracks the platform AlertDialog the email editor
        // uses.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String serverEmployee(String key) {
        // Reads one field of employee 2001 in tenant 10001 as stored on the server.
        return TestServer.server().employee("10001", "2001").get(key).getAsString();
    }

    @Test
    public void anEditedEmailIsSavedAndHandedBack() {
        UserInfoActivity card = myCard();
        editEmail(card, "zw@newmail.test");
        TestServer.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("zw@newmail.test", serverEmployee("email"));

        // Back sets the card's result; activities built on their own are not linked, so the result
        // is delivered to main by hand.
        card.onBackPressed();
        shadowOf(main).receiveResult(toCard, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // The new email replaces the old one, and the other fields of the current employee stay as
        // they were.
        assertEquals("zw@newmail.test", main.getCurrentEmployee().getEmail());
        assertEquals("13800000001", main.getCurrentEmployee().getMobile());
        assertEquals("1", main.getCurrentEmployee().getGender());
    }

    @Test
    public void anInvalidEmailIsRefused() {
        UserInfoActivity card = myCard();
        String before = serverEmployee("email");
        editEmail(card, "not-an-email");
        // Idles the looper so the validation toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入正确格式的邮箱!", ShadowToast.getTextOfLatestToast());
        // Neither the label nor the server changed, so the refused value was never sent.
        assertEquals(before, ((TextView) card.findViewById(R.id.tv_email)).getText().toString());
        assertEquals(before, serverEmployee("email"));
    }

    @Test
    public void aNewAvatarIsUploadedAndShown() throws Exception {
        UserInfoActivity card = myCard();
        // Inside the card the same row id opens the avatar editor.
        card.findViewById(R.id.rl_user_info).performClick();
        Intent toAvatar = shadowOf(card).getNextStartedActivity();
        final ModifyAvatarActivity avatar = Robolectric.buildActivity(ModifyAvatarActivity.class, toAvatar).setup().get();
        avatar.findViewById(R.id.toolbar_right_text).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File png = new File(avatar.getCacheDir(), "me.png");
        // The picked file holds PNG bytes supplied by the test server.
        Files.write(png.toPath(), TestServer.server().avatarPng("me"));
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestServer.waitFor(avatar::isFinishing);
        // The avatar screen finishes with result code 200 and the uploaded file's id under "id".
        assertEquals(200, shadowOf(avatar).getResultCode());
        String id = shadowOf(avatar).getResultIntent().getStringExtra("id");
        // The file stored on the server is as long as the file picked, so the whole file was
        // uploaded.
        assertEquals(png.length(), TestServer.server().file(Integer.parseInt(id)).bytes.length);

        // Handing the result to the card makes it save the new avatar URL, built as "downLoad?id="
        // plus the file id, on the server and in main.
        shadowOf(card).receiveResult(toAvatar, 200, shadowOf(avatar).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("downLoad?id=" + id, serverEmployee("headImgUrl"));
        assertEquals("downLoad?id=" + id, main.getMyHeadImgUrl());
    }

    @Test
    public void theQrCardEncodesTheCardUrl() throws Exception {
        main = LoggedIn.main("13800000001", "123456");
        main.findViewById(R.id.tab_rl_my).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.rl_my_qrcode).performClick();
        // The controller is kept so the remaining lifecycle steps can run later; only create runs
        // now.
        ActivityController<QRCodeActivity> c = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(main).getNextStartedActivity());
        QRCodeActivity qr = c.create().get();
        qr.findViewById(R.id.toolbar_right_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnSavePic).performClick(); // saved before the code was drawn, it threw
        // The rest of the lifecycle lets the screen draw the code.
        c.start().postCreate(null).resume().visible();
        final ImageView image = (ImageView) qr.findViewById(R.id.iv_qr_code);
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("张伟", ((TextView) qr.findViewById(R.id.tv_username)).getText().toString());

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap's pixels are read out and decoded with ZXing; PURE_BARCODE is set because the
        // image holds only the code.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The URL is the portal, then "qrcode/mobile/", then account id 2001 and tenant 10001 in
        // that order.
        assertEquals(ApiUrl.PORTAL_URL + "qrcode/mobile/2001/10001", text);
    }
}
