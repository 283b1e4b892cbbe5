// Stand-in for AMap's Inputtips: no search server here; answers on the main thread with the places.json names that contain the keyword.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final ArrayList<Tip> tips = new ArrayList<>();
        // The lookup runs on the calling thread and ignores the query's city limit. AMap instead
        // asks its server in the background.
        for (Places.Place p : Places.find(query.getKeyword(), query.getCity())) {
            tips.add(new Tip(p.name, p.address, new LatLonPoint(p.lat, p.lng)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
