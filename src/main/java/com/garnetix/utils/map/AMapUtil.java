package com.garnetix.utils.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.DecimalFormat;

/**
 * 地图工具：时间、距离的显示文字与坐标转换
 */
public class AMapUtil {

    /**
     * 秒 -> "x小时y分钟" / "y分钟" / "z秒"
     */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /**
     * 米 -> "x.y公里" / "z米"
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= 1000) {
            return new DecimalFormat("0.0").format(lenMeter / 1000.0) + "公里";
        }
        return lenMeter + "米";
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
