// Stands in for the Easemob chat SDK (com.easemob.chat.EMGroup).
package com.easemob.chat;

public class EMGroup {
    private final String groupId;
    private String groupName;

    public EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
