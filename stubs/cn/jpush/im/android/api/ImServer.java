// Stand-in for the IM service's server side, kept in this process: every account's users,
// conversations, messages and groups. JMessageClient is the client of the one account logged in
// here; tests act as any other account through the public methods marked "test side". Its accounts
// are the office server stand-in's members: the OfficeServer in this process names them (setAccounts).
package cn.jpush.im.android.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

public class ImServer {
    /** The response code of every failed call. */
    public static final int ERROR = 1;

    private static final ImServer INSTANCE = new ImServer();

    private static class Group {
        String name;
        String owner;
        final List<String> members = new ArrayList<>();
    }

    private final Map<String, String> nicknames = new HashMap<>();
    /** owner -> "single:peer" / "group:id" -> conversation */
    private final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    /** owner -> the "single:peer" / "group:id" keys it set no-disturb on */
    private final Map<String, Set<String>> noDisturb = new HashMap<>();
    private final Map<Long, Group> groups = new HashMap<>();
    private long nextGroupId = 10001;
    /** Whether a user name has an account here; reset keeps it. */
    private volatile Predicate<String> accounts = user -> false;

    public static ImServer get() {
        return INSTANCE;
    }

    /** Test side: forgets every account, conversation and group, and logs the client out. */
    public void reset() {
        synchronized (this) {
            nicknames.clear();
            conversations.clear();
            noDisturb.clear();
            groups.clear();
            nextGroupId = 10001;
        }
        JMessageClient.reset();
    }

    // ---- accounts

    /** The office server stand-in in this process hands in who has an account (its members' tenantId_accountId). */
    public void setAccounts(Predicate<String> accounts) {
        this.accounts = accounts;
    }

    boolean hasAccount(String user) {
        return user != null && accounts.test(user);
    }

    synchronized void register(String user) {
        if (!nicknames.containsKey(user)) {
            nicknames.put(user, "");
        }
    }

    /** Also the test side: sets an account's nickname. */
    public synchronized void setNickname(String user, String nickname) {
        nicknames.put(user, nickname == null ? "" : nickname);
    }

    /** user as viewer sees it (viewer may be null). */
    public synchronized UserInfo userInfo(String viewer, String user) {
        return new UserInfo(user, nicknames.get(user), isNoDisturb(viewer, "single:" + user));
    }

    public synchronized boolean setNoDisturb(String owner, String key, int value) {
        if (owner == null) {
            return false;
        }
        if (!noDisturb.containsKey(owner)) {
            noDisturb.put(owner, new HashSet<String>());
        }
        if (value == 1) {
            noDisturb.get(owner).add(key);
        } else {
            noDisturb.get(owner).remove(key);
        }
        return true;
    }

    private int isNoDisturb(String owner, String key) {
        return noDisturb.containsKey(owner) && noDisturb.get(owner).contains(key) ? 1 : 0;
    }

    // ---- conversations

