// Stand-in for the IM SDK's BasicCallback: the result of a call, (0, message) on success.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
