package com.garnetix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import com.garnetix.callback.JsonCallBack;
import com.garnetix.config.DefaultConfig;
import com.garnetix.config.NullDataModel;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OkGoCacheRulesTest extends JobSupport {

    @Test
    public void callbacksComeInOrderAndTheCacheModesKeepOrSkipAnswers() {
        String refused = DefaultConfig.HOST + "reward2wallet", other = DefaultConfig.HOST + "getMyReward";
        assertEquals(asList("start", "success 请先登录", "finish"), run(OkGo.post(refused)));
        assertEquals(asList("start", "cache 请先登录", "success 请先登录", "finish"),
                run(OkGo.<NullDataModel>post(refused).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)));
        assertEquals(asList("start", "success 请先登录", "finish"), run(OkGo.<NullDataModel>post(other).cacheMode(CacheMode.NO_CACHE)));

        server.stop();
        assertEquals(asList("start", "cache 请先登录", "finish"), run(OkGo.post(refused)));
        assertEquals(asList("start", "error null", "finish"), run(OkGo.post(other)));

        OkGo.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("请先登录", ((NullDataModel) new CacheManager().get(refused).getData()).msg);
    }

    /** Runs a request with the app's JsonCallBack and lists its callbacks (marked when off the main thread). */
    private static List<String> run(PostRequest<NullDataModel> request) {
        List<String> calls = new ArrayList<>();
        request.execute(new JsonCallBack<NullDataModel>(NullDataModel.class) {
            private void note(String what, Response<NullDataModel> r) {
                String body = r == null ? "" : " " + (r.body() == null ? null : r.body().msg);
                calls.add(what + body + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
            }

            @Override
            public void onStart(Request<NullDataModel, ? extends Request> r) { note("start", null); }

            @Override
            public void onSuccess(Response<NullDataModel> r) { note("success", r); }

            @Override
            public void onCacheSuccess(Response<NullDataModel> r) { note("cache", r); }

            @Override
            public void onError(Response<NullDataModel> r) { note("error", r); }

            @Override
            public void onFinish() { note("finish", null); }
        });
        waitFor("the request to finish", () -> calls.contains("finish"));
        settle();
        return calls;
    }
}
