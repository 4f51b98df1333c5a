// Stands in for the office server's app release endpoint (app/version): the newest version of the app,
// from the seed's "appVersions" (release order, newest last).
package officeserver;

import com.google.gson.JsonArray;

import static officeserver.OfficeServer.fail;
import static officeserver.OfficeServer.ok;

public class AppApi {

    public AppApi(OfficeServer s) {
        s.get("ws/app/version", true, r -> {
            JsonArray versions = s.table("appVersions");
            return versions.size() == 0 ? fail("1", "没有版本信息") : ok(versions.get(versions.size() - 1));
        });
    }
}
