/*
 * Lets OkGo hand typed results to onSuccess: convertResponse reads the whole body as a string,
 * parses it with Gson into clazz and then closes the response.
 */
package com.garnetix.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Response;

/**
 * OkGo回调：用Gson把返回的json转为clazz的实例
 */
public abstract class JsonCallBack<T> extends AbsCallback<T> {

    private Class<T> clazz;

    public JsonCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        T data = new Gson().fromJson(response.body().string(), clazz);
        response.close();
        return data;
    }
}
