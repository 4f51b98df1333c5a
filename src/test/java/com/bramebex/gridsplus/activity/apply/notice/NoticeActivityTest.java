package com.bramebex.gridsplus.activity.apply.notice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.activity.my.PhotoViewActivity;
import com.bramebex.gridsplus.bean.Notice;
import com.bramebex.gridsplus.utils.StringUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    private static AddNoticeActivity addNotice() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        TestServer.waitFor(() -> !main.getOrgans().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(AddNoticeActivity.class).setup().get();
    }

    @Test
    public void publishedNoticeIsReadByAnotherWithItsPictureAndAttachment() throws Exception {
        AddNoticeActivity form = addNotice();
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "hall.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        File agenda = new File(app.getFilesDir(), "agenda.txt");
        Files.write(agenda.toPath(), "议程：颁奖、抽奖".getBytes(StandardCharsets.UTF_8));

        ((EditText) form.findViewById(R.id.edt_title)).setText("年会通知");
        ((EditText) form.findViewById(R.id.edt_detail)).setText("周五下午三点开年会");
        GridView grid = form.findViewById(R.id.gv_picture);
        grid.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        form.findViewById(R.id.tv_annex).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(agenda)));
        form.findViewById(R.id.edt_title).requestFocus();
        form.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject stored = TestServer.server().row("announcements", "title", "年会通知");
        assertTrue(stored.get("content").getAsString().contains("<img src=" + com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "downLoad?id="));

        LoggedIn.main("13800000002", "123456");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.lv_notice_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        int position = 0;
        while (!"年会通知".equals(((Notice) list.getAdapter().getItem(position)).getTitle())) {
            position++;
        }
        int unread = list.getAdapter().getCount();
        list.performItemClick(null, position, 0);
        TextView readTab = notices.findViewById(R.id.tv_read);
        TestServer.waitFor(() -> list.getAdapter().getCount() == unread - 1);
        assertEquals("已读(1)", readTab.getText().toString());
        assertEquals("2002", TestServer.server().row("announcementAccounts", "announcementId",
                stored.get("id").getAsString()).get("accountId").getAsString());

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        TextView annex = detail.findViewById(R.id.tv_annex);
        TextView departments = detail.findViewById(R.id.tv_department);
        TestServer.waitFor(() -> "agenda.txt".contentEquals(annex.getText()) && departments.length() > 0);
        assertEquals("星河科技有限公司", departments.getText().toString());
        assertTrue(detail.findViewById(R.id.ll_annex).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView content = detail.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("周五下午三点开年会"));
        Spanned html = (Spanned) content.getText();
        html.getSpans(0, html.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.ll_annex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File downloaded = new File(StringUtils.getDownloadPath() + stored.get("annexpath").getAsString(), "agenda.txt");
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("文件已下载到"));
        assertEquals("议程：颁奖、抽奖", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noticeWithoutAttachmentOpensWithoutAnnexRow() {
        AddNoticeActivity form = addNotice();
        ((EditText) form.findViewById(R.id.edt_title)).setText("停电通知");
        ((EditText) form.findViewById(R.id.edt_detail)).setText("周六全天停电");
        form.findViewById(R.id.edt_title).requestFocus();
        form.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(form::isFinishing);
        String id = TestServer.server().row("announcements", "title", "停电通知").get("id").getAsString();
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent().putExtra("noticeId", id)).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        TestServer.waitFor(() -> "停电通知".contentEquals(title.getText()));
        assertFalse(detail.findViewById(R.id.ll_annex).isShown());
    }

    @Test
    public void noticeWithoutTitleIsRefused() {
        AddNoticeActivity form = addNotice();
        ((EditText) form.findViewById(R.id.edt_detail)).setText("没有标题的公告");
        form.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("标题输入不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}
