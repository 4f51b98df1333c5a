/*
 * Robolectric tests that drive the notice screens against TestServer. The main test publishes a
 * notice with a picture and an attachment through AddNoticeActivity, then reads it as a second
 * account, checks its detail, and downloads the attachment twice: once cut off halfway, once
 * whole. Other tests cover list paging offline and online, the read and unread tab counts, and
 * refusals for a notice with no departments or no title. Helpers log in and open the form
 * (addNotice), add rows straight into the server's announcements table (notice), and call the
 * refresh layout's handler (pull).
 */
package com.bramebex.gridsplus.activity.apply.notice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Runs before every test, so the logins and added rows below always have a running server to
     * talk to.
     */
    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        // Paired with the LoggedIn.main calls each test makes.
        LoggedIn.close();
    }

    /**
     * Waits until the main screen has loaded its organs, because the form publishes to them; the
     * refusal test shows that an empty list makes publishing fail. Both storage permissions are
     * granted first, so picking a file is not held up by a permission request.
     */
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
        File picture = new File(app.getFilesDir(), "hall"); // no dot: uploaded as .png (the suffix threw)
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        File agenda = new File(app.getFilesDir(), "agenda.txt");
        Files.write(agenda.toPath(), "议程：颁奖、抽奖".getBytes(StandardCharsets.UTF_8));

        ((EditText) form.findViewById(R.id.edt_title)).setText("年会通知");
        ((EditText) form.findViewById(R.id.edt_detail)).setText("周五下午三点开年会");
        // Tapping cell 0 starts the picture picker, and the result fed back carries the file path
        // under "select_result", the way the picker returns its selection.
        GridView grid = form.findViewById(R.id.gv_picture);
        grid.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // The attachment chooser's result carries the file as its Uri data.
        form.findViewById(R.id.tv_annex).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(agenda)));
        form.findViewById(R.id.edt_title).requestFocus();
        form.findViewById(R.id.toolbar_right_text).performClick();
        // Publishing is asynchronous: the form finishes only when the server accepts the notice,
        // and it reports RESULT_OK to its caller.
        TestServer.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject stored = TestServer.server().row("announcements", "title", "年会通知");
        // The stored HTML holds an img tag that points at the portal's downLoad URL, which shows
        // the picture was uploaded as a file and referenced by id.
        assertTrue(stored.get("content").getAsString().contains("<img src=" + com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "downLoad?id="));

        // The reader is a second account; the read record asserted below names it 2002.
        LoggedIn.main("13800000002", "123456");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.lv_notice_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        int position = 0;
        // Other notices may share the list, so the loop scans for the title. It would run past the
        // end and throw if the notice were missing.
        while (!"年会通知".equals(((Notice) list.getAdapter().getItem(position)).getTitle())) {
            position++;
        }
        // Reading moves a notice from the unread list to the read tab. The unread count is taken
        // first so the wait can expect exactly one fewer row and "已读(1)".
        int unread = list.getAdapter().getCount();
        list.performItemClick(null, position, 0);
        TextView readTab = notices.findViewById(R.id.tv_read);
        TestServer.waitFor(() -> list.getAdapter().getCount() == unread - 1);
        assertEquals("已读(1)", readTab.getText().toString());
        // The server records a read as an announcementAccounts row that links the notice id to the
        // reader.
        assertEquals("2002", TestServer.server().row("announcementAccounts", "announcementId",
                stored.get("id").getAsString()).get("accountId").getAsString());

        // The detail screen is built from the intent that the list tap started, so it opens
        // exactly the notice that was tapped.
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        TextView annex = detail.findViewById(R.id.tv_annex);
        TextView departments = detail.findViewById(R.id.tv_department);
        // Waits until both the attachment name and the department text are filled in, because the
        // assertions below read both.
        TestServer.waitFor(() -> "agenda.txt".contentEquals(annex.getText()) && departments.length() > 0);
        assertEquals("星河科技有限公司", departments.getText().toString());
        assertTrue(detail.findViewById(R.id.ll_annex).isShown());
        // Moves the main looper's clock on 500 ms so that delayed posts for the content run before
        // its spans are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView content = detail.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("周五下午三点开年会"));
        Spanned html = (Spanned) content.getText();
        // the picture's place keeps its size: it is far from filling the screen
        assertEquals(detail.getResources().getDrawable(R.mipmap.site).getIntrinsicHeight(),
                html.getSpans(0, html.length(), ImageSpan.class)[0].getDrawable().getBounds().height(), 1);
        // The first clickable span is the picture; tapping it must open PhotoViewActivity.
        html.getSpans(0, html.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // the connection drops halfway through the first download
        File downloaded = new File(StringUtils.getDownloadPath() + stored.get("annexpath").getAsString(), "agenda.txt");
        List<Interceptor> interceptors = OkHttpUtils.getInstance().getOkHttpClient().interceptors();
        // Lets the request through, keeps only the first 6 bytes of the body, and announces a
        // length of 100. Once those 6 bytes are used up, the source throws "connection reset"
        // instead of reporting the end, so the read fails partway through.
        Interceptor drop = chain -> {
            Response r = chain.proceed(chain.request());
            Buffer half = new Buffer().write(r.body().bytes(), 0, 6);
            Source dropped = new ForwardingSource(half) {
                @Override
                public long read(Buffer sink, long count) throws IOException {
                    long n = super.read(sink, count);
                    if (n == -1) {
                        throw new IOException("connection reset");
                    }
                    return n;
                }
            };
            return r.newBuilder().body(ResponseBody.create(r.body().contentType(), 100, Okio.buffer(dropped))).build();
        };
        // The interceptor goes on the client that OkHttpUtils shares, so it must be removed before
        // the second download, or that one would be cut off too.
        interceptors.add(drop);
        detail.findViewById(R.id.ll_annex).performClick();
        // Item 1 of the attachment dialog starts the download.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.waitFor(() -> "下载发生错误".equals(ShadowToast.getTextOfLatestToast()));
        interceptors.remove(drop);
        // A failed download must leave no file behind at the target path.
        assertFalse(downloaded.exists());

        detail.findViewById(R.id.ll_annex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Without the interceptor the same steps finish, and the saved file holds the full UTF-8
        // text.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("文件已下载到"));
        assertEquals("议程：颁奖、抽奖", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noticeFromAMainScreenWithoutDepartmentsIsRefused() {
        MainActivity main = LoggedIn.main("13800000001", "123456");
        TestServer.waitFor(() -> !main.getOrgans().isEmpty());
        // Empties the main screen's organs after they load, so the form has no department to send
        // to; the server refuses, a toast shows, and the form stays open.
        main.getOrgans().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddNoticeActivity form = Robolectric.buildActivity(AddNoticeActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_title)).setText("无部门通知");
        ((EditText) form.findViewById(R.id.edt_detail)).setText("发给谁");
        form.findViewById(R.id.edt_title).requestFocus();
        form.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(() -> "发布公告失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    /** A notice of 刘洋's company (10002), published by him, the i-th of a day. */
    private static void notice(int i) {
        JsonObject n = new JsonObject();
        n.addProperty("id", TestServer.server().newId());
        n.addProperty("tenantId", "10002");
        n.addProperty("accountId", "2005");
        n.addProperty("username", "刘洋");
        // i becomes the minute, so i = 7 gives 10:07:00 and a larger i is a later notice; %02d
        // keeps two digits, so only i below 60 makes a valid time.
        n.addProperty("day", String.format("2020-01-01 10:%02d:00", i));
        n.addProperty("title", "通知" + i);
        n.addProperty("content", "内容" + i);
        n.addProperty("level", "0");
        n.addProperty("type", "1");
        // An empty organIds array, so the row names no department.
        n.add("organIds", new JsonArray());
        TestServer.server().table("announcements").add(n);
    }

    /** The list's pull-down (refresh) or pull-up (more), as the refresh layout calls it. */
    private static void pull(NoticeActivity notices, boolean more) {
        PtrFrameLayout layout = notices.findViewById(R.id.pcf_layout);
        // Reads the layout's private "handler" field and calls its callbacks directly, as a pull
        // gesture would.
        PtrHandler2 handler = ReflectionHelpers.getField(layout, "handler");
        if (more) {
            handler.onLoadMoreBegin(layout);
        } else {
            handler.onRefreshBegin(layout);
        }
        // Returns only when no HTTP call is running and the main looper is idle, so the reply has
        // been shown before the caller asserts.
        TestServer.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void pagesReadNoticesAndNewNoticesAreListedOnce() throws IOException {
        LoggedIn.main("13800000005", "123456");
        // Twelve notices, more than one page: the first pull shows 10 unread and the second page
        // brings the count to 12.
        for (int i = 1; i <= 12; i++) {
            notice(i);
        }
        // opened offline: the first page comes with a pull down, the second fails, the next pull loads it
        NoticeActivity[] opened = new NoticeActivity[1];
        // With the server unreachable the screen's first load fails; the activity is handed out
        // through an array because the lambda cannot assign a local.
        TestServer.offline(() -> {
            opened[0] = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            TestServer.waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        NoticeActivity notices = opened[0];
        ListView list = notices.findViewById(R.id.lv_notice_list);
        TextView unreadTab = notices.findViewById(R.id.tv_unread);
        TextView readTab = notices.findViewById(R.id.tv_read);
        pull(notices, false);
        assertEquals("未读(10)", unreadTab.getText().toString());
        // Clears the old failure toast so that the next assertion can only see a fresh one.
        ShadowToast.reset();
        TestServer.offline(() -> {
            pull(notices, true);
            assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
        });
        pull(notices, true);
        assertEquals("未读(12)", unreadTab.getText().toString());

        // 通知11 read, tapped again on the read tab, and a refresh there
        list.performItemClick(null, 1, 1);
        TestServer.waitFor(() -> "已读(1)".contentEquals(readTab.getText()));
        readTab.performClick();
        // Tapping the read notice again and refreshing the read tab must leave both counts
        // unchanged, so a notice is never counted as read twice.
        list.performItemClick(null, 0, 0);
        pull(notices, false);
        assertEquals("已读(1)", readTab.getText().toString());
        assertEquals("未读(11)", unreadTab.getText().toString());

        // back from adding 通知13: the list starts again from the newest page
        notice(13);
        // The toolbar opens the add screen; feeding back RESULT_OK makes the list reload from its
        // newest page. The first page then holds 通知13 down to 通知4; 通知11 is already read, which
        // leaves 9 unread.
        notices.findViewById(R.id.toolbar_right_text).performClick();
        shadowOf(notices).receiveResult(shadowOf(notices).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        TestServer.waitFor(() -> "已读(1)".contentEquals(readTab.getText()) && "未读(9)".contentEquals(unreadTab.getText()));
        unreadTab.performClick();
        // On the unread tab the newest notice, 通知13, comes first.
        assertEquals("通知13", ((Notice) list.getAdapter().getItem(0)).getTitle());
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
        // Opens the detail directly from a noticeId extra rather than through the list.
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent().putExtra("noticeId", id)).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        TestServer.waitFor(() -> "停电通知".contentEquals(title.getText()));
        // With no attachment stored, the attachment row stays hidden.
        assertFalse(detail.findViewById(R.id.ll_annex).isShown());
    }

    @Test
    public void noticeWithoutTitleIsRefused() {
        AddNoticeActivity form = addNotice();
        ((EditText) form.findViewById(R.id.edt_detail)).setText("没有标题的公告");
        // The title check runs before any request, so the toast is already there without waiting,
        // and the form stays open.
        form.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("标题输入不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}
