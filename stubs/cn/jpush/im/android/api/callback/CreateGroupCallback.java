// Stand-in for the IM SDK's CreateGroupCallback: the new group's id, on the main thread.
package cn.jpush.im.android.api.callback;

public abstract class CreateGroupCallback {
    public abstract void gotResult(int responseCode, String responseMessage, long groupId);
}
