// Stands in for the office server's weekly report endpoints (attendance/myworkreport/*,
// attendance/shareworkreport/*): one report per account and week ("workReports", draft type "1" or
// submitted "0"), shared with chosen accounts of the same company, and its comments and replies
// ("workReportComments"). A week is the key the app sends: calendar year + week number (weeks start
// on Monday, week 1 holds 1 January, no padding: "20245", "202453"), as utils.WeekUtils counts it.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import static officeserver.OfficeServer.MINUTES;
import static officeserver.OfficeServer.array;
import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.has;
import static officeserver.OfficeServer.now;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class WeeklyApi {

    private static final String REPORTS = "workReports";
    private static final String COMMENTS = "workReportComments";

    private final OfficeServer s;

    public WeeklyApi(OfficeServer server) {
        this.s = server;
        s.get("ws/attendance/myworkreport/queryWorkReport/{time}", false, this::myReport);
        s.post("ws/attendance/myworkreport/save", false, this::save);
        s.post("ws/attendance/myworkreport/queryShareEmployeeData", false, this::shareEmployees);
        s.get("ws/attendance/myworkreport/queryFile/{id}", false, this::fileInfo);
        s.get("ws/attendance/shareworkreport/queryShareWorkReportList/{time}", false, this::sharedWithMe);
        s.get("ws/attendance/shareworkreport/queryWorkReportByaccountId/{time}/{accountId}", false, this::sharedReport);
        s.get("ws/attendance/shareworkreport/queryCommentList/{reportId}", false, this::comments);
        s.post("ws/attendance/shareworkreport/saveComment", false, this::saveComment);
        s.post("ws/attendance/shareworkreport/saveReplyComment", false, this::saveReply);
        s.route("DELETE", "ws/attendance/shareworkreport/deleteCommentById/{id}", false, this::deleteComment);
    }

    /** The report of an account in a company for a week, or null. */
    private JsonObject report(String tenantId, String accountId, String time) {
        return s.row(REPORTS, "weekReportTime", time, "accountId", accountId, "tenantId", tenantId);
    }

    /** A submitted report the caller may read: their own, or one shared with them. */
    private boolean readable(OfficeServer.Req req, JsonObject report) {
        if (report == null || !"0".equals(str(report, "type")) || !req.tenantId().equals(str(report, "tenantId"))) {
            return false;
        }
        return req.accountId().equals(str(report, "accountId"))
                || has(report, "shareEmployeeId", req.accountId());
    }

    /** My report for the week; a week without one gives an empty form (no id, no items, no summary). */
    private Object myReport(OfficeServer.Req req) {
        JsonObject r = report(req.tenantId(), req.accountId(), req.param("time"));
        if (r != null) {
            return ok(r);
        }
        JsonObject empty = new JsonObject();
        empty.add("id", JsonNull.INSTANCE);
        empty.add("type", JsonNull.INSTANCE);
        empty.addProperty("weekReportTime", req.param("time"));
        empty.addProperty("finalReport", "");
        empty.addProperty("accessoryId", "");
        empty.add("thisWorkReportVO", JsonNull.INSTANCE);
        empty.add("nextWorkReportVO", JsonNull.INSTANCE);
        empty.add("shareEmployeeId", JsonNull.INSTANCE);
        return ok(empty);
    }

    /** The whole form: kept as my report of its week (created, or replaced while not yet submitted). */
    private Object save(OfficeServer.Req req) {
        JsonObject form = req.json();
        String time = str(form, "weekReportTime");
        String type = str(form, "type");
        if (time == null || !time.matches("\\d{5,6}") || !("0".equals(type) || "1".equals(type))) {
            return fail("1", "周报数据不完整");
        }
        JsonObject r = report(req.tenantId(), req.accountId(), time);
        if (r != null && "0".equals(str(r, "type"))) {
            return fail("1", "本周周报已提交");
        }
        if (r == null) {
            r = new JsonObject();
            r.addProperty("id", s.newId());
            r.addProperty("tenantId", req.tenantId());
            r.addProperty("accountId", req.accountId());
            r.addProperty("weekReportTime", time);
            r.addProperty("create_time_str", now(MINUTES));
            s.table(REPORTS).add(r);
        }
        r.addProperty("type", type);
        r.addProperty("finalReport", str(form, "finalReport", ""));
        r.addProperty("accessoryId", str(form, "accessoryId", ""));
        r.add("thisWorkReportVO", array(form, "thisWorkReportVO"));
        r.add("nextWorkReportVO", array(form, "nextWorkReportVO"));
        r.add("shareEmployeeId", array(form, "shareEmployeeId"));
        r.addProperty("update_time_str", now(MINUTES));
        return ok(r);
    }

    /** Body: account ids; result: the names of those colleagues ({id, text}). */
    private Object shareEmployees(OfficeServer.Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement id : req.jsonArray()) {
            JsonObject emp = s.employee(req.tenantId(), id.getAsString());
            if (emp != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id.getAsString());
                o.addProperty("text", str(emp, "userName"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private Object fileInfo(OfficeServer.Req req) {
        String id = req.param("id");
        OfficeServer.StoredFile f = s.file(id);
        if (f == null) {
            return fail("1", "文件不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("fileName", f.name);
        return ok(o);
    }

    /** Submitted reports of the week shared with me: {id (the report's), accountId, userName, lastUpdatetime}. */
    private Object sharedWithMe(OfficeServer.Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject r : s.rows(REPORTS, "weekReportTime", req.param("time"))) {
            if (readable(req, r) && !req.accountId().equals(str(r, "accountId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(r, "id"));
                o.addProperty("accountId", str(r, "accountId"));
                o.addProperty("userName", s.userName(req.tenantId(), str(r, "accountId")));
                o.addProperty("lastUpdatetime", str(r, "update_time_str"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private Object sharedReport(OfficeServer.Req req) {
        JsonObject r = report(req.tenantId(), req.param("accountId"), req.param("time"));
        return readable(req, r) ? ok(r) : fail("1", "周报不存在或未共享");
    }

    private Object comments(OfficeServer.Req req) {
        if (!readable(req, s.row(REPORTS, "id", req.param("reportId")))) {
            return fail("1", "周报不存在或未共享");
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : s.rows(COMMENTS, "weekWorkReportId", req.param("reportId"))) {
            out.add(c);
        }
        return ok(out);
    }

    private JsonObject addComment(OfficeServer.Req req, String reportId, String content, String replyTo) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("weekWorkReportId", reportId);
        c.addProperty("accountId", req.accountId());
        c.addProperty("userName", str(req.me(), "userName"));
        c.addProperty("content", content);
        c.addProperty("createDate", now(MINUTES));
        c.addProperty("replyer_userName", replyTo);
        s.table(COMMENTS).add(c);
        return c;
    }

    /** {content, weekWorkReportId} */
    private Object saveComment(OfficeServer.Req req) {
        JsonObject body = req.json();
        String reportId = str(body, "weekWorkReportId");
        String content = str(body, "content");
        if (!readable(req, s.row(REPORTS, "id", reportId))) {
            return fail("1", "周报不存在或未共享");
        }
        if (blank(content)) {
            return fail("1", "请输入评论内容");
        }
        return ok(addComment(req, reportId, content, null));
    }

    /** {replyer_content, id (the comment replied to), weekWorkReportId}: the reply names the comment's author. */
    private Object saveReply(OfficeServer.Req req) {
        JsonObject body = req.json();
        String reportId = str(body, "weekWorkReportId");
        String content = str(body, "replyer_content");
        JsonObject target = s.row(COMMENTS, "id", str(body, "id"));
        if (!readable(req, s.row(REPORTS, "id", reportId)) || target == null
                || !reportId.equals(str(target, "weekWorkReportId"))) {
            return fail("1", "评论不存在");
        }
        if (blank(content)) {
            return fail("1", "请输入评论内容");
        }
        return ok(addComment(req, reportId, content, str(target, "userName")));
    }

    /** Only the author deletes a comment. */
    private Object deleteComment(OfficeServer.Req req) {
        JsonObject c = s.row(COMMENTS, "id", req.param("id"));
        if (c == null || !req.accountId().equals(str(c, "accountId"))) {
            return fail("1", "评论不存在");
        }
        s.table(COMMENTS).remove(c);
        return ok(null);
    }
}
