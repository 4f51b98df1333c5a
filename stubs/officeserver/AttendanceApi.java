// Stands in for the office server's attendance area: the check-in rule and punches
// (attendance/attendance/attendance/*), the monthly statistics (late/early judged against the rule's
// hours), and the notices (attendance/announcement*): departments they went to, per-account read
// state, attachment names, and the notice list page for the web view.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class AttendanceApi {

    private final OfficeServer s;

    public AttendanceApi(OfficeServer server) {
        this.s = server;
        s.get("ws/attendance/attendance/attendance/queryRule", false, this::queryRule);
        s.post("ws/attendance/attendance/attendance/insert", false, this::punch);
        s.get("ws/attendance/attendanceStatistics/queryStatisticsByAccountId/{accountId}/{start}/{end}/{page}/{size}", false, this::statistics);
        s.get("ws/attendance/announcement/querymylist", false, this::myNotices);
        s.post("ws/attendance/announcementaccount/save/{id}", false, this::markRead);
        s.post("ws/attendance/announcement/save", false, this::saveNotice);
        s.get("ws/attendance/announcement/querybyannouncementId/{id}", false, this::noticeDetail);
        s.get("ws/attendance/announcementorgan/querybyid/{id}", false, this::noticeOrgans);
        s.get("ws/attendance/announcement/queryFile/{id}", false, this::noticeFile);
        s.get("bundle/announcement/wx/wxannouncement-list.html", false, this::noticePage);
    }

    // ---- check-in ----

    private JsonObject rule(String tenantId) {
        return s.row("attendanceRules", "tenantId", tenantId);
    }

    /** The account's punches of one day, sign-in first. */
    private List<JsonObject> punches(String tenantId, String accountId, String date) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.rows("punches", "accountId", accountId, "tenantId", tenantId, "date", date)) {
            out.add("1".equals(str(p, "signType")) ? 0 : out.size(), p);
        }
        return out;
    }

    private static JsonObject punchVO(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id"));
        o.addProperty("signType", str(p, "signType"));
        o.addProperty("punchCardTime", str(p, "time").substring(0, 5));
        o.addProperty("attendancePlace", str(p, "attendancePlace"));
        return o;
    }

    /** The rule, and today's punches: one as an object, two as an array. */
    private Object queryRule(OfficeServer.Req r) {
        JsonArray rules = new JsonArray();
        JsonObject rule = rule(r.tenantId());
        if (rule != null) {
            rules.add(rule);
        }
        List<JsonObject> today = punches(r.tenantId(), r.accountId(), LocalDate.now().toString());
        JsonObject result = new JsonObject();
        result.add("rule", rules);
        result.addProperty("size", today.size());
        if (today.size() == 1) {
            result.add("result", punchVO(today.get(0)));
        } else {
            JsonArray list = new JsonArray();
            for (JsonObject p : today) {
                list.add(punchVO(p));
            }
            result.add("result", list);
        }
        return ok(result);
    }

    /** A sign-in (1) is kept once a day; a later sign-out (0) replaces the earlier one. */
    private Object punch(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject rule = rule(r.tenantId());
        String signType = str(body, "signType");
        if (rule == null || !str(rule, "id").equals(str(body, "attendanceRuleId"))) {
            return fail("1", "考勤规则不存在");
        }
        if (!"1".equals(signType) && !"0".equals(signType)) {
            return fail("1", "打卡类型错误");
        }
        String date = LocalDate.now().toString();
        JsonObject punch = null;
        for (JsonObject p : punches(r.tenantId(), r.accountId(), date)) {
            if (signType.equals(str(p, "signType"))) {
                punch = p;
            }
        }
        if (punch != null && "1".equals(signType)) {
            return fail("1", "今天已签到");
        }
        if (punch == null) {
            punch = new JsonObject();
            punch.addProperty("id", s.newId());
            punch.addProperty("tenantId", r.tenantId());
            punch.addProperty("accountId", r.accountId());
            punch.addProperty("date", date);
            punch.addProperty("signType", signType);
            s.table("punches").add(punch);
        }
        punch.addProperty("time", OfficeServer.now("HH:mm:ss"));
        punch.addProperty("lat", str(body, "lat"));
        punch.addProperty("lng", str(body, "lng"));
        punch.addProperty("attendancePlace", str(body, "attendancePlace"));
        punch.addProperty("attendanceRuleId", str(rule, "id"));
        return ok(punchVO(punch));
    }

    /** One row per day from start to end (not past today), its punches typed against the rule's hours. */
    private Object statistics(OfficeServer.Req r) {
        JsonObject rule = rule(r.tenantId());
        if (rule == null) {
            return fail("1", "未设置考勤规则");
        }
        if (s.employee(r.tenantId(), r.param("accountId")) == null) {
            return fail("1", "没有此员工");
        }
        LocalDate end = LocalDate.parse(r.param("end"));
        if (end.isAfter(LocalDate.now())) {
            end = LocalDate.now();
        }
        List<JsonObject> days = new ArrayList<>();
        for (LocalDate d = LocalDate.parse(r.param("start")); !d.isAfter(end); d = d.plusDays(1)) {
            boolean rest = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
            JsonObject row = new JsonObject();
            row.addProperty("punchCardDate", d.toString());
            row.addProperty("signinTime", "");
            row.addProperty("signoutTime", "");
            row.addProperty("amType", rest ? "休息日" : "未打卡");
            row.addProperty("pmType", rest ? "休息日" : "未打卡");
            for (JsonObject p : punches(r.tenantId(), r.param("accountId"), d.toString())) {
                String time = str(p, "time");
                if ("1".equals(str(p, "signType"))) {
                    row.addProperty("signinTime", time.substring(0, 5));
                    row.addProperty("amType", rest ? "休息日签到" : time.compareTo(str(rule, "workHours")) <= 0 ? "正常" : "迟到");
                } else {
                    row.addProperty("signoutTime", time.substring(0, 5));
                    row.addProperty("pmType", rest ? "休息日签退" : time.compareTo(str(rule, "offHours")) >= 0 ? "正常" : "早退");
                }
            }
            days.add(row);
        }
        return ok(page(days, r));
    }

    /** {list, total, pages} of page "curr"/"page" (from 1) of pageSize/size rows. */
    private static JsonObject page(List<JsonObject> all, OfficeServer.Req r) {
        String curr = r.param("curr") != null ? r.param("curr") : r.param("page");
        String size = r.param("pageSize") != null ? r.param("pageSize") : r.param("size");
        int page = Math.max(1, Integer.parseInt(curr == null ? "1" : curr));
        int pageSize = Math.max(1, Integer.parseInt(size == null ? "10" : size));
        return OfficeServer.page(all, page, pageSize);
    }

    // ---- notices ----

    /** A notice reaches its publisher and everyone in a department it went to or below one. */
    private boolean visible(JsonObject notice, OfficeServer.Req r) {
        if (notice == null || !r.tenantId().equals(str(notice, "tenantId"))) {
            return false;
        }
        if (r.accountId().equals(str(notice, "accountId"))) {
            return true;
        }
        JsonObject me = r.me();
        JsonObject organ = me == null ? null : s.row("organs", "id", str(me, "organId"));
        while (organ != null) {
            for (JsonElement id : notice.getAsJsonArray("organIds")) {
                if (id.getAsString().equals(str(organ, "id"))) {
                    return true;
                }
            }
            organ = s.row("organs", "id", str(organ, "parentId"));
        }
        return false;
    }

    private JsonObject announcementVO(JsonObject notice, OfficeServer.Req r, boolean content) {
        JsonObject vo = new JsonObject();
        for (String key : new String[]{"id", "title", "username", "day", "level", "type", "annexpath", "annexname"}) {
            vo.addProperty(key, str(notice, key));
        }
        if (content) {
            vo.addProperty("content", str(notice, "content"));
        }
        boolean read = s.row("announcementAccounts", "announcementId", str(notice, "id"), "accountId", r.accountId()) != null;
        vo.addProperty("read", read ? "1" : "0");
        JsonObject item = new JsonObject();
        item.add("announcementVO", vo);
        return item;
    }

    /** My notices, newest first. */
    private List<JsonObject> mine(OfficeServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("announcements")) {
            if (visible(e.getAsJsonObject(), r)) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out;
    }

    private Object myNotices(OfficeServer.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : mine(r)) {
            all.add(announcementVO(n, r, false));
        }
        return ok(page(all, r));
    }

    private Object markRead(OfficeServer.Req r) {
        JsonObject notice = s.row("announcements", "id", r.param("id"));
        if (!visible(notice, r)) {
            return fail("1", "公告不存在");
        }
        JsonObject a = s.row("announcementAccounts", "announcementId", r.param("id"), "accountId", r.accountId());
        if (a != null) {
            return ok(a);
        }
        a = new JsonObject();
        a.addProperty("id", s.newId());
        a.addProperty("announcementId", r.param("id"));
        a.addProperty("accountId", r.accountId());
        a.addProperty("tenantId", r.tenantId());
        s.table("announcementAccounts").add(a);
        return ok(a);
    }

    private Object saveNotice(OfficeServer.Req r) {
        JsonObject body = r.json();
        String title = str(body, "title");
        JsonArray organIds = OfficeServer.array(body, "send_organ_ids");
        if (blank(title)) {
            return fail("1", "标题不能为空");
        }
        if (organIds.isEmpty()) {
            return fail("1", "请选择发送部门");
        }
        for (JsonElement id : organIds) {
            JsonObject organ = s.row("organs", "id", id.getAsString());
            if (organ == null || !r.tenantId().equals(str(organ, "tenantId"))) {
                return fail("1", "部门不存在");
            }
        }
        String annexpath = str(body, "annexpath");
        if (annexpath != null && s.file(annexpath) == null) {
            return fail("1", "附件不存在");
        }
        JsonObject me = r.me();
        JsonObject notice = new JsonObject();
        notice.addProperty("id", s.newId());
        notice.addProperty("tenantId", r.tenantId());
        notice.addProperty("accountId", r.accountId());
        notice.addProperty("username", str(me, "userName"));
        notice.addProperty("day", OfficeServer.now(OfficeServer.SECONDS));
        notice.addProperty("title", title.trim());
        notice.addProperty("content", str(body, "content"));
        notice.addProperty("level", str(body, "level", "0"));
        notice.addProperty("type", str(body, "type", "1"));
        notice.addProperty("annexpath", annexpath);
        notice.addProperty("annexname", str(body, "annexname"));
        notice.add("organIds", organIds);
        s.table("announcements").add(notice);
        return ok(str(notice, "id"));
    }

    /** [{announcementVO}] with the content; [] when the notice is gone or not for me. */
    private Object noticeDetail(OfficeServer.Req r) {
        JsonObject notice = s.row("announcements", "id", r.param("id"));
        JsonArray out = new JsonArray();
        if (visible(notice, r)) {
            out.add(announcementVO(notice, r, true));
        }
        return ok(out);
    }

    private Object noticeOrgans(OfficeServer.Req r) {
        JsonObject notice = s.row("announcements", "id", r.param("id"));
        JsonArray out = new JsonArray();
        if (visible(notice, r)) {
            for (JsonElement id : notice.getAsJsonArray("organIds")) {
                JsonObject organ = s.row("organs", "id", id.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("organId", id.getAsString());
                o.addProperty("organName", str(organ, "name"));
                out.add(o);
            }
        }
        return ok(out);
    }

    /** The stored file's name of an attachment id. */
    private Object noticeFile(OfficeServer.Req r) {
        OfficeServer.StoredFile f = s.file(r.param("id"));
        if (f == null) {
            return fail("1", "文件不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("fileName", f.name);
        return ok(o);
    }

    /** My notices as a plain HTML list (the web view's page). */
    private Object noticePage(OfficeServer.Req r) {
        String[] levels = {"普通", "一般", "紧急"};
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>通知公告</title></head><body><ul>");
        for (JsonObject n : mine(r)) {
            String level = str(n, "level");
            html.append("<li><b>").append(escape(str(n, "title"))).append("</b> ")
                    .append(level != null && level.matches("[012]") ? levels[Integer.parseInt(level)] : "")
                    .append("<br>").append(escape(str(n, "username"))).append(" ").append(str(n, "day")).append("</li>");
        }
        html.append("</ul></body></html>");
        return new OfficeServer.Reply(200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
