// Stands in for WeChat sign-in: WeChat's OAuth API (sns/oauth2/access_token, sns/auth,
// sns/oauth2/refresh_token, sns/userinfo, served under "wechat/sns/": the app's system property
// gridsplus.wechat points there) for the codes the WeChat app hands out (authorize: the user agreed),
// and the office server's WeChat binding (core/wxAccount/*): bind a WeChat user to an account, look
// the account up, log in by it. WeChat users are the seed's "wxUsers", bindings its "wxAccounts".
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;
import static officeserver.OfficeServer.str;

public class WxApi {

    private static final long TOKEN_SECONDS = 7200;

    private final OfficeServer s;

    public WxApi(OfficeServer server) {
        this.s = server;
        s.get("wechat/sns/oauth2/access_token", true, this::accessToken);
        s.get("wechat/sns/auth", true, r -> token(r) == null ? error(40001, "invalid access_token") : error(0, "ok"));
        s.get("wechat/sns/oauth2/refresh_token", true, this::refreshToken);
        s.get("wechat/sns/userinfo", true, this::userInfo);
        s.get("ws/core/wxAccount/findAccountByUnionOpenid/{openid}/{unionid}", true, this::findAccount);
        s.get("ws/core/wxAccount/authLogin/{loginName}", true, this::authLogin);
        s.post("ws/core/wxAccount/saveWxAccountVO", false, this::saveWxAccount);
    }

    /** What the WeChat app does when its user agrees to sign in to appId: a one-time code for the app. */
    public static String authorize(OfficeServer s, String appId, String openId) {
        JsonObject c = new JsonObject();
        c.addProperty("code", OfficeServer.token());
        c.addProperty("appid", appId);
        c.addProperty("openid", openId);
        s.table("wxCodes").add(c);
        return str(c, "code");
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }

    /** A new access token on the grant, and the reply WeChat gives with it. */
    private JsonObject grant(JsonObject token) {
        token.addProperty("access_token", OfficeServer.token());
        token.addProperty("expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", str(token, "access_token"));
        o.addProperty("expires_in", TOKEN_SECONDS);
        o.addProperty("refresh_token", str(token, "refresh_token"));
        o.addProperty("openid", str(token, "openid"));
        // The scope is always reported as snsapi_userinfo, whatever the user agreed to. WeChat
        // reports the scope that was actually authorized, which may be snsapi_base.
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", str(s.row("wxUsers", "openid", str(token, "openid")), "unionid"));
        return o;
    }

    private Object accessToken(OfficeServer.Req r) {
        JsonObject code = s.row("wxCodes", "code", r.param("code"));
        // The secret parameter is never read, and a code stays valid until it is used. WeChat
        // checks the app secret and lets an unused code expire after about five minutes.
        if (!"authorization_code".equals(r.param("grant_type")) || code == null || !str(code, "appid").equals(r.param("appid"))) {
            return error(40029, "invalid code");
        }
        s.table("wxCodes").remove(code);
        JsonObject token = new JsonObject();
        token.addProperty("appid", str(code, "appid"));
        token.addProperty("openid", str(code, "openid"));
        token.addProperty("refresh_token", OfficeServer.token());
        s.table("wxTokens").add(token);
        return grant(token);
    }

    /** The unexpired grant of access_token for openid, or null. */
    private JsonObject token(OfficeServer.Req r) {
        JsonObject t = s.row("wxTokens", "access_token", r.param("access_token"));
        return t == null || !str(t, "openid").equals(r.param("openid")) || t.get("expires").getAsLong() < System.currentTimeMillis() ? null : t;
    }

    private Object refreshToken(OfficeServer.Req r) {
        JsonObject t = s.row("wxTokens", "refresh_token", r.param("refresh_token"));
        // The refresh token here never expires and works for any number of refreshes. WeChat's
        // refresh token lasts thirty days.
        if (!"refresh_token".equals(r.param("grant_type")) || t == null || !str(t, "appid").equals(r.param("appid"))) {
            return error(40030, "invalid refresh_token");
        }
        return grant(t);
    }

    private Object userInfo(OfficeServer.Req r) {
        if (token(r) == null) {
            return error(40001, "invalid access_token");
        }
        JsonObject user = s.row("wxUsers", "openid", r.param("openid")).deepCopy();
        user.add("privilege", new JsonArray());
        return user;
    }

    // ---- the office server's binding ----

    private JsonObject binding(String openId, String unionId) {
        return s.row("wxAccounts", "openId", openId, "unionId", unionId);
    }

    /** The bound account; the session may then log in by its loginName (authLogin). */
    private Object findAccount(OfficeServer.Req r) {
        JsonObject b = binding(r.param("openid"), r.param("unionid"));
        if (b == null) {
            return fail("1", "微信号没有绑定用户");
        }
        r.session.attrs.put("wxLoginName", str(b, "loginName"));
        return ok(b);
    }

    /** Logs the session in as the account found by findAccountByUnionOpenid, in its default company (as auth). */
    private Object authLogin(OfficeServer.Req r) {
        String loginName = r.param("loginName");
        if (!loginName.equals(r.session.attrs.get("wxLoginName"))) {
            return fail("1", "微信号没有绑定该用户");
        }
        JsonObject account = s.row("accounts", "loginName", loginName);
        String accountId = str(account, "accountId");
        List<JsonObject> companies = s.companiesOf(accountId);
        if (companies.isEmpty()) {
            return fail("1", "您还没有加入任何公司，请等待公司管理员审核");
        }
        JsonObject chosen = OfficeServer.loginCompany(account, companies);
        r.session.accountId = accountId;
        r.session.tenantId = str(chosen, "tenantId");
        return ok(OfficeServer.company(chosen));
    }

    /** Binds the WeChat user to the session's own account (one account per WeChat user). */
    private Object saveWxAccount(OfficeServer.Req r) {
        JsonObject vo = r.json();
        if (!r.accountId().equals(str(vo, "accountId"))) {
            return fail("1", "只能绑定自己的账号");
        }
        JsonObject old = binding(str(vo, "openId"), str(vo, "unionId"));
        if (old != null) {
            s.table("wxAccounts").remove(old);
        }
        s.table("wxAccounts").add(vo);
        return ok(vo);
    }
}
