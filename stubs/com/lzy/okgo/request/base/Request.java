// Replacement for OkGo 3's Request: builds the call, runs it on OkHttp's threads, applies the cache mode, answers on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {
    private final String url;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode;

    protected Request(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R params(String key, String value) {
        if (key != null && value != null) params.put(key, value);
        return self();
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public void execute(final Callback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        final CacheMode mode = cacheMode != null ? cacheMode : OkGo.getInstance().getCacheMode();
        // Without a cacheKey the bare url is the key here, so requests that differ only in params
        // share one entry; OkGo builds its default key from the url plus the params.
        final String key = cacheKey != null ? cacheKey : url;
        final CacheEntity<T> cache = readCache(mode, key);
        main.post(() -> callback.onStart(this));
        if (cache != null && (mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST)) {
            main.post(() -> callback.onCacheSuccess(Response.success(cache.getData(), null)));
            if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                main.post(callback::onFinish);
                return;
            }
        }
        final Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(build());
        } catch (RuntimeException e) {
            fail(callback, mode, cache, null, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callback, mode, cache, null, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                try {
                    if (raw.code() == 404 || raw.code() >= 500) throw new IOException("HTTP " + raw.code());
                    T body = callback.convertResponse(raw);
                    if (mode != CacheMode.NO_CACHE) {
                        CacheEntity<T> entity = new CacheEntity<>();
                        entity.setLocalExpire(System.currentTimeMillis());
                        entity.setData(body);
                        CacheManager.getInstance().replace(key, entity);
                    }
                    main.post(() -> {
                        callback.onSuccess(Response.success(body, raw));
                        callback.onFinish();
                    });
                } catch (Throwable e) {
                    fail(callback, mode, cache, raw, e);
                } finally {
                    raw.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private CacheEntity<T> readCache(CacheMode mode, String key) {
        // DEFAULT reads no stored entry here, while OkGo's DEFAULT policy answers an HTTP 304 with
        // the stored entry.
        if (mode == CacheMode.NO_CACHE || mode == CacheMode.DEFAULT) return null;
        CacheEntity<T> entity = (CacheEntity<T>) CacheManager.getInstance().get(key);
        if (entity != null && entity.checkExpire(OkGo.getInstance().getCacheTime(), System.currentTimeMillis())) {
            CacheManager.getInstance().remove(key);
            return null;
        }
        return entity;
    }

    private void fail(Callback<T> callback, CacheMode mode, CacheEntity<T> cache, okhttp3.Response raw, Throwable e) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && cache != null) {
                callback.onCacheSuccess(Response.success(cache.getData(), null));
            } else {
                callback.onError(Response.error(raw, e));
            }
            callback.onFinish();
        });
    }

    private okhttp3.Request build() {
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().tag(tag);
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) form.add(p.getKey(), p.getValue());
            return b.url(url).post(form.build()).build();
        }
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) u.addQueryParameter(p.getKey(), p.getValue());
        return b.url(u.build()).build();
    }
}
