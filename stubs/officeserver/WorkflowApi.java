// Stands in for the office server's workflow endpoints (workflow/*): the company's approval processes,
// applications with their status and form data, the approvers' to-do tasks, transfer, copies to
// colleagues (the creator's name in the application list comes from ProjectApi's findTaskManagerUser).
// An application walks its process's "approvers" in turn; "workflowCopies" (seed) names, per process,
// the accounts that receive a copy when it is submitted.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static officeserver.OfficeServer.SECONDS;
import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.now;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class WorkflowApi {

    /** Application statuses and their labels: 1 saved, 2 in approval, 3 passed, 4 rejected, 5 cancelled. */
    private static final String[] LABELS = {"", "待提交", "审批中", "已通过", "已驳回", "已取消"};

    private final OfficeServer s;

    public WorkflowApi(OfficeServer server) {
        this.s = server;
        s.get("ws/workflow/process/list", false, this::processes);
        s.get("ws/workflow/application/list/instance/{id}", false, this::instance);
        s.get("ws/workflow/application/list/{page}/{size}", false, this::applications);
        s.post("ws/workflow/application/save", false, r -> save(r, false));
        s.post("ws/workflow/application/saveAndsubmit", false, r -> save(r, true));
        s.post("ws/workflow/application/modify", false, r -> modify(r, false));
        s.post("ws/workflow/application/modifyAndsubmit", false, r -> modify(r, true));
        s.post("ws/workflow/application/cancle", false, this::cancel);
        s.get("ws/workflow/todo/list", false, this::todos);
        s.post("ws/workflow/todo/approve", false, this::approve);
        s.route("PUT", "ws/workflow/todo/transfer/{taskId}/{accountId}/{userName}", false, this::transfer);
        s.get("ws/workflow/todo/copy/list", false, this::copies);
    }

    private JsonObject process(String tenantId, String id) {
        return s.inTenant("processes", tenantId, id);
    }

    private Object processes(OfficeServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : s.rows("processes", "tenantId", r.tenantId())) {
            JsonObject o = p.deepCopy();
            o.remove("approvers");
            o.remove("tenantId");
            out.add(o);
        }
        return ok(out);
    }

    /** The application of that id in the caller's company, or null. */
    private JsonObject application(OfficeServer.Req r, String id) {
        return s.inTenant("applications", r.tenantId(), id);
    }

    /** The caller's own application that may still change (status 1 or 4, or 2 for cancel), or null. */
    private JsonObject own(OfficeServer.Req r, String id, String statuses) {
        JsonObject a = application(r, id);
        return a != null && r.accountId().equals(str(a, "creater_id")) && statuses.contains(str(a, "status")) ? a : null;
    }

    private static void setStatus(JsonObject a, int status) {
        a.addProperty("status", String.valueOf(status));
        a.addProperty("statusLabel", LABELS[status]);
        OfficeServer.stamp(a, "update_time");
    }

    private Object instance(OfficeServer.Req r) {
        JsonObject a = application(r, r.param("id"));
        if (a == null) {
            return fail("1", "申请不存在");
        }
        JsonObject result = new JsonObject();
        JsonObject vo = a.deepCopy();
        vo.add("instanceFileVOList", new JsonArray());
        result.add("instanceVO", vo);
        return ok(result);
    }

    private Object applications(OfficeServer.Req r) {
        int page = Integer.parseInt(r.param("page")), size = Integer.parseInt(r.param("size"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : s.rows("applications", "creater_id", r.accountId())) {
            if (r.tenantId().equals(str(a, "tenantId"))) {
                mine.add(0, a);
            }
        }
        JsonObject result = OfficeServer.page(mine, page, size);
        result.addProperty("pageNum", page);
        result.addProperty("pageSize", size);
        return ok(result);
    }

    private Object save(OfficeServer.Req r, boolean submit) {
        JsonObject body = r.json();
        JsonObject p = process(r.tenantId(), str(body, "processId"));
        if (p == null) {
            return fail("1", "流程不存在");
        }
        if (str(body, "applicationData") == null || str(body, "applicationData").isEmpty()) {
            return fail("1", "申请内容不能为空");
        }
        String id = s.newId();
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("tenantId", r.tenantId());
        a.addProperty("flag", "1");
        OfficeServer.stamp(a, "create_time");
        a.addProperty("creater_id", r.accountId());
        a.addProperty("vtorKey", str(p, "vtorKey"));
        a.addProperty("process_sn", "SP" + now("yyyyMMdd") + id);
        a.addProperty("processId", str(p, "id"));
        a.addProperty("formId", str(p, "formId"));
        a.addProperty("actKey", str(p, "actKey"));
        a.addProperty("name", str(p, "name"));
        a.addProperty("application_context", str(body, "applicationData"));
        a.addProperty("applicationDate", str(body, "applicationDate"));
        a.addProperty("applyName", str(body, "userName"));
        a.addProperty("applyDeptName", str(body, "organName"));
        setStatus(a, 1);
        s.table("applications").add(a);
        if (submit) {
            submit(a, p);
        }
        return ok(a);
    }

    /** Sends the application to its process's first approver and copies it to the process's copy list. */
    private void submit(JsonObject a, JsonObject p) {
        setStatus(a, 2);
        a.addProperty("applyTime", now(SECONDS));
        newTask(a, p.getAsJsonArray("approvers").get(0).getAsString(), 0);
        JsonObject copyTo = s.state.has("workflowCopies") ? s.state.getAsJsonObject("workflowCopies") : null;
        if (copyTo != null && copyTo.has(str(p, "id"))) {
            for (JsonElement account : copyTo.getAsJsonArray(str(p, "id"))) {
                if (s.row("workflowCopyRows", "instanceId", str(a, "id"), "accountId", account.getAsString()) == null) {
                    JsonObject c = new JsonObject();
                    c.addProperty("instanceId", str(a, "id"));
                    c.addProperty("accountId", account.getAsString());
                    s.table("workflowCopyRows").add(c);
                }
            }
        }
    }

    private void newTask(JsonObject a, String accountId, int step) {
        JsonObject t = new JsonObject();
        t.addProperty("taskId", s.newId());
        t.addProperty("instanceId", str(a, "id"));
        t.addProperty("accountId", accountId);
        t.addProperty("step", step);
        t.addProperty("open", true);
        s.table("workflowTasks").add(t);
        a.addProperty("handlerIds", accountId);
        a.addProperty("handlerNames", s.userName(str(a, "tenantId"), accountId));
        a.addProperty("currentStep", "审批" + (step + 1));
    }

    /** Closes the application's open tasks. */
    private void closeTasks(String instanceId) {
        for (JsonObject t : s.rows("workflowTasks", "instanceId", instanceId)) {
            t.addProperty("open", false);
        }
    }

    private Object modify(OfficeServer.Req r, boolean submit) {
        JsonObject body = r.json();
        JsonObject a = own(r, str(body, "instanceId"), "14");
        if (a == null) {
            return fail("1", "申请不存在或不能修改");
        }
        if (str(body, "applicationData") == null || str(body, "applicationData").isEmpty()) {
            return fail("1", "申请内容不能为空");
        }
        a.addProperty("application_context", str(body, "applicationData"));
        setStatus(a, 1);
        if (submit) {
            submit(a, process(r.tenantId(), str(a, "processId")));
        }
        return ok(a);
    }

    private Object cancel(OfficeServer.Req r) {
        JsonObject a = own(r, str(r.json(), "instanceId"), "124");
        if (a == null) {
            return fail("1", "申请不存在或不能取消");
        }
        closeTasks(str(a, "id"));
        setStatus(a, 5);
        return ok(null);
    }

    /** A to-do or copy row as the lists show it. */
    private static JsonObject item(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("process_sn", str(a, "process_sn"));
        o.addProperty("name", str(a, "name"));
        o.addProperty("applyName", str(a, "applyName"));
        o.addProperty("applyDept", str(a, "applyDeptName"));
        o.addProperty("applyTime", str(a, "applyTime"));
        o.addProperty("currentStep", str(a, "currentStep"));
        return o;
    }

    private Object todos(OfficeServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : s.rows("workflowTasks", "accountId", r.accountId())) {
            JsonObject a = application(r, str(t, "instanceId"));
            if (a != null && t.get("open").getAsBoolean()) {
                JsonObject o = item(a);
                o.addProperty("taskId", str(t, "taskId"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private Object copies(OfficeServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.rows("workflowCopyRows", "accountId", r.accountId())) {
            JsonObject a = application(r, str(c, "instanceId"));
            if (a != null) {
                out.add(item(a));
            }
        }
        return ok(out);
    }

    /** The caller's open task of that id, or null. */
    private JsonObject myTask(OfficeServer.Req r, String taskId) {
        JsonObject t = s.row("workflowTasks", "taskId", taskId);
        return t != null && t.get("open").getAsBoolean() && r.accountId().equals(str(t, "accountId"))
                && application(r, str(t, "instanceId")) != null ? t : null;
    }

    private Object approve(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject t = myTask(r, str(body, "taskId"));
        String reason = str(body, "approveReason");
        String result = str(body, "approveResult");
        if (t == null || !str(t, "instanceId").equals(str(body, "instanceId"))) {
            return fail("1", "待办不存在或已处理");
        }
        if (blank(reason) || !("1".equals(result) || "2".equals(result))) {
            return fail("1", "审批意见不能为空");
        }
        t.addProperty("open", false);
        t.addProperty("approveResult", result);
        t.addProperty("approveReason", reason);
        JsonObject a = application(r, str(t, "instanceId"));
        JsonArray approvers = process(r.tenantId(), str(a, "processId")).getAsJsonArray("approvers");
        int next = t.get("step").getAsInt() + 1;
        if ("2".equals(result)) {
            setStatus(a, 4);
        } else if (next < approvers.size()) {
            newTask(a, approvers.get(next).getAsString(), next);
        } else {
            setStatus(a, 3);
        }
        return ok(null);
    }

    private Object transfer(OfficeServer.Req r) {
        JsonObject t = myTask(r, r.param("taskId"));
        JsonObject to = s.employee(r.tenantId(), r.param("accountId"));
        if (t == null) {
            return fail("1", "待办不存在或已处理");
        }
        if (to == null || !"1".equals(str(to, "status")) || r.accountId().equals(r.param("accountId"))) {
            return fail("1", "不能转办给此人");
        }
        t.addProperty("accountId", str(to, "accountId"));
        JsonObject a = application(r, str(t, "instanceId"));
        a.addProperty("handlerIds", str(to, "accountId"));
        a.addProperty("handlerNames", str(to, "userName"));
        return ok(null);
    }
}
