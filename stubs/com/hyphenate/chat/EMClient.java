// Stand-in for Hyphenate's EMClient: no chat server here; login/logout succeed; notifyDisconnected(...) is for tests and the start example.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final EMGroupManager groupManager = new EMGroupManager();
    private EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }

    /** A new app process: listeners left by an earlier one (an earlier Robolectric test) are dropped. */
    public void init(Context context, EMOptions options) {
        chatManager = new EMChatManager();
        connectionListeners.clear();
    }

    /**
     * This always succeeds, whatever the name and password, with onSuccess posted to the main
     * thread. The real SDK checks them with its server and can call onError.
     */
    public void login(String username, String password, EMCallBack callback) {
        MAIN.post(callback::onSuccess);
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        MAIN.post(callback::onSuccess);
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void notifyDisconnected(int errorCode) {
        onMain(() -> {
            for (EMConnectionListener l : new ArrayList<>(connectionListeners)) l.onDisconnected(errorCode);
        });
    }
}