    /** Also the test side: owner's conversation with a user or group, made when create is true; null when owner is null. */
    public synchronized Conversation conversation(String owner, ConversationType type, String targetId, boolean create) {
        if (owner == null) {
            return null;
        }
        Map<String, Conversation> mine = conversations.get(owner);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            conversations.put(owner, mine);
        }
        Conversation conversation = mine.get(type + ":" + targetId);
        if (conversation == null && create) {
            conversation = new Conversation(owner, type, targetId);
            mine.put(type + ":" + targetId, conversation);
        }
        return conversation;
    }

    /** Also the test side: owner's conversations, the latest message first. */
    public synchronized List<Conversation> conversations(String owner) {
        List<Conversation> list = new ArrayList<>();
        if (owner != null && conversations.containsKey(owner)) {
            list.addAll(conversations.get(owner).values());
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(time(b), time(a));
            }
        });
        return list;
    }

    private static long time(Conversation conversation) {
        Message latest = conversation.getLatestMessage();
        return latest == null ? 0 : latest.getCreateTime();
    }

    public synchronized boolean deleteConversation(String owner, ConversationType type, String targetId) {
        return owner != null && conversations.containsKey(owner)
                && conversations.get(owner).remove(type + ":" + targetId) != null;
    }

    /** A single conversation shows the peer's nickname or else its user name; a group one its name. */
    public synchronized String titleOf(ConversationType type, String targetId) {
        if (type == ConversationType.single) {
            String nickname = nicknames.get(targetId);
            return nickname == null || nickname.isEmpty() ? targetId : nickname;
        }
        Group group = groups.get(Long.valueOf(targetId));
        return group == null ? targetId : group.name;
    }

    // ---- messages

    /**
     * Stores a sent message in its sender's conversation and a received copy in each recipient's
     * (unread unless the recipient has that conversation open here). A recipient logged in here
     * gets it live. Returns the live deliveries, or null when the message cannot go (a group that
     * does not exist or that the sender is not in).
     */
    synchronized List<Future<?>> deliver(Message sent) {
        String from = sent.getFromUser().getUserName();
        List<String> recipients = new ArrayList<>();
        if (sent.getTargetType() == ConversationType.single) {
            // Sending to any user name registers it on the spot, with no account check; the
            // JMessage service refuses a message to a user that was never registered.
            register(sent.getTargetID());
            recipients.add(sent.getTargetID());
        } else {
            Group group = groups.get(Long.valueOf(sent.getTargetID()));
            if (group == null || !group.members.contains(from)) {
                return null;
            }
            recipients.addAll(group.members);
            recipients.remove(from);
        }
        conversation(from, sent.getTargetType(), sent.getTargetID(), true).addMessage(sent, false);
        String key = sent.getTargetType() == ConversationType.single ? from : sent.getTargetID();
        List<Future<?>> live = new ArrayList<>();
        for (String recipient : recipients) {
            Message copy = new Message(sent.getTargetType(), sent.getTargetID(), userInfo(recipient, from),
                    MessageDirect.receive, MessageStatus.receive_success, sent.getContentType(), sent.getContent(),
                    sent.getCreateTime());
            boolean here = recipient.equals(JMessageClient.myName());
            conversation(recipient, sent.getTargetType(), key, true)
                    .addMessage(copy, !(here && JMessageClient.isEntered(sent.getTargetType(), key)));
            if (here) {
                live.addAll(JMessageClient.post(new MessageEvent(copy)));
            }
        }
        return live;
    }

    /** Test side: account from sends a message; returns from's copy after live delivery (off the main thread) is done. */
    public Message send(String from, ConversationType type, String target, ContentType contentType, MessageContent content) {
        register(from);
        Message message = new Message(type, target, userInfo(from, from), MessageDirect.send, MessageStatus.send_success,
                contentType, content, System.currentTimeMillis());
        List<Future<?>> live = deliver(message);
        if (live == null) {
            throw new IllegalStateException(from + " cannot send to group " + target);
        }
        await(live);
        return message;
    }

    /** Test side: a text from one account to another. */
    public Message sendText(String from, String to, String text) {
        return send(from, ConversationType.single, to, ContentType.text, new TextContent(text));
    }

    /** Test side: a text from a member to a group. */
    public Message sendGroupText(String from, long groupId, String text) {
        return send(from, ConversationType.group, "" + groupId, ContentType.text, new TextContent(text));
    }

    /** Test side: the server ends user's login; if user is logged in here, the client is logged out and told. */
    public void kick(String user, LoginStateChangeEvent.Reason reason) {
        if (user.equals(JMessageClient.myName())) {
            UserInfo me = userInfo(user, user);
            JMessageClient.logout();
            await(JMessageClient.post(new LoginStateChangeEvent(reason, me)));
        }
    }

    private static void await(List<Future<?>> deliveries) {
        for (Future<?> delivery : deliveries) {
            try {
                delivery.get(10, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // ---- groups

    /** Also the test side: a new group owned by owner, with owner and the given members in it. */
    public synchronized long createGroup(String owner, String name, String... members) {
        Group group = new Group();
        group.name = name;
        group.owner = owner;
        group.members.add(owner);
        long id = nextGroupId++;
        groups.put(id, group);
        addMembers(id, java.util.Arrays.asList(members));
        return id;
    }

    public synchronized boolean addMembers(long groupId, List<String> users) {
        Group group = groups.get(groupId);
        if (group == null) {
            return false;
        }
        for (String user : users) {
            register(user);
            if (!group.members.contains(user)) {
                group.members.add(user);
            }
        }
        return true;
    }

    public synchronized boolean removeMembers(long groupId, List<String> users) {
        Group group = groups.get(groupId);
        if (group == null) {
            return false;
        }
        group.members.removeAll(users);
        return true;
    }

    /** A leaving owner hands the group to the next member. */
    public synchronized boolean exitGroup(long groupId, String user) {
        Group group = groups.get(groupId);
        if (group == null || !group.members.remove(user)) {
            return false;
        }
        if (user.equals(group.owner)) {
            group.owner = group.members.isEmpty() ? null : group.members.get(0);
        }
        return true;
    }

    public synchronized boolean renameGroup(long groupId, String name) {
        Group group = groups.get(groupId);
        if (group == null) {
            return false;
        }
        group.name = name;
        return true;
    }

    /** The group as viewer sees it, or null when there is no such group. */
    public synchronized GroupInfo groupInfo(String viewer, long groupId) {
        Group group = groups.get(groupId);
        if (group == null) {
            return null;
        }
        return new GroupInfo(groupId, group.name, group.owner, members(groupId), isNoDisturb(viewer, "group:" + groupId));
    }

    /** Also the test side: a group's members (empty when there is no such group). */
    public synchronized List<UserInfo> members(long groupId) {
        List<UserInfo> list = new ArrayList<>();
        Group group = groups.get(groupId);
        if (group != null) {
            for (String member : group.members) {
                list.add(userInfo(null, member));
            }
        }
        return list;
    }

    public synchronized boolean hasGroup(long groupId) {
        return groups.containsKey(groupId);
    }
}
