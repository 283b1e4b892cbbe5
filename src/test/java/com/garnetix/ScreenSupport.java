package com.garnetix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.IOException;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Reads for the T4 job tests: what the server holds (asked over HTTP) and what a screen shows. */
abstract class ScreenSupport extends JobSupport {
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Posts form fields (name, value, ...) to a server path and returns the answer's text. */
    protected String ask(String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(server.url() + path).post(form.build()).build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the visible TextViews under a view, in layout order, each followed by "|". */
    protected static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
