// Stand-in for Umeng push's PushAgent: no push service here; register and the alias calls answer success on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        main.post(() -> callback.onSuccess("stand-in-device-token"));
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        main.post(() -> callback.onMessage(true, "alias set"));
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        main.post(() -> callback.onMessage(true, "alias deleted"));
    }
}
