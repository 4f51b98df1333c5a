// Stands in for the office server's project and task endpoints (project/project/*, project/task/*):
// projects (filing state, secret 0 private / 1 public, members, manager, three stages) and tasks
// (stage, progress, due date, urgency, locked, followers, members), with the task counts and each
// user's task lists computed from them; also the name lookup project/task/findTaskManagerUser.
// A row's vtorKey must come back with every change to it.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.has;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class ProjectApi {

    private final OfficeServer s;

    public ProjectApi(OfficeServer server) {
        this.s = server;
        s.get("ws/project/project/query/{filing}", false, this::queryProjects);
        s.post("ws/project/project/create", false, this::createProject);
        s.post("ws/project/project/update", false, this::updateProject);
        s.route("DELETE", "ws/project/project/delete/{id}/{vtorKey}", false, this::deleteProject);
        s.get("ws/project/project/queryMember/{id}", false, r -> ok(employees(project(r, r.param("id")), r)));
        s.post("ws/project/project/addMembers", false, r -> addMembers(r, "projectId", this::project));
        s.route("DELETE", "ws/project/project/delMember/{accountId}/{id}/{vtorKey}", false, r -> delMember(r, project(r, r.param("id"))));

        s.get("ws/project/task/findTask/{projectId}", false, this::findTask);
        s.get("ws/project/task/findUnrelevanceTask", false, r -> taskList(r, t -> isPart(t, r) && project(r, str(t, "projectId")) == null));
        s.get("ws/project/task/queryMember", false, r -> taskList(r, t -> isPart(t, r)));
        s.get("ws/project/task/queryMyManage", false, r -> taskList(r, t -> r.accountId().equals(str(t, "managerId"))));
        s.get("ws/project/task/queryMyAttention", false, r -> taskList(r, t -> has(t, "followers", r.accountId())));
        s.get("ws/project/task/queryMyFinish", false, r -> taskList(r, t -> isPart(t, r) && finished(r, t)));
        s.post("ws/project/task/create", false, this::createTask);
        s.post("ws/project/task/update", false, this::updateTask);
        s.post("ws/project/task/updateManager", false, this::updateManager);
        s.get("ws/project/task/queryTaskMembers/{id}", false, r -> ok(employees(task(r, r.param("id")), r)));
        s.post("ws/project/task/addAttention", false, r -> attention(r, true));
        s.post("ws/project/task/delAttention", false, r -> attention(r, false));
        s.route("DELETE", "ws/project/task/delete/{projectId}/{id}/{vtorKey}", false, this::deleteTask);
        s.post("ws/project/task/addMember", false, r -> addMembers(r, "taskId", this::task));
        s.route("DELETE", "ws/project/task/delMember/{accountId}/{id}/{vtorKey}", false, r -> delMember(r, task(r, r.param("id"))));
        s.get("ws/project/task/findTaskManagerUser/{id}", false, this::managerUser);
    }

    private interface Finder {
        JsonObject find(OfficeServer.Req r, String id);
    }

    // ---- rows ----

    private JsonObject project(OfficeServer.Req r, String id) {
        return s.inTenant("projects", r.tenantId(), id);
    }

    private JsonObject task(OfficeServer.Req r, String id) {
        return s.inTenant("tasks", r.tenantId(), id);
    }

    private JsonObject newRow(OfficeServer.Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.newId());
        o.addProperty("tenantId", r.tenantId());
        o.addProperty("vtorKey", s.newId());
        o.addProperty("creater_id", r.accountId());
        o.addProperty("managerId", r.accountId());
        JsonArray members = new JsonArray();
        members.add(r.accountId());
        o.add("members", members);
        return o;
    }

    /** Null when the row exists and the vtorKey matches; else the failure to send. */
    private static JsonObject stale(JsonObject row, String vtorKey) {
        if (row == null) {
            return fail("1", "数据不存在");
        }
        return str(row, "vtorKey").equals(vtorKey) ? null : fail("1", "数据已被修改，请刷新后重试");
    }

    private static boolean isManager(JsonObject row, OfficeServer.Req r) {
        return r.accountId().equals(str(row, "managerId"));
    }

    private JsonArray employees(JsonObject row, OfficeServer.Req r) {
        JsonArray out = new JsonArray();
        if (row != null) {
            for (JsonElement id : row.getAsJsonArray("members")) {
                JsonObject e = s.employee(r.tenantId(), id.getAsString());
                if (e != null) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    // ---- projects ----

    private boolean visible(JsonObject p, OfficeServer.Req r) {
        return p.get("secret").getAsInt() == 1 || isManager(p, r) || has(p, "members", r.accountId());
    }

    private JsonObject projectView(JsonObject p, OfficeServer.Req r) {
        JsonObject v = p.deepCopy();
        v.remove("members");
        v.remove("stages");
        int num = 0, finished = 0;
        for (JsonObject t : s.rows("tasks", "projectId", str(p, "id"))) {
            num++;
            finished += finished(r, t) ? 1 : 0;
        }
        v.addProperty("taskNum", num);
        v.addProperty("taskFinishNum", finished);
        return v;
    }

    private Object queryProjects(OfficeServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : s.rows("projects", "tenantId", r.tenantId())) {
            if (str(p, "filing").equals(r.param("filing")) && visible(p, r)) {
                out.add(projectView(p, r));
            }
        }
        return ok(out);
    }

    private Object createProject(OfficeServer.Req r) {
        JsonObject body = r.json();
        String title = str(body, "title");
        if (blank(title)) {
            return fail("1", "项目标题不能为空");
        }
        JsonObject p = newRow(r);
        p.addProperty("title", title.trim());
        p.addProperty("brief", str(body, "brief"));
        p.addProperty("secret", body.has("secret") ? body.get("secret").getAsInt() : 1);
        p.addProperty("filing", 0);
        JsonArray stages = new JsonArray();
        for (int i = 0; i < 3; i++) {
            stages.add(s.newId());
        }
        p.add("stages", stages);
        s.table("projects").add(p);
        return ok(projectView(p, r));
    }

    /** Changes filing, secret, title or brief, whichever the body carries; manager only. */
    private Object updateProject(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject p = project(r, str(body, "id"));
        JsonObject refused = stale(p, str(body, "vtorKey"));
        if (refused != null) {
            return refused;
        }
        if (!isManager(p, r)) {
            return fail("1", "只有项目负责人可以修改项目");
        }
        for (String key : new String[]{"filing", "secret", "title", "brief"}) {
            if (body.has(key)) {
                p.add(key, body.get(key));
            }
        }
        return ok(projectView(p, r));
    }

    private Object deleteProject(OfficeServer.Req r) {
        JsonObject p = project(r, r.param("id"));
        JsonObject refused = stale(p, r.param("vtorKey"));
        if (refused != null) {
            return refused;
        }
        if (!isManager(p, r)) {
            return fail("1", "只有项目负责人可以删除项目");
        }
        s.table("projects").remove(p);
        for (JsonObject t : s.rows("tasks", "projectId", str(p, "id"))) {
            s.table("tasks").remove(t);
        }
        return ok(null);
    }

    /** Body: [{projectId|taskId, userId}, ...]; accounts already present are skipped. */
    private Object addMembers(OfficeServer.Req r, String key, Finder finder) {
        JsonObject row = null;
        for (JsonElement e : r.jsonArray()) {
            JsonObject item = e.getAsJsonObject();
            row = finder.find(r, str(item, key));
            String userId = str(item, "userId");
            if (row == null || s.employee(r.tenantId(), userId) == null) {
                return fail("1", "数据不存在");
            }
            if (!has(row, "members", userId)) {
                row.getAsJsonArray("members").add(userId);
            }
        }
        return ok(employees(row, r));
    }

    private Object delMember(OfficeServer.Req r, JsonObject row) {
        JsonObject refused = stale(row, r.param("vtorKey"));
        if (refused != null) {
            return refused;
        }
        if (!row.getAsJsonArray("members").remove(new JsonPrimitive(r.param("accountId")))) {
            return fail("1", "该成员不在其中");
        }
        return ok(employees(row, r));
    }

    // ---- tasks ----

    private boolean isPart(JsonObject t, OfficeServer.Req r) {
        return isManager(t, r) || has(t, "members", r.accountId());
    }

    /** Position of the task's stage in its project (0 soon, 1 being, 2 finished), -1 without one. */
    private int stageIndex(OfficeServer.Req r, JsonObject t) {
        JsonObject p = project(r, str(t, "projectId"));
        String stageId = str(t, "stageId");
        if (p == null || stageId == null) {
            return -1;
        }
        JsonArray stages = p.getAsJsonArray("stages");
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).getAsString().equals(stageId)) {
                return i;
            }
        }
        return -1;
    }

    private boolean finished(OfficeServer.Req r, JsonObject t) {
        return t.get("process").getAsInt() == 100 || stageIndex(r, t) == 2;
    }

    private JsonObject taskView(JsonObject t, OfficeServer.Req r) {
        JsonObject v = t.deepCopy();
        v.remove("members");
        v.remove("followers");
        v.addProperty("isAttention", has(t, "followers", r.accountId()) ? "1" : "0");
        return v;
    }

    private Object taskList(OfficeServer.Req r, Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonObject t : s.rows("tasks", "tenantId", r.tenantId())) {
            if (which.test(t)) {
                out.add(taskView(t, r));
            }
        }
        return ok(out);
    }

    /** [{stageId, list:[task...]}] for the project's stages in order. */
    private Object findTask(OfficeServer.Req r) {
        JsonObject p = project(r, r.param("projectId"));
        if (p == null || !visible(p, r)) {
            return fail("1", "项目不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement stage : p.getAsJsonArray("stages")) {
            JsonArray list = new JsonArray();
            for (JsonObject t : s.rows("tasks", "stageId", stage.getAsString())) {
                list.add(taskView(t, r));
            }
            JsonObject o = new JsonObject();
            o.add("stageId", stage);
            o.add("list", list);
            out.add(o);
        }
        return ok(out);
    }

    /** The stage a task linked to a project takes: the one sent, else the one its progress gives. */
    private static String stageFor(JsonObject p, String stageId, int process) {
        JsonArray stages = p.getAsJsonArray("stages");
        if (stageId != null && stages.contains(new JsonPrimitive(stageId))) {
            return stageId;
        }
        return stages.get(process == 0 ? 0 : process == 100 ? 2 : 1).getAsString();
    }

    private Object createTask(OfficeServer.Req r) {
        JsonObject body = r.json();
        String title = str(body, "title");
        if (blank(title)) {
            return fail("1", "任务标题不能为空");
        }
        JsonObject p = null;
        if (str(body, "projectId") != null) {
            p = project(r, str(body, "projectId"));
            if (p == null) {
                return fail("1", "项目不存在");
            }
        }
        JsonObject t = newRow(r);
        t.addProperty("title", title.trim());
        t.addProperty("description", str(body, "description"));
        t.addProperty("dueDate", str(body, "dueDate"));
        t.addProperty("urgency", str(body, "urgency", "0"));
        t.addProperty("projectId", p == null ? null : str(p, "id"));
        t.addProperty("stageId", p == null ? null : stageFor(p, null, 0));
        t.addProperty("process", 0);
        t.addProperty("locked", 0);
        t.add("followers", new JsonArray());
        s.table("tasks").add(t);
        return ok(taskView(t, r));
    }

    /** A locked task can be changed by its manager only. */
    private JsonObject refuse(JsonObject t, OfficeServer.Req r, String vtorKey) {
        JsonObject refused = stale(t, vtorKey);
        if (refused == null && t.get("locked").getAsInt() == 1 && !isManager(t, r)) {
            refused = fail("1", "任务已锁定，只有负责人可以修改");
        }
        return refused;
    }

    private Object updateTask(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject t = task(r, str(body, "id"));
        JsonObject refused = refuse(t, r, str(body, "vtorKey"));
        if (refused != null) {
            return refused;
        }
        String title = str(body, "title");
        if (blank(title)) {
            return fail("1", "任务标题不能为空");
        }
        JsonObject p = str(body, "projectId") == null ? null : project(r, str(body, "projectId"));
        if (str(body, "projectId") != null && p == null) {
            return fail("1", "项目不存在");
        }
        t.addProperty("title", title.trim());
        for (String key : new String[]{"description", "managerId", "dueDate", "urgency", "process", "locked"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                t.addProperty(key, body.get(key).getAsString());
            }
        }
        t.addProperty("process", t.get("process").getAsInt());
        t.addProperty("locked", t.get("locked").getAsInt());
        t.addProperty("projectId", p == null ? null : str(p, "id"));
        t.addProperty("stageId", p == null ? null : stageFor(p,
                str(body, "stageId") != null ? str(body, "stageId") : str(t, "stageId"), t.get("process").getAsInt()));
        return ok(taskView(t, r));
    }

    private Object updateManager(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject t = task(r, str(body, "id"));
        JsonObject refused = refuse(t, r, str(body, "vtorKey"));
        if (refused != null) {
            return refused;
        }
        if (s.employee(r.tenantId(), str(body, "managerId")) == null) {
            return fail("1", "用户不存在");
        }
        t.addProperty("managerId", str(body, "managerId"));
        return ok(taskView(t, r));
    }

    private Object attention(OfficeServer.Req r, boolean follow) {
        JsonObject body = r.json();
        JsonObject t = task(r, str(body, "id"));
        JsonObject refused = stale(t, str(body, "vtorKey"));
        if (refused != null) {
            return refused;
        }
        JsonArray followers = t.getAsJsonArray("followers");
        JsonPrimitive me = new JsonPrimitive(r.accountId());
        if (follow && !followers.contains(me)) {
            followers.add(me);
        } else if (!follow) {
            followers.remove(me);
        }
        return ok(taskView(t, r));
    }

    private Object deleteTask(OfficeServer.Req r) {
        JsonObject t = task(r, r.param("id"));
        JsonObject refused = stale(t, r.param("vtorKey"));
        if (refused != null) {
            return refused;
        }
        if (!isManager(t, r) && !r.accountId().equals(str(t, "creater_id"))) {
            return fail("1", "只有负责人或创建人可以删除任务");
        }
        s.table("tasks").remove(t);
        return ok(null);
    }

    private Object managerUser(OfficeServer.Req r) {
        JsonObject e = s.employee(r.tenantId(), r.param("id"));
        if (e == null) {
            return fail("1", "用户不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("accountId", str(e, "accountId"));
        o.addProperty("userName", str(e, "userName"));
        o.addProperty("headImgUrl", str(e, "headImgUrl"));
        return ok(o);
    }
}
