// Stands in for the Easemob chat SDK (com.easemob.chat.EMGroupManager): in memory, no groups unless added.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();
    private final List<EMGroup> groups = new ArrayList<EMGroup>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(groups);
    }

    public synchronized void addGroup(EMGroup group) {
        groups.add(group);
    }

    synchronized void clear() {
        groups.clear();
    }
}
