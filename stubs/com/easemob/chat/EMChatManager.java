// Stands in for the Easemob chat SDK (com.easemob.chat.EMChatManager): an in-memory sign-in and messaging
// service for this process. Callbacks run at once on the calling thread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Hashtable<String, EMConversation>> conversations =
            new HashMap<String, Hashtable<String, EMConversation>>();
    private String currentUser;
    private long lastMsgTime;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void createAccountOnServer(String user, String pwd) throws EaseMobException {
        if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
            throw new EaseMobException(EaseMobException.INVALID_USER_NAME, "invalid user name or password");
        }
        if (passwords.containsKey(user)) {
            throw new EaseMobException(EaseMobException.USER_ALREADY_EXISTS, "user already exists");
        }
        passwords.put(user, pwd);
    }

    /** An unknown user is signed up with the given password; a known one must give its password. */
    public void login(String user, String pwd, EMCallBack callback) {
        boolean ok;
        synchronized (this) {
            ok = user != null && !user.isEmpty() && pwd != null && !pwd.isEmpty()
                    && (!passwords.containsKey(user) || passwords.get(user).equals(pwd));
            if (ok) {
                passwords.put(user, pwd);
                currentUser = user;
            }
        }
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onError(EaseMobException.INVALID_USER_NAME, "invalid user name or password");
            }
        }
    }

    public void logout(EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * The nickname is ignored and only the login state is returned, whereas the SDK sends the
     * nickname to the chat server.
     */
    public synchronized boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    /**
     * The body is empty here, whereas the SDK loads the stored conversations from its local
     * database.
     */
    public void loadAllConversations() {
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return currentUser == null ? new Hashtable<String, EMConversation>() : conversationsOf(currentUser);
    }

    public synchronized EMConversation getConversation(String user) {
        return conversationOf(currentUser, user);
    }

    public synchronized boolean deleteConversation(String user, boolean isGroup) {
        return currentUser != null && conversationsOf(currentUser).remove(user) != null;
    }

    /** Kept in the sender's conversation with the receipt (status FAIL when nobody is logged in) and delivered to the receipt. */
    public synchronized void sendMessage(EMMessage message) throws EaseMobException {
        if (message.getTo() == null || message.getTo().isEmpty()) {
            throw new EaseMobException(EaseMobException.INVALID_USER_NAME, "no receipt");
        }
        lastMsgTime = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
        message.direct = EMMessage.Direct.SEND;
        message.sent(currentUser, lastMsgTime, currentUser == null ? EMMessage.Status.FAIL : EMMessage.Status.SUCCESS);
        conversationOf(currentUser, message.getTo()).addMessage(message);
        if (currentUser == null) {
            throw new EaseMobException(EaseMobException.NOT_LOGGED_IN, "not logged in");
        }
        conversationOf(message.getTo(), currentUser).addMessage(message.copyReceived());
    }

    /** Forgets every account, conversation, group and the login (for tests). */
    public synchronized void reset() {
        passwords.clear();
        conversations.clear();
        currentUser = null;
        EMGroupManager.getInstance().clear();
    }

    private Hashtable<String, EMConversation> conversationsOf(String owner) {
        Hashtable<String, EMConversation> table = conversations.get(owner == null ? "" : owner);
        if (table == null) {
            table = new Hashtable<String, EMConversation>();
            conversations.put(owner == null ? "" : owner, table);
        }
        return table;
    }

    private EMConversation conversationOf(String owner, String user) {
        Hashtable<String, EMConversation> table = conversationsOf(owner);
        EMConversation conversation = table.get(user);
        if (conversation == null) {
            conversation = new EMConversation(user);
            table.put(user, conversation);
        }
        return conversation;
    }
}
