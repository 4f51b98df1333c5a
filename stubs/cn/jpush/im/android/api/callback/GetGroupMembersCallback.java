// Stand-in for the IM SDK's GetGroupMembersCallback: a group's members, on the main thread.
package cn.jpush.im.android.api.callback;

import java.util.List;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetGroupMembersCallback {
    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> members);
}
