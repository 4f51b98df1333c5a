/*
 * Robolectric tests for the topic screens: the monthly topic list, adding a topic with or without
 * a picture, comments and replies, deleting by long press, and month navigation including failed
 * and late replies. Before each test the TestServer is started, an account logs in and storage
 * read/write permissions are granted. Helpers open each screen from the previous one through the
 * next started intent, fill fields, and wait on visible signs (the load layout hiding, the counter
 * text, a toast) because every server call is asynchronous. Results are checked both in freshly
 * built row views and in the server's "topics", "discusses" and file tables.
 */
package com.bramebex.gridsplus.activity.apply.topic;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.adapter.TopicAdapter;
import com.bramebex.gridsplus.bean.Comment;
import com.bramebex.gridsplus.bean.Topic;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static officeserver.OfficeServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Before
    public void login() {
        TestServer.start();
        LoggedIn.main("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits for the load layout to become GONE, which marks the end of the first load; later
     * assertions rely on it.
     */
    private static TopicActivity openTopics() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        TestServer.waitFor(() -> topics.findViewById(R.id.ll_load_layout).getVisibility() == View.GONE);
        return topics;
    }

    /** Picks year-month on the date picker and waits until that month's topics are counted. */
    private static void pickMonth(TopicActivity topics, int year, int month, String count) {
        topics.findViewById(R.id.tv_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> count.equals(text(topics, R.id.tv_quantity)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new row view from the adapter with a null convertView, so it reflects the adapter's
     * current data, not what happens to be on screen; every call creates a new view.
     */
    private static View row(TopicActivity topics, int position) {
        ListView list = (ListView) topics.findViewById(R.id.lv_notice_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String rowComments(View row) {
        ListAdapter comments = ((ListView) row.findViewById(R.id.list_item)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; comments != null && i < comments.getCount(); i++) {
            sb.append(((Comment) comments.getItem(i)).getContent()).append('|');
        }
        return sb.toString();
    }

    /**
     * The toolbar's right text starts AddTopicActivity, which is built from that very intent.
     */
    private static AddTopicActivity openAddTopic(TopicActivity topics) {
        topics.findViewById(R.id.toolbar_right_text).performClick();
        Intent intent = shadowOf(topics).getNextStartedActivity();
        return Robolectric.buildActivity(AddTopicActivity.class, intent).setup().get();
    }

    /** Picks a picture saved under that file name suffix (tap the image, the selector returns it). */
    private static void pickPicture(AddTopicActivity add, String suffix) throws Exception {
        add.findViewById(R.id.iv_topic_image).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        File image = File.createTempFile("cover", suffix);
        Files.write(image.toPath(), TestServer.server().avatarPng("cover"));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getPath());
        // Delivers the picker's answer as RESULT_OK with a "select_result" list holding the one
        // path, as the add screen reads it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** Fills the four fields, taps 保存 and waits until the saved topic closes the screen. */
    private static void save(AddTopicActivity add, String title) {
        ((TextView) add.findViewById(R.id.et_title)).setText(title);
        ((TextView) add.findViewById(R.id.et_label)).setText("活动");
        ((TextView) add.findViewById(R.id.et_description)).setText("每个部门一个节目");
        ((TextView) add.findViewById(R.id.et_text)).setText("报名请回复");
        add.findViewById(R.id.toolbar_right_text).performClick();
        TestServer.waitFor(add::isFinishing);
    }

    /**
     * Scans the whole table and keeps the last topic with that title, or null when none matches.
     */
    private static JsonObject savedTopic(String title) {
        JsonObject saved = null;
        for (JsonElement t : TestServer.server().table("topics")) {
            if (title.equals(str(t.getAsJsonObject(), "title"))) {
                saved = t.getAsJsonObject();
            }
        }
        return saved;
    }

    /**
     * A topic saved with a picture must show in the current month's list with its title, author
     * and loaded picture, and its file must be stored on the server.
     */
    @Test
    public void topicWithPictureIsListedInItsMonth() throws Exception {
        TopicActivity topics = openTopics();
        AddTopicActivity add = openAddTopic(topics);
        pickPicture(add, ".png");
        save(add, "新年联欢会节目征集");

        // Returning RESULT_OK for the intent that opened the add screen makes the list screen
        // reload.
        shadowOf(topics).receiveResult(add.getIntent(),
                Activity.RESULT_OK, new Intent());
        TestServer.waitFor(() -> ((ListView) topics.findViewById(R.id.lv_notice_list)).getAdapter().getCount() > 0);
        assertEquals("新年联欢会节目征集", rowText(row(topics, 0), R.id.tv_title));
        // The shown month is today's, formatted yyyy-MM, so a new topic lands in the current
        // month.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(topics, R.id.tv_time));
        assertEquals("张伟", rowText(row(topics, 0), R.id.tv_name));
        // Idling lays out the list, so child 0 exists and holds the real ImageView.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = (ImageView) ((ListView) topics.findViewById(R.id.lv_notice_list)).getChildAt(0).findViewById(R.id.iv_image);
        // The picture loads asynchronously; the test waits until a drawable is set.
        TestServer.waitFor(() -> picture.getDrawable() != null);
        assertTrue(picture.isShown());
        // The topic's fileId is parsed to an int for the file lookup; a missing file fails the
        // assertion.
        assertNotNull(TestServer.server().file(Integer.parseInt(str(savedTopic("新年联欢会节目征集"), "fileId"))));
    }

    /**
     * Saving must work with no picture, and a picture whose file name has no extension must be
     * stored under a ".png" name.
     */
    @Test
    public void topicSavedWithoutPictureOrWithOneNamedWithoutExtension() throws Exception {
        TopicActivity topics = openTopics();
        save(openAddTopic(topics), "没有图片的话题");
        assertNotNull(savedTopic("没有图片的话题"));

        AddTopicActivity add = openAddTopic(topics);
        pickPicture(add, "");
        save(add, "图片没有扩展名");
        // Here the file lookup takes the fileId string directly rather than a parsed int.
        assertTrue(TestServer.server().file(str(savedTopic("图片没有扩展名"), "fileId")).name.endsWith(".png"));
    }

    /**
     * Commenting from a list row must add the comment under that topic and show the success toast.
     */
    @Test
    public void commentFromTheListIsShownUnderTheTopic() {
        TopicActivity topics = openTopics();
        // The chosen month holds one seeded topic that already has a seeded comment, which the
        // test waits for first.
        pickMonth(topics, 2017, 6, "1");
        TestServer.waitFor(() -> rowComments(row(topics, 0)).contains("我先推荐海边"));
        // Tapping the row's comment label readies the activity's shared input bar; the text is
        // then typed there and sent.
        row(topics, 0).findViewById(R.id.tv_comment).performClick();
        ((TextView) topics.findViewById(R.id.et_chat_input)).setText("我投山里一票");
        topics.findViewById(R.id.btn_chat_send).performClick();
        TestServer.waitFor(() -> rowComments(row(topics, 0)).contains("我投山里一票"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * In the topic detail, a reply to a comment must appear with a reply prefix, and deleting it
     * must remove it from the list and from the server.
     */
    @Test
    public void replyAndDeleteInTheDetail() {
        TopicActivity topics = openTopics();
        pickMonth(topics, 2017, 6, "1");
        ListView list = (ListView) topics.findViewById(R.id.lv_notice_list);
        list.performItemClick(null, 0, 0);
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        TestServer.waitFor(() -> indexOf(comments, "我先推荐海边") >= 0);
        assertEquals("夏季团建去哪里", text(detail, R.id.tv_title));
        assertEquals("李娜", text(detail, R.id.tv_name));

        longPress(comments, indexOf(comments, "我先推荐海边"));
        // In the long-press menu, item 0 is reply here and item 1 below is delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((TextView) detail.findViewById(R.id.et_comment)).setText("同意");
        detail.findViewById(R.id.btn_submit).performClick();
        // A reply is stored as "回复@", the replied-to author's name, CRLF, then the text, so the
        // search matches that whole string.
        TestServer.waitFor(() -> indexOf(comments, "回复@李娜\r\n同意") >= 0);

        longPress(comments, indexOf(comments, "回复@李娜\r\n同意"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.waitFor(() -> indexOf(comments, "回复@李娜\r\n同意") < 0);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // No "discusses" row may still end with the reply text, so the delete reached the server.
        for (JsonElement d : TestServer.server().table("discusses")) {
            assertFalse(str(d.getAsJsonObject(), "content").endsWith("同意"));
        }
    }

    /**
     * Linear search by exact content; -1 when no comment matches.
     */
    private static int indexOf(ListView comments, String content) {
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            if (content.equals(((Comment) comments.getAdapter().getItem(i)).getContent())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calls the list's long-click listener directly with a null view and the position as id,
     * avoiding any touch simulation.
     */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /**
     * Long-pressing a topic by someone else must open nothing, while the logged-in account's own
     * topic can be deleted that way.
     */
    @Test
    public void onlyMyTopicIsDeletedByLongPress() {
        // Inserts a topic created by the logged-in account, dated in the month before the one
        // picked below.
        JsonObject mine = new JsonObject(); // 张伟's, of May 2017
        mine.addProperty("id", TestServer.server().newId());
        mine.addProperty("tenantId", "10001");
        mine.addProperty("vtorKey", "1");
        mine.addProperty("creater_id", "2001");
        mine.addProperty("create_time", 1494900000000L);
        mine.addProperty("createTimeStr", "2017-05-16 10:00");
        mine.addProperty("title", "五月读书会");
        mine.addProperty("content", "<p>每周五</p>");
        TestServer.server().table("topics").add(mine);
        TopicActivity topics = openTopics();
        ListView list = (ListView) topics.findViewById(R.id.lv_notice_list);
        pickMonth(topics, 2017, 6, "1");
        // The date picker is the latest dialog before the long press; if it still is afterwards,
        // the press on another author's topic opened no menu.
        Dialog picker = ShadowDialog.getLatestDialog();
        longPress(list, 0); // 李娜's
        assertSame(picker, ShadowDialog.getLatestDialog());

        // iv_last goes back one month, to where the inserted topic is the only one.
        topics.findViewById(R.id.iv_last).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1 && "五月读书会".equals(rowText(row(topics, 0), R.id.tv_title)));
        longPress(list, 0);
        // On the logged-in account's own topic, item 0 of the long-press menu deletes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除话题
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.server().row("topics", "id", str(mine, "id")));
    }

    /**
     * iv_next moves one month forward; the next month has no topic, so the counter drops to "0".
     */
    @Test
    public void anotherMonthListsItsTopics() {
        TopicActivity topics = openTopics();
        pickMonth(topics, 2017, 6, "1");
        assertEquals("2017-06", text(topics, R.id.tv_time));
        assertEquals("夏季团建去哪里", rowText(row(topics, 0), R.id.tv_title));
        topics.findViewById(R.id.iv_next).performClick();
        TestServer.waitFor(() -> "0".equals(text(topics, R.id.tv_quantity)));
        assertEquals("2017-07", text(topics, R.id.tv_time));
    }

    /** No request in flight and no reply waiting on the main looper. */
    private static boolean settled() {
        return OkHttpUtils.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * When the next month fails to load, the list must not keep the previous month's topic.
     */
    @Test
    public void aMonthThatFailsToLoadShowsNoTopicOfTheLastOne() {
        TopicActivity topics = openTopics();
        pickMonth(topics, 2017, 6, "1");
        ListView list = (ListView) topics.findViewById(R.id.lv_notice_list);
        // Settling first ensures no reply from the earlier month lands while the server is
        // offline.
        TestServer.waitFor(TopicActivityTest::settled);
        // TestServer.offline runs the block with the server unreachable, so the month change gets
        // the failure toast.
        TestServer.offline(() -> {
            topics.findViewById(R.id.iv_next).performClick();
            TestServer.waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(0, list.getCount());
    }

    /**
     * Leaving a month and returning before its reply arrives must not let that late reply add its
     * topics to the current month.
     */
    @Test
    public void aMonthLeftBeforeItsReplyAddsNothing() {
        TopicActivity topics = openTopics();
        pickMonth(topics, 2017, 7, "0");
        // Both taps happen without waiting, so the request for the previous month is still out
        // when the screen is back on the later month.
        topics.findViewById(R.id.iv_last).performClick(); // June, which has a topic
        topics.findViewById(R.id.iv_next).performClick(); // back to July before June's reply
        TestServer.waitFor(TopicActivityTest::settled);
        assertEquals("2017-07", text(topics, R.id.tv_time));
        assertEquals(0, ((ListView) topics.findViewById(R.id.lv_notice_list)).getAdapter().getCount());
        assertEquals("0", text(topics, R.id.tv_quantity));
    }

    /**
     * A row view reused for a topic without a summary or comments must clear both, not keep the
     * previous topic's.
     */
    @Test
    public void aReusedRowShowsNothingOfItsLastTopic() {
        TopicActivity topics = openTopics();
        Topic loaded = new Topic();
        Topic pending = new Topic(); // its summary and comments have not arrived yet
        Map<Topic, List<Comment>> comments = new HashMap<>();
        comments.put(loaded, Collections.singletonList(GsonUtils.fromJsonString("{\"content\":\"我先推荐海边\"}", Comment.class)));
        Map<Topic, String> summaries = new HashMap<>();
        summaries.put(loaded, "去海边还是山里");
        // bindExtraViews is overridden empty so only the summary and comment binding under test
        // runs.
        TopicAdapter adapter = new TopicAdapter(Arrays.asList(loaded, pending), comments, summaries, topics) {
            @Override
            public void bindExtraViews(TopicViewHolder holder, Topic topic) {
            }
        };
        ListView list = (ListView) topics.findViewById(R.id.lv_notice_list);
        View row = adapter.getView(0, null, list);
        assertEquals("去海边还是山里", rowText(row, R.id.tv_content));
        assertEquals("我先推荐海边|", rowComments(row));
        // Passes the first row as convertView, so the adapter rebinds the same view for the
        // pending topic.
        row = adapter.getView(1, row, list);
        assertEquals("", rowText(row, R.id.tv_content));
        assertEquals("", rowComments(row));
    }

    /**
     * Saving without a title must show the refusal toast, keep the screen open and add no topic.
     */
    @Test
    public void topicWithoutTitleIsRefused() {
        int before = TestServer.server().table("topics").size();
        AddTopicActivity add = openAddTopic(openTopics());
        ((TextView) add.findViewById(R.id.et_label)).setText("活动");
        ((TextView) add.findViewById(R.id.et_description)).setText("描述");
        ((TextView) add.findViewById(R.id.et_text)).setText("正文");
        add.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("标题内容输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(before, TestServer.server().table("topics").size());
    }
}
