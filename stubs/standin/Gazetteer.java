// Stand-in data for the web services the app calls: a small list of real places (gazetteer.csv) to look up.
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class Gazetteer {

    static class Place {
        final int id;
        final String name;
        final String countryCode;
        final String country;
        final String admin;
        final double lat;
        final double lon;

        Place(String[] f) {
            id = Integer.parseInt(f[0].trim());
            name = f[1].trim();
            countryCode = f[2].trim();
            country = f[3].trim();
            admin = f[4].trim();
            lat = Double.parseDouble(f[5].trim());
            lon = Double.parseDouble(f[6].trim());
        }
    }

    final List<Place> places = new ArrayList<Place>();

    /** Reads the classpath resource /standin/gazetteer.csv, or else the source file under stubs/. */
    Gazetteer() throws IOException {
        InputStream in = Gazetteer.class.getResourceAsStream("/standin/gazetteer.csv");
        if (in == null) {
            in = new FileInputStream("stubs/standin/gazetteer.csv");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split(",");
                if (f.length >= 7 && f[0].trim().matches("\\d+")) {
                    places.add(new Place(f));
                }
            }
        }
    }

    private static String key(String s) {
        return s.replace(" ", "").toLowerCase();
    }

    /** Places whose name (spaces ignored, any case) contains the query; exact matches first. */
    List<Place> search(String query) {
        String q = key(query);
        List<Place> exact = new ArrayList<Place>();
        List<Place> partial = new ArrayList<Place>();
        if (q.isEmpty()) {
            return exact;
        }
        for (Place p : places) {
            String k = key(p.name);
            if (k.equals(q)) {
                exact.add(p);
            } else if (k.contains(q)) {
                partial.add(p);
            }
        }
        exact.addAll(partial);
        return exact;
    }

    Place byName(String name) {
        for (Place p : places) {
            if (key(p.name).equals(key(name))) {
                return p;
            }
        }
        return null;
    }

    Place nearest(double lat, double lon) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places) {
            double km = distanceKm(lat, lon, p.lat, p.lon);
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
