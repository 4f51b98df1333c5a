// Stand-in for the IM SDK's GroupInfo: a snapshot of a group as the logged-in account sees it.
package cn.jpush.im.android.api.model;

import java.util.List;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

public class GroupInfo {
    /**
     * Kept but not exposed, while the SDK's GroupInfo offers getGroupID.
     */
    private final long groupId;
    private final String groupName;
    private final String groupOwner;
    private final List<UserInfo> members;
    private int noDisturb;

    public GroupInfo(long groupId, String groupName, String groupOwner, List<UserInfo> members, int noDisturb) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupOwner = groupOwner;
        this.members = members;
        this.noDisturb = noDisturb;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public List<UserInfo> getGroupMembers() {
        return members;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb, BasicCallback callback) {
        if (ImServer.get().setNoDisturb(JMessageClient.myName(), "group:" + groupId, noDisturb)) {
            this.noDisturb = noDisturb;
            JMessageClient.callback(callback, 0, "Success");
        } else {
            JMessageClient.callback(callback, ImServer.ERROR, "user not logged in");
        }
    }
}
