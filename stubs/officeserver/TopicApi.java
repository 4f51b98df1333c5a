// Stands in for the office server's discussion board (topic/topic/*, topic/discuss/*): the company's
// topics by month with paging, a topic's comments with paging and counts, and deletion by the author.
// Seed: "topics" and "discusses" in seed.json.
package officeserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class TopicApi {

    private final OfficeServer s;

    public TopicApi(OfficeServer server) {
        this.s = server;
        s.get("ws/topic/topic/findAllTopic/{page}/{size}/{month}", false, this::findAllTopic);
        s.get("ws/topic/topic/findTopicById/{id}", false, r -> {
            JsonObject topic = topic(r, r.param("id"));
            return topic == null ? fail("1", "话题不存在") : ok(withCount(topic));
        });
        s.post("ws/topic/topic/saveTopic", false, this::saveTopic);
        s.route("DELETE", "ws/topic/topic/deleteTopic/{id}/{vtorKey}", false, this::deleteTopic);
        s.get("ws/topic/discuss/findByTopicId/{id}/{page}/{size}", false, this::findByTopicId);
        s.post("ws/topic/discuss/saveDiscuss", false, this::saveDiscuss);
        s.route("DELETE", "ws/topic/discuss/deleteDiscuss/{id}/{vtorKey}", false, this::deleteDiscuss);
    }

    /** A topic of the session's company, or null. */
    private JsonObject topic(OfficeServer.Req r, String id) {
        return s.inTenant("topics", r.tenantId(), id);
    }

    /** The topic with its author's name and its comment count as they are now. */
    private JsonObject withCount(JsonObject topic) {
        topic.addProperty("authorName", s.userName(str(topic, "tenantId"), str(topic, "creater_id")));
        topic.addProperty("discussNum", s.rows("discusses", "topic_id", str(topic, "id")).size());
        return topic;
    }

    /** The comment with its author's name and avatar as they are now. */
    private JsonObject withAuthor(JsonObject discuss, String tenantId) {
        JsonObject author = s.employee(tenantId, str(discuss, "creater_id"));
        discuss.addProperty("createName", str(author, "userName"));
        discuss.addProperty("createHeadImgUrl", str(author, "headImgUrl"));
        return discuss;
    }

    /** {list, total, pages}: one page of rows, newest first. */
    private static JsonObject page(List<JsonObject> rows, String page, String size) {
        int p = Math.max(1, Integer.parseInt(page)), n = Math.max(1, Integer.parseInt(size));
        rows.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return OfficeServer.page(rows, p, n);
    }

    /** Stamps a new row: id, vtorKey, creator and creation time. */
    private JsonObject created(OfficeServer.Req r) {
        long now = System.currentTimeMillis();
        JsonObject row = new JsonObject();
        row.addProperty("id", s.newId());
        row.addProperty("tenantId", r.tenantId());
        row.addProperty("vtorKey", "1");
        row.addProperty("creater_id", r.accountId());
        row.addProperty("create_time", now);
        row.addProperty("createTimeStr", OfficeServer.time(OfficeServer.MINUTES, now));
        return row;
    }

    /** Topics of the company created in month "yyyy-MM". */
    private Object findAllTopic(OfficeServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : s.rows("topics", "tenantId", r.tenantId())) {
            String time = str(t, "createTimeStr");
            if (time != null && time.startsWith(r.param("month") + "-")) {
                rows.add(withCount(t));
            }
        }
        return ok(page(rows, r.param("page"), r.param("size")));
    }

    /** {title, depict, lable, fileId, content}. */
    private Object saveTopic(OfficeServer.Req r) {
        JsonObject body = r.json();
        String title = str(body, "title");
        if (blank(title)) {
            return fail("1", "标题不能为空");
        }
        String fileId = str(body, "fileId");
        if (fileId != null && s.file(fileId) == null) {
            fileId = null;
        }
        JsonObject row = created(r);
        row.addProperty("title", title);
        row.addProperty("depict", str(body, "depict"));
        row.addProperty("lable", str(body, "lable"));
        row.addProperty("content", str(body, "content"));
        row.addProperty("fileId", fileId);
        s.table("topics").add(row);
        return ok(withCount(row));
    }

    /** Only the author may delete, with the topic's current vtorKey; its comments go with it. */
    private Object deleteTopic(OfficeServer.Req r) {
        JsonObject topic = topic(r, r.param("id"));
        Object refused = refused(r, topic);
        if (refused != null) {
            return refused;
        }
        s.table("topics").remove(topic);
        for (JsonObject d : s.rows("discusses", "topic_id", str(topic, "id"))) {
            s.table("discusses").remove(d);
        }
        return ok(null);
    }

    private static Object refused(OfficeServer.Req r, JsonObject row) {
        if (row == null) {
            return fail("1", "记录不存在");
        }
        if (!r.accountId().equals(str(row, "creater_id"))) {
            return fail("1", "只能删除自己发表的内容");
        }
        return r.param("vtorKey").equals(str(row, "vtorKey")) ? null : fail("1", "数据已被修改，请刷新");
    }

    private Object findByTopicId(OfficeServer.Req r) {
        if (topic(r, r.param("id")) == null) {
            return fail("1", "话题不存在");
        }
        List<JsonObject> rows = s.rows("discusses", "topic_id", r.param("id"));
        for (JsonObject d : rows) {
            withAuthor(d, r.tenantId());
        }
        return ok(page(rows, r.param("page"), r.param("size")));
    }

    /** {content, topic_id}. */
    private Object saveDiscuss(OfficeServer.Req r) {
        JsonObject body = r.json();
        String content = str(body, "content");
        if (topic(r, str(body, "topic_id")) == null) {
            return fail("1", "话题不存在");
        }
        if (blank(content)) {
            return fail("1", "评论内容不能为空");
        }
        JsonObject row = created(r);
        row.addProperty("topic_id", str(body, "topic_id"));
        row.addProperty("content", content);
        s.table("discusses").add(row);
        return ok(withAuthor(row, r.tenantId()));
    }

    private Object deleteDiscuss(OfficeServer.Req r) {
        JsonObject discuss = null;
        for (JsonObject d : s.rows("discusses", "id", r.param("id"))) {
            if (topic(r, str(d, "topic_id")) != null) {
                discuss = d;
            }
        }
        Object refused = refused(r, discuss);
        if (refused != null) {
            return refused;
        }
        s.table("discusses").remove(discuss);
        return ok(null);
    }
}
