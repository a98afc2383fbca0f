// Stand-in for the Dark Sky forecast service: weather computed
// from the coordinates and the date, with a repeatable per-place, per-hour variation.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

class Forecast {
    private static final double WINDY = 10.3;        // m/s, about 23 mph
    private static final double BREEZY = 6.7;        // m/s, about 15 mph
    private static final double SEVERE_WIND = 13.9;  // m/s, about 31 mph
    private static final double HEAVY_RAIN = 7.6;    // mm/h, about 0.3 in/h

    /** The computed weather at one moment, in SI units (°C, m/s, mm/h, km, hPa). */
    static class Point {
        long time;
        double tempC;
        double apparentC;
        double humidity;
        double dewC;
        double pressure;
        double windMs;
        int bearing;
        double cloud;
        double rainMmH;
        double precipProb;
        String precipType;
        double visKm;
        double ozone;
        boolean precip;
        boolean fog;
        String icon;
        String summary;
    }

    final double lat;
    final double lon;
    final int tzHours;
    private final boolean us;
    private final long seed;

    /** us: Dark Sky's "us" units (°F, mph, in/h, miles); otherwise SI. */
    Forecast(double lat, double lon, boolean us) {
        this.lat = lat;
        this.lon = lon;
        this.us = us;
        this.tzHours = (int) Math.round(lon / 15);
        this.seed = mix(Math.round(lat * 10) * 1000003L + Math.round(lon * 10));
    }

    // ---- variation: smooth value noise keyed by the place (rounded to 0.1°) and a channel ----

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private double hash01(int channel, long knot) {
        return (mix(seed ^ (channel * 0x9E3779B97F4A7C15L) ^ (knot * 0xC2B2AE3D27D4EB4FL)) >>> 11) * 0x1.0p-53;
    }

    /** In [0,1): a random value at each whole x, eased in between. */
    private double noise(int channel, double x) {
        long k = (long) Math.floor(x);
        double f = x - k;
        f = f * f * (3 - 2 * f);
        return hash01(channel, k) * (1 - f) + hash01(channel, k + 1) * f;
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    // ---- the sun (NOAA's fractional-year formulas) ----

    /** {declination in radians, equation of time in minutes} at epoch second t. */
    private static double[] sun(long t) {
        ZonedDateTime z = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC);
        double g = 2 * Math.PI / 365 * (z.getDayOfYear() - 1 + (z.getHour() - 12) / 24.0);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        return new double[]{decl, eqTime};
    }

    /** True solar time in hours, 0..24. */
    private double solarHour(long t) {
        double minutes = Math.floorMod(t, 86400L) / 60.0 + sun(t)[1] + 4 * lon;
        return ((minutes / 60) % 24 + 24) % 24;
    }

