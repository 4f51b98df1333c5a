// Stands in for the office server's "my" endpoints: my avatar, my password and my feedback.
package officeserver;

import com.google.gson.JsonObject;

import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

/**
 * Registers three logged-in POST routes on the shared server. One points the caller's headImgUrl
 * at a stored upload, one changes the account row's password once the old one matches, and one
 * appends feedback rows.
 */
public class ContactsApi {

    private final OfficeServer s;

    public ContactsApi(OfficeServer server) {
        this.s = server;
        s.post("ws/core/employee/updateHeadImg", false, this::updateHeadImg);
        s.post("ws/auth/modifyPassword", false, this::modifyPassword);
        s.post("ws/core/feedback/save", false, this::saveFeedback);
    }

    /** {fileId}: an uploaded image becomes my avatar ("downLoad?id=" + fileId). */
    private Object updateHeadImg(OfficeServer.Req r) {
        String id = str(r.json(), "fileId");
        if (s.file(id) == null) {
            return fail("1", "文件不存在");
        }
        JsonObject me = r.me();
        me.addProperty("headImgUrl", "downLoad?id=" + id);
        return ok(me);
    }

    /** {oldPassword, newPassword}: the old one must match the account's. */
    private Object modifyPassword(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject account = s.row("accounts", "accountId", r.accountId());
        String newPassword = str(body, "newPassword");
        if (!str(account, "password").equals(str(body, "oldPassword"))) {
            return fail("1", "原密码错误");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return fail("1", "请输入新密码");
        }
        account.addProperty("password", newPassword);
        return ok(null);
    }

    /** {content}: kept with who sent it and when. */
    private Object saveFeedback(OfficeServer.Req r) {
        String content = str(r.json(), "content");
        if (blank(content)) {
            return fail("1", "请输入反馈内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", s.newId());
        row.addProperty("tenantId", r.tenantId());
        row.addProperty("accountId", r.accountId());
        row.addProperty("content", content);
        row.addProperty("create_time", System.currentTimeMillis());
        s.table("feedbacks").add(row);
        return ok(row);
    }
}
