// Stand-in for the IM SDK's EventNotificationContent: a group event shown as a tip.
package cn.jpush.im.android.api.content;

public class EventNotificationContent extends MessageContent {
    private final String eventText;

    public EventNotificationContent(String eventText) {
        super(null);
        this.eventText = eventText;
    }

    public String getEventText() {
        return eventText;
    }

    @Override
    public String toString() {
        return eventText;
    }
}