    /** The sun's elevation in degrees. */
    private double elevation(long t) {
        double decl = sun(t)[0];
        double phi = Math.toRadians(lat);
        double ha = Math.toRadians(solarHour(t) * 15 - 180);
        return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(ha)));
    }

    /** Local midnight (by the longitude's whole-hour offset) of the day holding t. */
    long dayStart(long t) {
        long tz = tzHours * 3600L;
        return Math.floorDiv(t + tz, 86400L) * 86400L - tz;
    }

    /**
     * {sunrise, sunset} of the local day starting at dayStart. Polar day: the day's first and last
     * second; polar night: both at solar noon.
     */
    long[] sunTimes(long dayStart) {
        double[] s = sun(dayStart + 43200);
        long utcMidnight = Math.floorDiv(dayStart + tzHours * 3600L, 86400L) * 86400L;
        double noonMin = 720 - 4 * lon - s[1];
        double phi = Math.toRadians(lat);
        double x = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(s[0])) - Math.tan(phi) * Math.tan(s[0]);
        // Where the sun never rises or never sets, this gives fixed times (the day's bounds, or
        // solar noon twice). Dark Sky leaves sunriseTime and sunsetTime out on such days.
        if (x <= -1) {
            return new long[]{dayStart, dayStart + 86399};
        }
        if (x >= 1) {
            long noon = utcMidnight + Math.round(noonMin * 60);
            return new long[]{noon, noon};
        }
        double ha = Math.toDegrees(Math.acos(x));
        return new long[]{utcMidnight + Math.round((noonMin - 4 * ha) * 60), utcMidnight + Math.round((noonMin + 4 * ha) * 60)};
    }

    /** Moon phase 0..1 (0 new, 0.25 first quarter, 0.5 full) from a new moon on 2000-01-06 18:14 UTC. */
    static double moonPhase(long t) {
        double days = (t - 947182440L) / 86400.0;
        double phase = (days / 29.530588853) % 1;
        return phase < 0 ? phase + 1 : phase;
    }

    // ---- the weather at one moment ----

    Point at(long t) {
        Point p = new Point();
        double h = t / 3600.0;
        p.time = t;
        // Climate: wetter near the equator and in the mid-latitudes, drier in the subtropics.
        double wetBias = 0.1 * Math.cos(Math.toRadians(Math.abs(lat) * 6));
        p.cloud = clamp(noise(1, h / 6) + wetBias, 0, 1);
        double wet = Math.max(0, p.cloud - 0.86) / 0.14;
        p.rainMmH = wet * Math.pow(noise(2, h / 3), 3) * 16;
        p.precipProb = clamp((p.cloud - 0.65) / 0.3, 0, 1);
        p.windMs = (1.5 + 15 * Math.pow(noise(3, h / 12), 6)) * (0.7 + 0.4 * Math.sin(Math.toRadians(Math.abs(lat)))) + 2 * wet;
        p.bearing = (int) (noise(4, h / 12) * 720) % 360;

        // Temperature: annual mean by latitude, a season by hemisphere, a day cycle peaking at 15:00 solar time.
        int doy = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).getDayOfYear();
        double daily = Math.cos(2 * Math.PI * (solarHour(t) - 15) / 24);
        double mean = 27 - 0.0065 * lat * lat;
        double season = 0.16 * Math.abs(lat) * Math.cos(2 * Math.PI * (doy - 200) / 365.25) * (lat >= 0 ? 1 : -1);
        double dayCycle = 6 * (1 - 0.6 * p.cloud) * (0.5 + 0.5 * Math.cos(Math.toRadians(lat))) * daily;
        double anomaly = (noise(7, h / 24) - 0.5) * 6;
        p.tempC = mean + season + dayCycle + anomaly - 2 * wet;

        p.humidity = clamp(0.35 + 0.45 * p.cloud + 0.15 * wet - 0.12 * daily + 0.2 * (noise(8, h / 6) - 0.5), 0.05, 1);
        double g = Math.log(p.humidity) + 17.62 * p.tempC / (243.12 + p.tempC);
        p.dewC = 243.12 * g / (17.62 - g);
        p.pressure = 1013 + 22 * (0.5 - p.cloud) + (noise(5, h / 24) - 0.5) * 10;
        p.fog = p.humidity >= 0.92 && p.windMs < 3 && p.rainMmH < 0.25;
        p.visKm = p.fog ? 0.5 + 1.5 * noise(6, h) : 16.09 * (1 - 0.7 * wet);
        p.ozone = 260 + 100 * Math.abs(lat) / 90 + 40 * noise(9, h / 24);
        p.precipType = p.rainMmH <= 0 ? null : p.tempC <= 0 ? "snow" : p.tempC < 2 ? "sleet" : "rain";
        p.apparentC = apparent(p.tempC, p.windMs, p.humidity);

        boolean day = elevation(t) > -0.833;
        p.precip = p.rainMmH >= 0.25 && p.precipProb >= 0.5;
        String wind = p.windMs >= WINDY ? "Windy" : p.windMs >= BREEZY ? "Breezy" : null;
        String sky = sky(p.cloud, true);
        if (p.precip) {
            p.icon = p.precipType;
            p.summary = intensity(p.rainMmH) + capitalize(p.precipType);
        } else if (p.fog) {
            p.icon = "fog";
            p.summary = "Foggy";
        } else {
            p.icon = p.windMs >= WINDY ? "wind" : p.cloud >= 0.9 ? "cloudy"
                    : p.cloud >= 0.25 ? (day ? "partly-cloudy-day" : "partly-cloudy-night") : (day ? "clear-day" : "clear-night");
            p.summary = wind == null ? sky : "Clear".equals(sky) ? wind : wind + " and " + sky;
        }
        return p;
    }

    /** Wind chill at or below 10 °C, a heat index from 27 °C, else the air temperature. */
    private static double apparent(double c, double ms, double rh) {
        double kmh = ms * 3.6;
        if (c <= 10 && kmh > 4.8) {
            double v = Math.pow(kmh, 0.16);
            return 13.12 + 0.6215 * c - 11.37 * v + 0.3965 * c * v;
        }
        if (c >= 27) {
            double f = c * 9 / 5 + 32;
            return (0.5 * (f + 61 + (f - 68) * 1.2 + rh * 100 * 0.094) - 32) * 5 / 9;
        }
        return c;
    }

    private static String sky(double cloud, boolean title) {
        String s = cloud < 0.25 ? "Clear" : cloud < 0.6 ? "Partly Cloudy" : cloud < 0.9 ? "Mostly Cloudy" : "Overcast";
        return title ? s : s.charAt(0) + s.substring(1).toLowerCase(Locale.US);
    }

    private static String intensity(double mm) {
        return mm < 2.5 ? "Light " : mm >= HEAVY_RAIN ? "Heavy " : "";
    }

    private static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String partOfDay(int hour) {
        return hour < 6 ? "overnight" : hour < 12 ? "in the morning" : hour < 18 ? "in the afternoon" : "in the evening";
    }

    // ---- units and JSON ----

    private static JsonPrimitive num(double v, int scale) {
        return new JsonPrimitive(BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP));
    }

    double temp(double c) {
        return us ? c * 9 / 5 + 32 : c;
    }

    private double speed(double ms) {
        return us ? ms * 2.23694 : ms;
    }

    private double distance(double km) {
        return us ? km / 1.609344 : km;
    }

    private double rate(double mm) {
        return us ? mm / 25.4 : mm;
    }

    private String local(long t, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(t).atOffset(ZoneOffset.ofHours(tzHours)));
    }

    private JsonObject json(Point p) {
        JsonObject o = new JsonObject();
        o.addProperty("time", p.time);
        o.addProperty("summary", p.summary);
        o.addProperty("icon", p.icon);
        o.add("precipIntensity", num(rate(p.rainMmH), 4));
        o.add("precipProbability", num(p.precipProb, 2));
        if (p.precipType != null) {
            o.addProperty("precipType", p.precipType);
        }
        o.add("temperature", num(temp(p.tempC), 2));
        o.add("apparentTemperature", num(temp(p.apparentC), 2));
        o.add("dewPoint", num(temp(p.dewC), 2));
        o.add("humidity", num(p.humidity, 2));
        o.add("pressure", num(p.pressure, 2));
        o.add("windSpeed", num(speed(p.windMs), 2));
        o.addProperty("windBearing", p.bearing);
        o.add("cloudCover", num(p.cloud, 2));
        o.add("visibility", num(distance(p.visKm), 2));
        o.add("ozone", num(p.ozone, 2));
        return o;
    }

    /** One day from its 24 hourly points: extremes, averages, sun, moon, summary. */
    private JsonObject day(long start) {
        Point minT = null, maxT = null, minA = null, maxA = null, wettest = null;
        double humidity = 0, pressure = 0, wind = 0, cloud = 0, vis = 0, ozone = 0, dew = 0, rain = 0, prob = 0, u = 0, v = 0;
        int precipHours = 0, fogHours = 0, firstFog = -1;
        for (int i = 0; i < 24; i++) {
            Point p = at(start + i * 3600L);
            if (minT == null || p.tempC < minT.tempC) minT = p;
            if (maxT == null || p.tempC > maxT.tempC) maxT = p;
            if (minA == null || p.apparentC < minA.apparentC) minA = p;
            if (maxA == null || p.apparentC > maxA.apparentC) maxA = p;
            if (wettest == null || p.rainMmH > wettest.rainMmH) wettest = p;
            humidity += p.humidity / 24;
            pressure += p.pressure / 24;
            wind += p.windMs / 24;
            cloud += p.cloud / 24;
            vis += p.visKm / 24;
            ozone += p.ozone / 24;
            dew += p.dewC / 24;
            rain += p.rainMmH / 24;
            prob = Math.max(prob, p.precipProb);
            u += p.windMs * Math.sin(Math.toRadians(p.bearing));
            v += p.windMs * Math.cos(Math.toRadians(p.bearing));
            precipHours += p.precip ? 1 : 0;
            fogHours += p.fog ? 1 : 0;
            firstFog = p.fog && firstFog < 0 ? i : firstFog;
        }
        String icon;
        String summary;
        if (precipHours >= 2) {
            icon = wettest.precipType;
            String kind = intensity(wettest.rainMmH) + wettest.precipType;
            summary = capitalize(kind.toLowerCase(Locale.US)) + " "
                    + (precipHours >= 12 ? "throughout the day" : partOfDay((int) ((wettest.time - start) / 3600))) + ".";
        } else if (wind >= WINDY) {
            icon = "wind";
            summary = "Windy throughout the day.";
        } else if (fogHours >= 6) {
            icon = "fog";
            summary = "Foggy " + partOfDay(firstFog) + ".";
        } else {
            icon = cloud >= 0.9 ? "cloudy" : cloud >= 0.25 ? "partly-cloudy-day" : "clear-day";
            summary = sky(cloud, false) + " throughout the day.";
        }
        long[] sunTimes = sunTimes(start);
        JsonObject o = new JsonObject();
        o.addProperty("time", start);
        o.addProperty("summary", summary);
        o.addProperty("icon", icon);
        o.addProperty("sunriseTime", sunTimes[0]);
        o.addProperty("sunsetTime", sunTimes[1]);
        o.add("moonPhase", num(moonPhase(start + 43200), 2));
        o.add("precipIntensity", num(rate(rain), 4));
        o.add("precipIntensityMax", num(rate(wettest.rainMmH), 4));
        if (wettest.rainMmH > 0) {
            o.addProperty("precipIntensityMaxTime", wettest.time);
            o.addProperty("precipType", wettest.precipType);
        }
        o.add("precipProbability", num(prob, 2));
        o.add("temperatureMin", num(temp(minT.tempC), 2));
        o.add("temperatureMax", num(temp(maxT.tempC), 2));
        o.add("apparentTemperatureMin", num(temp(minA.apparentC), 2));
        o.addProperty("apparentTemperatureMinTime", minA.time);
        o.add("apparentTemperatureMax", num(temp(maxA.apparentC), 2));
        o.addProperty("apparentTemperatureMaxTime", maxA.time);
        o.add("dewPoint", num(temp(dew), 2));
        o.add("humidity", num(humidity, 2));
        o.add("pressure", num(pressure, 2));
        o.add("windSpeed", num(speed(wind), 2));
        o.addProperty("windBearing", (int) ((Math.toDegrees(Math.atan2(u, v)) + 360) % 360));
        o.add("cloudCover", num(cloud, 2));
        o.add("visibility", num(distance(vis), 2));
        o.add("ozone", num(ozone, 2));
        return o;
    }

    /** A Dark Sky style forecast: currently, 48 hours from this hour, 8 days from local midnight, alerts. */
    JsonObject darkSky(long now) {
        // The root has only latitude, longitude, currently, hourly, daily and alerts, and the
        // hourly and daily blocks have no summary. Dark Sky responses usually also carry timezone,
        // offset, flags and a minutely block, and summaries on their blocks.
        JsonObject root = new JsonObject();
        root.addProperty("latitude", lat);
        root.addProperty("longitude", lon);

        Point[] hours = new Point[48];
        long firstHour = now - Math.floorMod(now, 3600L);
        int firstPrecip = -1;
        JsonArray hourly = new JsonArray();
        for (int i = 0; i < hours.length; i++) {
            Point p = hours[i] = at(firstHour + i * 3600L);
            hourly.add(json(p));
            if (p.precip && firstPrecip < 0) {
                firstPrecip = i;
            }
        }

        Point current = at(now);
        JsonObject currently = json(current);
        // This is not a distance to real storm cells: it is 25 km for each hour until the first
        // precipitating hour, and the first such hour counts as at least 1. For example, first
        // precipitation at hour 3 gives 75 km, which in us units rounds to 47 miles. With
        // precipitation now the result is 0, and with none in 48 hours it is 1200 km. No
        // nearestStormBearing is given.
        int storm = current.precip ? 0 : firstPrecip < 0 ? 48 : Math.max(1, firstPrecip);
        currently.add("nearestStormDistance", num(distance(storm * 25), 0));
        root.add("currently", currently);

        JsonObject hourBlock = new JsonObject();
        hourBlock.addProperty("icon", hours[0].icon);
        hourBlock.add("data", hourly);
        root.add("hourly", hourBlock);

        JsonArray daily = new JsonArray();
        long start = dayStart(now);
        for (int d = 0; d < 8; d++) {
            daily.add(day(start + d * 86400L));
        }
        JsonObject dayBlock = new JsonObject();
        dayBlock.addProperty("icon", daily.get(0).getAsJsonObject().get("icon").getAsString());
        dayBlock.add("data", daily);
        root.add("daily", dayBlock);

        JsonArray alerts = new JsonArray();
        addAlert(alerts, hours, true);
        addAlert(alerts, hours, false);
        if (alerts.size() > 0) {
            root.add("alerts", alerts);
        }
        return root;
    }

    /** An alert for the first run of hours with severe wind (or heavy rain), if there is one. */
    private void addAlert(JsonArray alerts, Point[] hours, boolean wind) {
        // Alerts come only from this model's own 48 hours, with at most one wind and one rain
        // alert, each with fixed wording. Dark Sky passes on alerts issued by weather authorities.
        int first = -1, last = -1;
        double worst = 0;
        for (int i = 0; i < hours.length; i++) {
            double value = wind ? hours[i].windMs : hours[i].rainMmH;
            boolean severe = value >= (wind ? SEVERE_WIND : HEAVY_RAIN);
            if (severe && first < 0) {
                first = i;
            }
            if (first >= 0 && last < 0 && !severe) {
                last = i;
            }
            if (severe && last < 0) {
                worst = Math.max(worst, value);
            }
        }
        if (first < 0) {
            return;
        }
        long from = hours[first].time;
        long until = last < 0 ? hours[hours.length - 1].time + 3600 : hours[last].time;
        String span = " from " + local(from, "EEEE HH:mm") + " until " + local(until, "EEEE HH:mm")
                + " (UTC" + (tzHours >= 0 ? "+" : "") + tzHours + ").";
        JsonObject o = new JsonObject();
        if (wind) {
            o.addProperty("title", "Wind Advisory");
            o.addProperty("description", "Sustained winds of up to " + Math.round(speed(worst)) + (us ? " mph" : " m/s")
                    + " are expected" + span + " Secure loose objects and take care on the roads.");
        } else {
            o.addProperty("title", "Heavy Rain Warning");
            o.addProperty("description", "Rain of up to " + num(rate(worst), us ? 2 : 1) + (us ? " inches" : " mm")
                    + " per hour is expected"
                    + span + " Low-lying roads may flood.");
        }
        o.addProperty("time", from);
        o.addProperty("expires", until);
        // This link is only built from the coordinates and start time and leads to no alert page,
        // whereas a Dark Sky alert's uri points to the issuing authority's details.
        o.addProperty("uri", "https://api.forecast.io/alerts/" + lat + "," + lon + "/" + from);
        alerts.add(o);
    }
}
