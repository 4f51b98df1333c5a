// Stands for okhttputils 2.0.x (com.zhy.http.okhttp.cookie.PersistentCookieStore): a
// java.net.CookieStore kept in SharedPreferences, so cookies outlive the process.
package com.zhy.http.okhttp.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";

    private final SharedPreferences prefs;
    /** host it was set by → (name|domain|path → cookie) */
    private final Map<String, Map<String, HttpCookie>> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each stored value is read as JSON, and one that fails to parse, such as a cookie the
        // library saved in its own serialized form, is skipped rather than restored.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) e.getValue());
                HttpCookie cookie = fromJson(json);
                if (!cookie.hasExpired()) {
                    hostMap(json.getString("host")).put(e.getKey().substring(e.getKey().indexOf('|') + 1), cookie);
                }
            } catch (Exception ignored) {
                // an unreadable entry is dropped
            }
        }
    }

    private Map<String, HttpCookie> hostMap(String host) {
        Map<String, HttpCookie> map = cookies.get(host);
        if (map == null) {
            map = new LinkedHashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    private static String key(HttpCookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String host = uri.getHost();
        String key = key(cookie);
        if (cookie.hasExpired()) {
            hostMap(host).remove(key);
            prefs.edit().remove(host + "|" + key).apply();
            return;
        }
        hostMap(host).put(key, cookie);
        try {
            prefs.edit().putString(host + "|" + key, toJson(host, cookie).toString()).apply();
        } catch (JSONException ignored) {
            // kept in memory only
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        String host = uri.getHost();
        List<HttpCookie> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, HttpCookie>> e : cookies.entrySet()) {
            for (HttpCookie cookie : e.getValue().values()) {
                boolean matches = cookie.getDomain() != null
                        ? HttpCookie.domainMatches(cookie.getDomain(), host)
                        : e.getKey().equalsIgnoreCase(host);
                if (matches && !cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (Map<String, HttpCookie> map : cookies.values()) {
            for (HttpCookie cookie : map.values()) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            result.add(URI.create("http://" + host));
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Map<String, HttpCookie> map = cookies.get(uri.getHost());
        if (map == null || map.remove(key(cookie)) == null) {
            return false;
        }
        prefs.edit().remove(uri.getHost() + "|" + key(cookie)).apply();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        prefs.edit().clear().apply();
        return had;
    }

    private static JSONObject toJson(String host, HttpCookie c) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("host", host);
        json.put("name", c.getName());
        json.put("value", c.getValue());
        json.putOpt("domain", c.getDomain());
        json.putOpt("path", c.getPath());
        json.put("secure", c.getSecure());
        json.put("version", c.getVersion());
        // The absolute expiry, since HttpCookie counts maxAge from its creation.
        json.put("expires", c.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + c.getMaxAge() * 1000);
        return json;
    }

    private static HttpCookie fromJson(JSONObject json) throws JSONException {
        HttpCookie c = new HttpCookie(json.getString("name"), json.getString("value"));
        if (json.has("domain")) c.setDomain(json.getString("domain"));
        if (json.has("path")) c.setPath(json.getString("path"));
        c.setSecure(json.getBoolean("secure"));
        c.setVersion(json.getInt("version"));
        long expires = json.getLong("expires");
        c.setMaxAge(expires < 0 ? -1 : Math.max(0, (expires - System.currentTimeMillis()) / 1000));
        return c;
    }
}
