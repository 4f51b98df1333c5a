/*
 * Builds chat messages for one-to-one and group conversations by switching on the content type and
 * delegating to the JMessageHelper singleton, and turns messages and typed items into display
 * data. Single-chat targets get the current company's tenant id and an underscore prepended before
 * the message is built, and stripTenantPrefix takes the name back out of such an id.
 * buildTypedItemMap and getTypeIcon read the same item codes 1 to 3, one for a custom message's
 * payload and one for its icon.
 */
package com.bramebex.gridsplus.utils.chat;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.exceptions.JMFileSizeExceedException;
import cn.jpush.im.android.api.model.Message;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ChatUtils {
    /**
     * The meaning of parms depends on type. Text uses parms[0] as the body. Image, voice and file
     * use parms[0] as a file path, and file also needs parms[1] as the file name. Custom ignores
     * parms and sends extraInfo. Voice messages always get a duration of 5, and a content type
     * with no case here returns null.
     */
    public static Message createMessage(String target, ContentType type, Map<String, String> extraInfo, String... parms) throws JMFileSizeExceedException, FileNotFoundException {
        Message msg = null;
        // The prefix is added before any branch, so callers pass the bare user name. A name that
        // already carries the prefix gets it twice, for example "t1_t1_alice".
        target = addTenantPrefix(target);
        switch (type) {
            case text:
                msg = JMessageHelper.getInstance().createSingleTextMessage(target, parms[0]);
                break;
            case image:
                msg = JMessageHelper.getInstance().createSingleImageMessage(target, new File(parms[0]));
                break;
            case file:
                msg = JMessageHelper.getInstance().createSingleFileMessage(target, new File(parms[0]), parms[1]);
                break;
            case voice:
                msg = JMessageHelper.getInstance().createSingleVoiceMessage(target, new File(parms[0]), 5);
                break;
            case custom:
                msg = JMessageHelper.getInstance().createSingleCustomMessage(target, extraInfo);
                break;
        }
        return msg;
    }


    /**
     * Uses the same parms layout as createMessage, but the numeric group id goes to the helper
     * unchanged, with no tenant prefix.
     */
    public static Message createGroupMessage(long groupId, ContentType type, Map<String, String> extraInfo, String... parms) throws JMFileSizeExceedException, FileNotFoundException {
        Message msg = null;
        switch (type) {
            case text:
                msg = JMessageHelper.getInstance().createGroupTextMessage(groupId, parms[0]);
                break;
            case image:
                msg = JMessageHelper.getInstance().createGroupImageMessage(groupId, new File(parms[0]));
                break;
            case file:
                msg = JMessageHelper.getInstance().createGroupFileMessage(groupId, new File(parms[0]), parms[1]);
                break;
            case voice:
                msg = JMessageHelper.getInstance().createGroupVoiceMessage(groupId, new File(parms[0]), 5);
                break;
            case custom:
                msg = JMessageHelper.getInstance().createGroupCustomMessage(groupId, extraInfo);
                break;
        }
        return msg;
    }


    /**
     * A text message returns its own text, and each other handled type maps to a fixed bracketed
     * label. A null message gives "", while a content type with no case here gives null.
     */
    public static String getMessageSummary(Message msg) {
        if (msg == null) {
            return "";
        }
        String content = null;
        switch (msg.getContentType()) {
            case text:
                content = ((TextContent) msg.getContent()).getText();
                break;
            case image:
                content = "[图片]";
                break;
            case file:
                content = "[文件]";
                break;
            case voice:
                content = "[语音]";
                break;
            case custom:
                content = "[关联]";
                break;
        }
        return content;
    }

    /**
     * "id" and "title" are always set, but "type" and "type_str" are added only for codes 1, 2 and
     * 3. Any other code, such as 0, gives a map with just two entries.
     */
    public static Map<String, String> buildTypedItemMap(int type, String content, String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("title", content);
        switch (type) {
            case 1:
                map.put("type", "1");
                map.put("type_str", "任务");
                break;
            case 2:
                map.put("type", "2");
                map.put("type_str", "项目");
                break;
            case 3:
                map.put("type", "3");
                map.put("type_str", "审批");
                break;
        }
        return map;
    }

    /**
     * Any code other than 1 to 3 keeps the document icon set before the switch.
     */
    public static int getTypeIcon(int type) {
        int icon = R.mipmap.ic_newcreate_document;
        switch (type) {
            case 1:
                icon = R.mipmap.ic_newcreate_task;
                break;
            case 2:
                icon = R.mipmap.ic_newcreate_target;
                break;
            case 3:
                icon = R.mipmap.ic_newcreate_workflow;
                break;
        }
        return icon;
    }

    /**
     * Returns only the segment between the first and second underscore. "t1_alice" gives "alice"
     * and "t1_a_b" gives "a". Null, empty or underscore-free input gives "".
     */
    public static String stripTenantPrefix(String username){
        String name = "";
        if (username!=null&&username.length()!=0){
            String[] strs = username.split("_");
            if (strs.length<2){
                name = "";
            }else {
                name = strs[1];
            }
        }
        return name;
    }

    /**
     * Reads the tenant id from the application's company on every call, so a company must already
     * be set. Tenant "t1" and user "alice" give "t1_alice".
     */
    public static String addTenantPrefix(String username){
        String tenantId = InitApplication.getInstance().getCompany().getTenantId();
        return tenantId+"_"+username;
    }
}
