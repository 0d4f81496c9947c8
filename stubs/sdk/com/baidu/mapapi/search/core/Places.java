// Place list behind the Baidu search and location stand-ins (not an SDK class), read from /baidu-places.json on the class path.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class Places {
    public static class Place {
        public String name, address, province, city, district, street, streetNumber;
        public double lat, lng;

        public LatLng latLng() {
            return new LatLng(lat, lng);
        }

        /** A fresh PoiInfo each time: the app's adapters rewrite the address in place. */
        public PoiInfo toPoi() {
            PoiInfo poi = new PoiInfo();
            poi.name = name;
            poi.address = address;
            poi.location = latLng();
            return poi;
        }
    }

    private static List<Place> all;

    public static synchronized List<Place> all() {
        if (all == null) {
            try (InputStreamReader in = new InputStreamReader(Places.class.getResourceAsStream("/baidu-places.json"), StandardCharsets.UTF_8)) {
                all = Arrays.asList(new Gson().fromJson(in, Place[].class));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read /baidu-places.json", e);
            }
        }
        return all;
    }

    /** Places within radius metres of centre whose name or address contains keyword, nearest first. */
    public static List<Place> near(final LatLng centre, String keyword, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place p : all()) {
            boolean matches = keyword == null || p.name.contains(keyword) || p.address.contains(keyword);
            if (matches && DistanceUtil.getDistance(centre, p.latLng()) <= radius) found.add(p);
        }
        found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(centre, p.latLng())));
        return found;
    }

    /** Delivers on the main looper, as the SDK's callbacks arrive. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
