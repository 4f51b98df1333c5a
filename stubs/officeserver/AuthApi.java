// Stands in for the office server's login, company and people endpoints: auth, tenants, workspace,
// employees, organisation tree, company logo, avatars, and registration/password reset (register/*).
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static officeserver.OfficeServer.blank;
import static officeserver.OfficeServer.company;
import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class AuthApi {

    private final OfficeServer s;

    public AuthApi(OfficeServer server) {
        this.s = server;
        seedImages();
        s.post("ws/auth", true, this::login);
        s.get("ws/auth/my/tenants", false, this::tenants);
        s.get("ws/auth/tenant/{tenantId}", false, this::switchTenant);
        s.get("ws/auth/defaultTenant/{tenantId}", false, this::defaultTenant);
        s.get("ws/workspace/show", false, this::workspace);
        s.get("ws/core/employee/queryEmps", false, this::queryEmps);
        s.get("ws/core/employee/queryById", false, r -> ok(meWithOrgan(r.me())));
        s.post("ws/core/employee/update", false, this::updateEmployee);
        s.get("ws/core/address/organs", false, r -> ok(organNode(rootOrgan(r.tenantId()))));
        s.get("ws/core/organ/queryByTree", false, r -> ok(treeNodes(rootOrgan(r.tenantId()))));
        s.get("ws/core/organ/queryOrganOfemployee/{id}", false, this::organEmployees);
        s.get("ws/qrcode/company/query", false, this::companyQuery);
        s.get("appTaskImgShow", false, this::userImage);

        s.get("ws/register/verifycode/{mobile}/{imgCode}", true, r -> sendSms(r, false));
        s.post("ws/register/validator1", true, this::validateSms);
        s.get("ws/register/tenantlist", true, this::tenantList);
        s.post("ws/register", true, this::register);
        s.get("ws/register/resetpwd/verifycode/{mobile}/{imgCode}", true, r -> sendSms(r, true));
        s.post("ws/register/resetpwd/next", true, this::resetNext);
        s.post("ws/register/saveResetPassword", true, this::saveResetPassword);
    }

    /** Seeded employees without an avatar get a generated one; companies without a logo, one too. */
    private void seedImages() {
        for (JsonElement e : s.table("employees")) {
            JsonObject emp = e.getAsJsonObject();
            emp.addProperty("organName", str(s.row("organs", "id", str(emp, "organId")), "name"));
            if (str(emp, "headImgUrl") == null) {
                emp.addProperty("headImgUrl", avatar(str(emp, "accountId")));
            }
        }
        for (JsonElement e : s.table("tenants")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "logopath") == null) {
                t.addProperty("logopath", logo(str(t, "tenantId")));
            }
        }
    }

    /** A generated avatar, stored: its portal path. */
    private String avatar(String accountId) {
        return "downLoad?id=" + s.storeFile("avatar.png", "image/png", s.avatarPng(accountId));
    }

    /** A generated company logo, stored: its file id. */
    private String logo(String tenantId) {
        return String.valueOf(s.storeFile("logo.png", "image/png", s.avatarPng(tenantId)));
    }

    private Object login(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject account = s.row("accounts", "loginName", str(body, "userName"));
        if (account == null || !str(account, "password").equals(str(body, "password"))) {
            return fail("1", "用户名或密码错误");
        }
        List<JsonObject> companies = s.companiesOf(str(account, "accountId"));
        if (companies.isEmpty()) {
            return fail("1", "您还没有加入任何公司，请等待公司管理员审核");
        }
        // A login again on the same session (the app's heartbeat) keeps the company chosen there;
        // a new session opens the account's default company.
        JsonObject chosen = OfficeServer.loginCompany(account, companies);
        for (JsonObject c : companies) {
            if (str(account, "accountId").equals(r.session.accountId) && str(c, "tenantId").equals(r.session.tenantId)) {
                chosen = c;
            }
        }
        r.session.accountId = str(account, "accountId");
        r.session.tenantId = str(chosen, "tenantId");
        return ok(company(chosen));
    }

    /** Makes one of my companies the session's company. */
    private Object switchTenant(OfficeServer.Req r) {
        JsonObject t = myCompany(r);
        if (t == null) {
            return fail("1", "您不是该公司的成员");
        }
        r.session.tenantId = str(t, "tenantId");
        return ok(company(t));
    }

    /** Makes one of my companies the one my logins open in (loginCompany). */
    private Object defaultTenant(OfficeServer.Req r) {
        JsonObject t = myCompany(r);
        if (t == null) {
            return fail("1", "您不是该公司的成员");
        }
        s.row("accounts", "accountId", r.accountId()).addProperty("defaultTenantId", str(t, "tenantId"));
        return ok(company(t));
    }

    /** The company of the path's tenantId, if I am an active member of it; else null. */
    private JsonObject myCompany(OfficeServer.Req r) {
        for (JsonObject t : s.companiesOf(r.accountId())) {
            if (str(t, "tenantId").equals(r.param("tenantId"))) {
                return t;
            }
        }
        return null;
    }

    private Object tenants(OfficeServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : s.companiesOf(r.accountId())) {
            out.add(company(t));
        }
        return ok(out);
    }

    /** The workspace page's data: read by the app from its first "{". */
    private Object workspace(OfficeServer.Req r) {
        JsonObject ext = meWithOrgan(r.me());
        ext.addProperty("tenantName", str(s.row("tenants", "tenantId", r.tenantId()), "tenantName"));
        JsonObject o = new JsonObject();
        o.add("employeeExtVO", ext);
        return o;
    }

    /** {employee, employeeOrgan}: the organ record with the employee's position there. */
    private JsonObject meWithOrgan(JsonObject emp) {
        JsonObject o = new JsonObject();
        o.add("employee", emp);
        o.add("employeeOrgan", employeeOrgan(emp));
        return o;
    }

    private JsonObject employeeOrgan(JsonObject emp) {
        JsonObject organ = s.row("organs", "id", str(emp, "organId"));
        JsonObject eo = organ == null ? new JsonObject() : organ.deepCopy();
        eo.addProperty("position", str(emp, "position"));
        eo.addProperty("accountId", str(emp, "accountId"));
        return eo;
    }

    /** Active employees grouped by the upper-cased first letter of userNamePy ("#" otherwise). */
    private Object queryEmps(OfficeServer.Req r) {
        Map<String, List<JsonObject>> groups = new TreeMap<>((a, b) -> a.equals("#") ? (b.equals("#") ? 0 : 1) : b.equals("#") ? -1 : a.compareTo(b));
        for (JsonObject e : s.activeEmployees(r.tenantId())) {
            String py = str(e, "userNamePy");
            char c = py == null || py.isEmpty() ? '#' : Character.toUpperCase(py.charAt(0));
            String key = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            g.getValue().sort((a, b) -> String.valueOf(str(a, "userNamePy")).compareTo(String.valueOf(str(b, "userNamePy"))));
            JsonArray pair = new JsonArray();
            pair.add(g.getKey());
            JsonArray list = new JsonArray();
            g.getValue().forEach(list::add);
            pair.add(list);
            out.add(pair);
        }
        return ok(out);
    }

    private Object updateEmployee(OfficeServer.Req r) {
        JsonObject body = r.json();
        JsonObject me = r.me();
        for (String key : new String[]{"gender", "mobile", "email", "birthday"}) {
            if (body.has(key)) {
                me.add(key, body.get(key));
            }
        }
        me.addProperty("update_time", System.currentTimeMillis());
        return ok(me);
    }

    private JsonObject rootOrgan(String tenantId) {
        for (JsonObject o : s.rows("organs", "tenantId", tenantId)) {
            if (str(o, "parentId") == null) {
                return o;
            }
        }
        return null;
    }

    private List<JsonObject> children(JsonObject organ) {
        return s.rows("organs", "parentId", str(organ, "id"));
    }

    /** {data, childs:[...]} recursively. */
    private JsonObject organNode(JsonObject organ) {
        JsonObject node = new JsonObject();
        node.add("data", organ);
        JsonArray childs = new JsonArray();
        for (JsonObject c : children(organ)) {
            childs.add(organNode(c));
        }
        node.add("childs", childs);
        return node;
    }

    /** [{id, text, children}] for the tree view; leaves carry no "children". */
    private JsonArray treeNodes(JsonObject organ) {
        JsonArray out = new JsonArray();
        if (organ == null) {
            return out;
        }
        JsonObject node = new JsonObject();
        node.addProperty("id", str(organ, "id"));
        node.addProperty("text", str(organ, "name"));
        List<JsonObject> kids = children(organ);
        if (!kids.isEmpty()) {
            JsonArray children = new JsonArray();
            for (JsonObject c : kids) {
                children.addAll(treeNodes(c));
            }
            node.add("children", children);
        }
        out.add(node);
        return out;
    }

    private Object organEmployees(OfficeServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject e : s.activeEmployees(r.tenantId())) {
            if (r.param("id").equals(str(e, "organId"))) {
                out.add(meWithOrgan(e));
            }
        }
        return ok(out);
    }

    private Object companyQuery(OfficeServer.Req r) {
        JsonObject t = s.row("tenants", "tenantId", r.tenantId());
        JsonObject c = company(t);
        c.addProperty("logopath", str(t, "logopath"));
        JsonArray out = new JsonArray();
        out.add(c);
        return ok(out);
    }

    /** The avatar image of the user with that account id, in the session's company. */
    private Object userImage(OfficeServer.Req r) {
        return s.servePath(str(s.employee(r.tenantId(), r.param("userId")), "headImgUrl"));
    }

    // ---- register / reset ----

    /** verifycode: for register the mobile must be new, for reset it must be registered. */
    private Object sendSms(OfficeServer.Req r, boolean reset) {
        String mobile = r.param("mobile");
        if (!s.captchaMatches(r, r.param("imgCode"))) {
            return fail("1", "图片验证码错误");
        }
        boolean registered = s.row("accounts", "loginName", mobile) != null;
        if (!reset && registered) {
            return fail("1", "该手机号已注册");
        }
        if (reset && !registered) {
            return fail("1", "该手机号未注册");
        }
        String code = s.randomDigits(6);
        s.smsCodes.put(mobile, code);
        // No text message goes out in this stub: the six-digit code is only kept in smsCodes under
        // the mobile and printed to standard output, while the server it stands in for delivers
        // the code to the phone by SMS.
        System.out.println("SMS to " + mobile + ": " + code + " (not sent; OfficeServer.smsCode reads it)");
        return ok(null);
    }

    private boolean smsMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(s.smsCodes.get(mobile));
    }

    private Object validateSms(OfficeServer.Req r) {
        JsonObject body = r.json();
        if (!smsMatches(str(body, "loginName"), str(body, "verifyCode"))) {
            return fail("1", "短信验证码错误");
        }
        return ok(null);
    }

    private Object tenantList(OfficeServer.Req r) {
        String key = r.param("key") == null ? "" : r.param("key").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("tenants")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "tenantName").contains(key) || str(t, "tenantId").equals(key)) {
                JsonObject c = new JsonObject();
                c.addProperty("tenantId", str(t, "tenantId"));
                c.addProperty("name", str(t, "tenantName"));
                out.add(c);
            }
        }
        return ok(out);
    }

    /** registerType "1": a new company with this user as its first member; "2": a pending member of tenantId. */
    private Object register(OfficeServer.Req r) {
        JsonObject f = r.json();
        String phone = str(f, "phone");
        String password = str(f, "password");
        String type = str(f, "registerType");
        if (!smsMatches(phone, str(f, "code"))) {
            return fail("1", "短信验证码错误");
        }
        if (s.row("accounts", "loginName", phone) != null) {
            return fail("1", "该手机号已注册");
        }
        if (password == null || !password.equals(str(f, "rePassword"))) {
            return fail("1", "两次密码输入不一致");
        }
        String tenantId, organId;
        if ("1".equals(type)) {
            String name = str(f, "companyName");
            if (blank(name)) {
                return fail("1", "请输入公司名称");
            }
            tenantId = s.newId();
            JsonObject t = new JsonObject();
            t.addProperty("tenantId", tenantId);
            t.addProperty("tenantName", name.trim());
            s.table("tenants").add(t);
            organId = s.newId();
            JsonObject organ = new JsonObject();
            organ.addProperty("id", organId);
            organ.addProperty("tenantId", tenantId);
            organ.addProperty("name", name.trim());
            organ.add("parentId", null);
            s.table("organs").add(organ);
            t.addProperty("logopath", logo(tenantId));
        } else if ("2".equals(type)) {
            tenantId = str(f, "tenantId");
            JsonObject root = rootOrgan(tenantId);
            if (root == null) {
                return fail("1", "公司不存在");
            }
            organId = str(root, "id");
        } else {
            return fail("1", "注册类型错误");
        }
        String accountId = s.newId();
        JsonObject account = new JsonObject();
        account.addProperty("accountId", accountId);
        account.addProperty("loginName", phone);
        account.addProperty("password", password);
        s.table("accounts").add(account);

        String nickname = str(f, "nickname");
        JsonObject emp = new JsonObject();
        emp.addProperty("id", s.newId());
        emp.addProperty("tenantId", tenantId);
        emp.addProperty("status", "1".equals(type) ? "1" : "0");
        emp.addProperty("statusLabel", "1".equals(type) ? "正常" : "待审核");
        OfficeServer.stamp(emp, "create_time");
        emp.addProperty("accountId", accountId);
        emp.addProperty("activeDate", OfficeServer.time("yyyy-MM-dd", emp.get("create_time").getAsLong()));
        emp.addProperty("mobile", phone);
        emp.addProperty("email", str(f, "email"));
        emp.addProperty("userName", nickname);
        emp.addProperty("userNamePy", pinyin(nickname));
        emp.addProperty("organId", organId);
        emp.addProperty("organName", str(s.row("organs", "id", organId), "name"));
        emp.addProperty("position", "1".equals(type) ? "管理员" : null);
        emp.addProperty("headImgUrl", avatar(accountId));
        s.table("employees").add(emp);
        s.smsCodes.remove(phone);
        JsonObject result = new JsonObject();
        result.addProperty("tenantId", tenantId);
        result.addProperty("accountId", accountId);
        return ok(result);
    }

    private Object resetNext(OfficeServer.Req r) {
        JsonObject body = r.json();
        String mobile = str(body, "loginName");
        if (!smsMatches(mobile, str(body, "verifyCode"))) {
            return fail("1", "短信验证码错误");
        }
        r.session.attrs.put("resetLoginName", mobile);
        return ok(null);
    }

    private Object saveResetPassword(OfficeServer.Req r) {
        JsonObject body = r.json();
        String mobile = str(body, "loginName");
        String password = str(body, "password");
        if (mobile == null || !mobile.equals(r.session.attrs.get("resetLoginName"))) {
            return fail("1", "请先验证手机号");
        }
        if (password == null || !password.equals(str(body, "confirmPassword"))) {
            return fail("1", "两次密码输入不一致");
        }
        s.row("accounts", "loginName", mobile).addProperty("password", password);
        r.session.attrs.remove("resetLoginName");
        s.smsCodes.remove(mobile);
        return ok(null);
    }

    /** Pinyin of a name without tones, e.g. 张伟 → zhangwei; letters and digits kept, lower-cased. */
    static String pinyin(String name) {
        if (name == null) {
            return null;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toLowerCase(c));
                }
                continue;
            }
            try {
                String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (py != null && py.length > 0) {
                    sb.append(py[0]);
                }
            } catch (Exception e) {
                // not a Chinese character: skipped
            }
        }
        return sb.toString();
    }
}
