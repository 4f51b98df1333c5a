// Stand-in for the IM SDK's UserInfo: an account's name and nickname as the logged-in account
// sees it, with the no-disturb flag that account set on it.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

public class UserInfo {
    /**
     * Only nickname here, while the SDK's Field also covers others such as gender and signature.
     */
    public enum Field {
        nickname
    }

    private final String userName;
    private String nickname;
    private int noDisturb;

    public UserInfo(String userName, String nickname, int noDisturb) {
        this.userName = userName;
        this.nickname = nickname == null ? "" : nickname;
        this.noDisturb = noDisturb;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb, BasicCallback callback) {
        if (ImServer.get().setNoDisturb(JMessageClient.myName(), "single:" + userName, noDisturb)) {
            this.noDisturb = noDisturb;
            JMessageClient.callback(callback, 0, "Success");
        } else {
            JMessageClient.callback(callback, ImServer.ERROR, "user not logged in");
        }
    }

    @Override
    public String toString() {
        return "UserInfo{" + userName + ", " + nickname + "}";
    }
}
