// Stand-in for AMap search's RegeocodeAddress (built from the nearest place; no roads are known here).
package com.amap.api.services.geocoder;

import com.amap.api.Places;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each address holds just the one nearest place, so getPois gives one item, while AMap lists all
 * points of interest found around the query point.
 */
public class RegeocodeAddress {
    private final Places.Place place;

    RegeocodeAddress(Places.Place place) {
        this.place = place;
    }

    public String getFormatAddress() {
        return place.city + place.address;
    }

    public List<PoiItem> getPois() {
        return new ArrayList<>(Collections.singletonList(new PoiItem(place.name, new LatLonPoint(place.lat, place.lng))));
    }

    public List<RegeocodeRoad> getRoads() {
        return new ArrayList<>();
    }

    public String getTownship() {
        return place.district;
    }

    public String getCity() {
        return place.city;
    }

    public String getCityCode() {
        return place.cityCode;
    }
}
