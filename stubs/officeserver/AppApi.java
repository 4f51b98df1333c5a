// Stands in for the office server's app release endpoints: the newest version of the app (app/version),
// from the seed's "appVersions" (release order, newest last), and each version's package
// (app/download/{versionName}: the bytes "GridsPlus " + versionName).
package officeserver;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;

import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;

public class AppApi {

    public AppApi(OfficeServer s) {
        s.get("ws/app/version", true, r -> {
            JsonArray versions = s.table("appVersions");
            return versions.size() == 0 ? fail("1", "没有版本信息") : ok(versions.get(versions.size() - 1));
        });
        s.get("ws/app/download/{versionName}", true, r -> {
            String name = r.param("versionName");
            if (s.row("appVersions", "versionName", name) == null) {
                return new OfficeServer.Reply(404, "text/plain;charset=utf-8", "没有此版本".getBytes(StandardCharsets.UTF_8), null);
            }
            return new OfficeServer.Reply(200, "application/vnd.android.package-archive",
                    ("GridsPlus " + name).getBytes(StandardCharsets.UTF_8), "GridsPlus-" + name + ".apk");
        });
    }
}
