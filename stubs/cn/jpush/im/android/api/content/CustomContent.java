// Stand-in for the IM SDK's CustomContent: a message body of string key/value pairs.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only string values and has no setters, unlike the SDK's CustomContent.
 */
public class CustomContent extends MessageContent {
    private final Map<String, String> values;

    public CustomContent(Map<String, String> values) {
        super(null);
        this.values = values == null ? new HashMap<String, String>() : new HashMap<>(values);
    }

    public String getStringValue(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
