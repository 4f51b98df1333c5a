// Stand-in for the IM SDK's MessageContent: the base of every message body (voice and file
// messages carry this plain base with the file's path).
package cn.jpush.im.android.api.content;

/**
 * Concrete here, unlike the SDK's abstract MessageContent.
 */
public class MessageContent {
    private final String localPath;

    public MessageContent(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        return String.valueOf(localPath);
    }
}
