// Stand-in for the IM SDK's ImageContent: keeps the local path of the image file (sender and
// receiver share this process, so the receiver reads the same file).
package cn.jpush.im.android.api.content;

public class ImageContent extends MessageContent {
    private final String localPath;

    public ImageContent(String localPath) {
        super(localPath);
        this.localPath = localPath;
    }

    /**
     * Returns the full image's path, not a generated thumbnail's as in the SDK.
     */
    public String getLocalThumbnailPath() {
        return localPath;
    }
}
