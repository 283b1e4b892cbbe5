// Stand-in for Hyphenate's EMChatManager: no chat server here; deliver(...) hands messages to the listeners (tests, the start example).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new ArrayList<>();

    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void deliver(EMMessage... messages) {
        final List<EMMessage> list = Arrays.asList(messages);
        EMClient.onMain(() -> {
            for (EMMessageListener l : new ArrayList<>(listeners)) l.onMessageReceived(list);
        });
    }
}
