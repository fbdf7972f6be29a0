// Stands in for the Easemob chat SDK (com.easemob.chat.EMMessage).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public Direct direct;
    public Status status = Status.CREATE;
    private final Type type;
    private MessageBody body;
    private String from;
    private String to;
    private long msgTime;
    private final Map<String, Boolean> attributes = new HashMap<String, Boolean>();

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public Type getType() {
        return type;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * Only boolean attributes exist in this stub, whereas the SDK's message also stores string and
     * int attributes.
     */
    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Boolean value = attributes.get(name);
        return value == null ? defaultValue : value;
    }

    EMMessage copyReceived() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.status = Status.SUCCESS;
        copy.body = body;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.attributes.putAll(attributes);
        return copy;
    }

    void sent(String from, long msgTime, Status status) {
        this.from = from;
        this.msgTime = msgTime;
        this.status = status;
    }
}
