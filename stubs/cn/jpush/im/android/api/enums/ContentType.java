// Stand-in for the IM SDK's ContentType: the kind of a message's content.
package cn.jpush.im.android.api.enums;

/**
 * Fewer kinds than the SDK's ContentType, which also has location.
 */
public enum ContentType {
    text, image, file, voice, custom, eventNotification
}
