// Stands in for the office server's agenda (schedule) endpoints: each account's entries
// {id, vtorKey, title, description, start, end}, listed a month at a time.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;

import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class AgendaApi {

    private final OfficeServer s;

    public AgendaApi(OfficeServer server) {
        this.s = server;
        s.get("ws/agenda/list", false, r -> month(r, Calendar.getInstance(), 0));
        s.get("ws/agenda/queryPre/{date}", false, r -> month(r, monthOf(r.param("date")), -1));
        s.get("ws/agenda/queryNext/{date}", false, r -> month(r, monthOf(r.param("date")), 1));
        s.post("ws/agenda/insert", false, this::insert);
        s.post("ws/agenda/update", false, this::update);
        s.route("DELETE", "ws/agenda/delete/{id}/{vtorKey}", false, this::delete);
    }

    /** "y-m-d" (not zero-padded) as its month; month 0 and 13 roll into the year before and after. */
    private static Calendar monthOf(String date) {
        String[] p = date.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, 1);
        return c;
    }

    /** The account's entries that touch the month of c moved by delta months. */
    private Object month(OfficeServer.Req r, Calendar c, int delta) {
        c.add(Calendar.MONTH, delta);
        String month = String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        JsonArray out = new JsonArray();
        for (JsonObject e : s.rows("agendas", "accountId", r.accountId())) {
            String start = str(e, "start");
            String end = str(e, "end").isEmpty() ? start : str(e, "end");
            if (start.substring(0, 7).compareTo(month) <= 0 && end.substring(0, 7).compareTo(month) >= 0) {
                out.add(view(e));
            }
        }
        return ok(out);
    }

    private static JsonObject view(JsonObject e) {
        JsonObject o = e.deepCopy();
        o.remove("accountId");
        return o;
    }

    /** The app sends a missing end as "" or the text "null"; it is kept as "". */
    private static void fill(JsonObject e, JsonObject body) {
        String end = str(body, "end");
        e.addProperty("title", str(body, "title"));
        e.addProperty("description", str(body, "description"));
        e.addProperty("start", str(body, "start"));
        e.addProperty("end", end == null || end.equals("null") ? "" : end);
    }

    private Object insert(OfficeServer.Req r) {
        JsonObject body = r.json();
        String title = str(body, "title");
        String start = str(body, "start");
        if (blank(title) || start == null || start.length() < 10) {
            return fail("1", "日程标题和开始时间不能为空");
        }
        JsonObject e = new JsonObject();
        e.addProperty("id", s.newId());
        e.addProperty("vtorKey", "1");
        e.addProperty("accountId", r.accountId());
        fill(e, body);
        s.table("agendas").add(e);
        return ok(view(e));
    }

    /** The account's entry with that id, if the vtorKey matches. */
    private JsonObject own(OfficeServer.Req r, String id, String vtorKey) {
        return s.row("agendas", "id", id, "accountId", r.accountId(), "vtorKey", vtorKey);
    }

    private Object update(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject e = own(r, str(body, "id"), str(body, "vtorKey"));
        String start = str(body, "start");
        if (e == null) {
            return fail("1", "日程不存在或已被修改");
        }
        if (start == null || start.length() < 10) {
            return fail("1", "开始时间不能为空");
        }
        fill(e, body);
        return ok(view(e));
    }

    private Object delete(OfficeServer.Req r) {
        JsonObject e = own(r, r.param("id"), r.param("vtorKey"));
        if (e == null) {
            return fail("1", "日程不存在或已被修改");
        }
        s.table("agendas").remove(e);
        return ok(null);
    }
}
