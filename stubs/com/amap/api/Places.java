// Part of the AMap stand-in (not an AMap class): the small place list (places.json) that location and search answer from.
package com.amap.api;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Places {
    public static final class Place {
        public String name;
        public String address;
        public String district;
        public double lat;
        public double lng;
        public String city;
        public String cityCode;
        public String adCode;

        public boolean inCity(String c) {
            return c == null || c.isEmpty() || c.equals(cityCode) || c.equals(adCode) || city.startsWith(c);
        }
    }

    private static List<Place> all;

    public static synchronized List<Place> all() {
        if (all == null) {
            try (Reader r = new InputStreamReader(Places.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
                all = Arrays.asList(new Gson().fromJson(r, Place[].class));
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return all;
    }

    public static List<Place> find(String keyword, String city) {
        List<Place> found = new ArrayList<>();
        for (Place p : all()) {
            if (keyword != null && p.inCity(city) && (p.name.contains(keyword) || p.address.contains(keyword))) found.add(p);
        }
        return found;
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : all()) {
            if (best == null || distance(lat, lng, p.lat, p.lng) < distance(lat, lng, best.lat, best.lng)) best = p;
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
