// Weather (Weather Underground shape), solunar tables, radar valid times and tiles of the replacement backend.
package com.galterel.yudu.server;

import static com.galterel.yudu.server.ReplacementServer.fail;
import static com.galterel.yudu.server.ReplacementServer.o;

import com.galterel.yudu.server.ReplacementServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Figures come from the coordinates and the time alone: a climate model for the weather, standard
 * low-precision sun and moon positions for the solunar tables, a moving field for the radar.
 */
final class Outdoors {
    private static final String[] DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final double RAD = Math.PI / 180, SYNODIC = 29.530588853, NEW_MOON_JD = 2451550.26;

    static void routes(ReplacementServer s) {
        s.on("GET", "activity/solunar-forecast", Outdoors::solunar);
        s.on("GET", "weather/layers/*/valid-times", q -> {
            if (!q.mSeg[2].equals("radar")) throw fail("The " + q.mSeg[2] + " layer is not available.");
            JSONArray j = new JSONArray();
            long last = System.currentTimeMillis() / 600000 * 600000;
            for (int i = 9; i >= 0; i--) j.put(LocalDateTime.ofEpochSecond((last - i * 600000L) / 1000, 0, ZoneOffset.UTC).toString() + ":00");
            return o("valid_times", j);
        });
    }

    /** Weather JSON, radar tiles and icons outside the main API; null when the path is unknown. */
    static Object serve(Req q, String path) throws Exception {
        String[] p = path.split("/");
        if (path.startsWith("/icons/")) return icon(p[2].replace(".png", ""));
        if (path.startsWith("/swarmweb/tile/nacompradarcontours/") && p.length == 8) {
            return tile(p[4], Integer.parseInt(p[5]), Integer.parseInt(p[6]), Integer.parseInt(p[7].replace(".png", "")));
        }
        int at = Arrays.asList(p).indexOf("q");
        if (!path.startsWith("/api/") || at < 0 || at + 1 >= p.length) return null;
        String[] ll = p[at + 1].replace(".json", "").split(",");
        return weather(q, Arrays.asList(p).subList(3, at), Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
    }

    // ---- weather ----

    private static double days(long t) {
        return t / 86400000.0;
    }

    /** Air temperature (F) at a place and time: latitude climate, season, day and hour. */
    static double temp(double lat, double lon, long t) {
        double d = days(t), hour = (d % 1) * 24 + lon / 15, doy = d % 365.25;
        double season = -0.45 * Math.abs(lat) * Math.cos(2 * Math.PI * (doy - 20) / 365.25) * Math.signum(lat == 0 ? 1 : lat);
        return 82 - 0.75 * Math.abs(lat) + season + 9 * Math.sin(2 * Math.PI * (hour - 9) / 24) + 4 * Math.sin(Math.floor(d) * 1.7 + lon);
    }

    private static double wind(double lat, double lon, long t) {
        double d = days(t);
        return 3 + 6 * (1 + Math.sin(lat * 0.13 + lon * 0.07 + d * 0.9));
    }

    private static double windDeg(double lat, double lon, long t) {
        double d = days(t);
        return ((270 + 70 * Math.sin(d * 0.61 + lat) + 25 * Math.sin(d * 6.3 + lon)) % 360 + 360) % 360;
    }

    private static double pressure(double lon, long t) {
        return 29.92 + 0.25 * Math.sin(days(t) * 0.8 + lon * 0.05);
    }

    private static double humidity(double lat, long t) {
        return 60 + 25 * Math.sin(days(t) * 1.3 + lat * 0.2);
    }

    /** Chance of precipitation in percent, rounded to tens. */
    private static int pop(double lat, double lon, long t) {
        double d = days(t);
        return (int) Math.round(Math.max(0, Math.min(100, 35 + 55 * Math.sin(d * 1.1 + lon * 0.1 + lat * 0.07))) / 10) * 10;
    }

    private static String icon(int pop, double temp) {
        return pop >= 70 ? (temp <= 32 ? "snow" : "rain") : pop >= 40 ? (temp <= 32 ? "chancesnow" : "chancerain")
                : pop >= 20 ? "partlycloudy" : "clear";
    }

    private static String condition(String icon) {
        return List.of("Snow", "Rain", "Chance of Snow", "Chance of Rain", "Partly Cloudy", "Clear")
                .get(List.of("snow", "rain", "chancesnow", "chancerain", "partlycloudy", "clear").indexOf(icon));
    }

    private static String f1(double v) {
        return String.valueOf(Math.round(v * 10) / 10.0);
    }

    private static String f0(double v) {
        return String.valueOf(Math.round(v));
    }

    /** The Weather Underground answer for the features named in the path. */
    private static JSONObject weather(Req q, List<String> features, double lat, double lon) throws Exception {
        long now = System.currentTimeMillis();
        int off = (int) Math.round(lon / 15);
        ZoneOffset zone = ZoneOffset.ofHours(Math.max(-18, Math.min(18, off)));
        LocalDate today = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), zone).toLocalDate();
        JSONObject j = new JSONObject();
        if (features.contains("conditions")) {
            double t = temp(lat, lon, now), rh = humidity(lat, now), v = wind(lat, lon, now), tc = (t - 32) * 5 / 9;
            double g = Math.log(rh / 100) + 17.62 * tc / (243.12 + tc), dew = 243.12 * g / (17.62 - g) * 9 / 5 + 32;
            double feels = t <= 50 && v > 3 ? 35.74 + 0.6215 * t - 35.75 * Math.pow(v, 0.16) + 0.4275 * t * Math.pow(v, 0.16) : t;
            double dp = pressure(lon, now + 10800000) - pressure(lon, now);
            int pop = pop(lat, lon, now);
            String place = String.format("%.2f°%s %.2f°%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E");
            // The place is given as the coordinates themselves, with empty state, zip and country,
            // while Weather Underground's display_location names a real city and region.
            // Temperature, humidity, wind and pressure come from the formulas above rather than
            // from station observations.
            j.put("current_observation", o("display_location", o("full", place, "city", place, "state_name", "", "zip", "",
                    "country", ""), "temp_f", f1(t), "weather", condition(icon(pop, t)),
                    "icon_url", q.mBase + "/icons/" + icon(pop, t) + ".png", "precip_today_in", f1(pop >= 70 ? pop / 200.0 : 0),
                    "feelslike_f", f0(feels), "pressure_in", String.format("%.2f", pressure(lon, now)),
                    "pressure_trend", dp > 0.01 ? "+" : dp < -0.01 ? "-" : "0", "relative_humidity", f0(rh) + "%",
                    "dewpoint_f", f0(dew), "wind_mph", f1(v), "wind_gust_mph", f1(v * 1.5), "wind_dir", DIRS[(int) Math.round(windDeg(lat, lon, now) / 22.5) % 16]));
        }
        if (features.contains("forecast") || features.contains("forecast10day")) {
            JSONArray days = new JSONArray();
            for (int i = 0; i < (features.contains("forecast10day") ? 10 : 4); i++) {
                LocalDate d = today.plusDays(i);
                long noon = d.atTime(12, 0).toInstant(zone).toEpochMilli();
                double hi = temp(lat, lon, d.atTime(15, 0).toInstant(zone).toEpochMilli());
                double lo = temp(lat, lon, d.atTime(3, 0).toInstant(zone).toEpochMilli());
                int pop = pop(lat, lon, noon);
                String ic = icon(pop, hi);
                days.put(o("date", o("epoch", String.valueOf(noon / 1000), "day", d.getDayOfMonth(), "month", d.getMonthValue(),
                        "year", d.getYear(), "tz_long", "Etc/GMT" + (off <= 0 ? "+" + -off : "-" + off)),
                        "high", o("fahrenheit", f0(hi)), "low", o("fahrenheit", f0(lo)), "conditions", condition(ic),
                        "icon_url", q.mBase + "/icons/" + ic + ".png", "pop", pop, "snow_allday", o("in", pop >= 70 && hi <= 32 ? pop / 20.0 : 0),
                        "avewind", o("mph", f0(wind(lat, lon, noon)), "dir", DIRS[(int) Math.round(windDeg(lat, lon, noon) / 22.5) % 16])));
            }
            j.put("forecast", o("simpleforecast", o("forecastday", days)));
        }
        if (features.contains("hourly") || features.contains("hourly10day")) {
            JSONArray hours = new JSONArray();
            long first = (now / 3600000 + 1) * 3600000;
            for (int i = 0; i < (features.contains("hourly10day") ? 240 : 36); i++) {
                long t = first + i * 3600000L;
                LocalDateTime lt = LocalDateTime.ofInstant(Instant.ofEpochMilli(t), zone);
                double temp = temp(lat, lon, t), deg = windDeg(lat, lon, t);
                int pop = pop(lat, lon, t);
                hours.put(o("FCTTIME", o("hour_padded", String.format("%02d", lt.getHour()), "min", "00",
                        "mday_padded", String.format("%02d", lt.getDayOfMonth()), "mon_padded", String.format("%02d", lt.getMonthValue()),
                        "year", String.valueOf(lt.getYear())), "temp", o("english", f0(temp)), "wspd", o("english", f0(wind(lat, lon, t))),
                        "wdir", o("dir", DIRS[(int) Math.round(deg / 22.5) % 16], "degrees", f0(deg)),
                        "mslp", o("english", String.format("%.2f", pressure(lon, t))), "sky", String.valueOf(Math.min(100, pop + 10)),
                        "pop", String.valueOf(pop), "icon_url", q.mBase + "/icons/" + icon(pop, temp) + ".png"));
            }
            j.put("hourly_forecast", hours);
        }
        return j;
    }

    // ---- sun, moon and solunar periods ----

    /** Right ascension and declination (degrees) of the sun (moon false) or moon at a Julian day. */
    private static double[] radec(boolean moon, double jd) {
        double n = jd - 2451545.0, eps = (23.439 - 0.0000004 * n) * RAD, lam, beta = 0;
        if (moon) {
            double t = n / 36525;
            lam = 218.32 + 481267.881 * t + 6.29 * sin(135.0 + 477198.87 * t) - 1.27 * sin(259.3 - 413335.36 * t)
                    + 0.66 * sin(235.7 + 890534.22 * t) + 0.21 * sin(269.9 + 954397.74 * t) - 0.19 * sin(357.5 + 35999.05 * t)
                    - 0.11 * sin(186.5 + 966404.03 * t);
            beta = (5.13 * sin(93.3 + 483202.02 * t) + 0.28 * sin(228.2 + 960400.89 * t) - 0.28 * sin(318.3 + 6003.15 * t)
                    - 0.17 * sin(217.6 - 407332.21 * t)) * RAD;
        } else {
            double g = 357.528 + 0.9856003 * n;
            lam = 280.460 + 0.9856474 * n + 1.915 * sin(g) + 0.020 * sin(2 * g);
        }
        lam *= RAD;
        double ra = Math.atan2(Math.sin(lam) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps), Math.cos(lam));
        double dec = Math.asin(Math.sin(beta) * Math.cos(eps) + Math.cos(beta) * Math.sin(eps) * Math.sin(lam));
        return new double[]{ra / RAD, dec / RAD};
    }

    private static double sin(double deg) {
        return Math.sin(deg * RAD);
    }

    /** Altitude and hour angle (degrees, -180..180) of a body seen from lat/lon at a Julian day. */
    private static double[] sky(boolean moon, double jd, double lat, double lon) {
        double[] rd = radec(moon, jd);
        double h = ((280.46061837 + 360.98564736629 * (jd - 2451545.0) + lon - rd[0]) % 360 + 540) % 360 - 180;
        double alt = Math.asin(sin(lat) * sin(rd[1]) + Math.cos(lat * RAD) * Math.cos(rd[1] * RAD) * Math.cos(h * RAD)) / RAD;
        return new double[]{alt, h};
    }

    /**
     * Minutes after local midnight of rise, set, transit and lower transit (-1 when the event
     * doesn't happen that day), found by stepping through the day in 10 minute steps.
     */
    private static double[] events(boolean moon, LocalDate date, double tz, double lat, double lon) {
        double jd0 = date.toEpochDay() + 2440587.5 - tz / 24, h0 = moon ? 0.125 : -0.833;
        double[] r = {-1, -1, -1, -1}, prev = sky(moon, jd0, lat, lon);
        for (int m = 10; m <= 1440; m += 10) {
            double[] s = sky(moon, jd0 + m / 1440.0, lat, lon);
            double a0 = prev[0] - h0, a1 = s[0] - h0;
            if (a0 < 0 && a1 >= 0 && r[0] < 0) r[0] = m - 10 + 10 * a0 / (a0 - a1);
            if (a0 >= 0 && a1 < 0 && r[1] < 0) r[1] = m - 10 + 10 * a0 / (a0 - a1);
            if (prev[1] < 0 && s[1] >= 0 && s[1] < 90 && r[2] < 0) r[2] = m - 10 + 10 * prev[1] / (prev[1] - s[1]);
            if (prev[1] > 90 && s[1] < -90 && r[3] < 0) r[3] = m - 10 + 10 * (180 - prev[1]) / (180 - prev[1] + 180 + s[1]);
            prev = s;
        }
        return r;
    }

    private static String hm(double minutes) {
        if (minutes < 0) return "";
        int m = ((int) Math.round(minutes) % 1440 + 1440) % 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    private static JSONObject period(double at, double half) {
        return o("from", hm(at - half + 1440), "to", hm(at + half));
    }

    private static boolean near(double a, double b, double within) {
        return a >= 0 && b >= 0 && Math.abs(a - b) <= within;
    }

    /** One day of the solunar table for a place and time zone (hours east of UTC). */
    static JSONObject solunarDay(LocalDate date, double tz, double lat, double lon) {
        double[] sun = events(false, date, tz, lat, lon), moon = events(true, date, tz, lat, lon);
        double jdNoon = date.toEpochDay() + 2440587.5 + 0.5 - tz / 24;
        double age = ((jdNoon - NEW_MOON_JD) % SYNODIC + SYNODIC) % SYNODIC;
        int idx = (int) Math.floor(age / SYNODIC * 8 + 0.5) % 8;
        String[] codes = {"new", "waxing_crescent", "first_quarter", "waxing_gibbous", "full", "waning_gibbous", "last_quarter", "waning_crescent"};
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
        double illum = (1 - Math.cos(2 * Math.PI * age / SYNODIC)) / 2 * 100;
        JSONArray major = new JSONArray(), minor = new JSONArray();
        double[] maj = {moon[2], moon[3]}, min = {moon[0], moon[1]};
        Arrays.sort(maj);
        Arrays.sort(min);
        int rating = 0;
        for (double m : maj) {
            if (m < 0) continue;
            major.put(period(m, 60));
            if (near(m, sun[0], 60) || near(m, sun[1], 60)) rating = 1;
        }
        for (double m : min) {
            if (m < 0) continue;
            minor.put(period(m, 30));
            if (near(m, sun[0], 60) || near(m, sun[1], 60)) rating = Math.min(2, rating + 1);
        }
        double fromSyzygy = Math.min(Math.min(age, SYNODIC - age), Math.abs(age - SYNODIC / 2));
        rating += fromSyzygy < 1.5 ? 3 : fromSyzygy < 3.5 ? 2 : fromSyzygy < 5.5 ? 1 : 0;
        return o("date", date.toString(), "sun", o("rise", hm(sun[0]), "set", hm(sun[1]), "transit", hm(sun[2])),
                "moon", o("rise", hm(moon[0]), "set", hm(moon[1]), "transit", hm(moon[2])),
                "moonphase", o("age", Math.round(age * 10) / 10.0, "phase", names[idx], "phase_code", codes[idx],
                        "illumination", Math.round(illum * 10) / 10.0),
                "solunar", o("major", major, "minor", minor, "rating", Math.min(5, rating)));
    }

    private static Object solunar(Req q) throws Exception {
        double lat, lon, tz;
        LocalDate date;
        try {
            lat = Double.parseDouble(q.q("latitude"));
            lon = Double.parseDouble(q.q("longitude"));
            date = q.q("date").isEmpty() ? LocalDate.now() : LocalDate.parse(q.q("date"));
            tz = q.q("time_zone").isEmpty() ? Math.round(lon / 15) : Double.parseDouble(q.q("time_zone"));
        } catch (Exception e) {
            throw fail("latitude", "Please give a date, a time zone and valid coordinates.");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || Math.abs(tz) > 14) throw fail("latitude", "The coordinates are invalid.");
        JSONArray j = new JSONArray();
        for (int i = 0; i < 10; i++) j.put(solunarDay(date.plusDays(i), tz, lat, lon));
        return j;
    }

    // ---- images ----

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A 256 px radar tile in Web Mercator: reflectivity from storm cells that drift east with
     * time, drawn as transparent-edged contour bands.
     */
    private static byte[] tile(String time, int z, int x, int y) throws Exception {
        long minutes;
        try {
            minutes = LocalDateTime.parse(time).toEpochSecond(ZoneOffset.UTC) / 60;
        } catch (Exception e) {
            return null;
        }
        double hours = minutes / 60.0, n = Math.pow(2, z);
        int[] bands = {0x6600C800, 0x88FFFF00, 0xAAFF8C00, 0xCCFF0000};
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < 256; py += 2) {
            double lat = Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + py / 256.0) / n))) / RAD;
            for (int px = 0; px < 256; px += 2) {
                double lon = (x + px / 256.0) / n * 360 - 180 - hours * 0.4;
                double v = Math.sin(lon * 0.09 + 2 * Math.sin(lat * 0.2)) * Math.sin(lat * 0.13 + hours * 0.05)
                        + 0.5 * Math.sin(lon * 0.23 + lat * 0.17) * Math.cos(lat * 0.31 - hours * 0.1);
                int band = v > 1.1 ? 3 : v > 0.9 ? 2 : v > 0.7 ? 1 : v > 0.5 ? 0 : -1;
                if (band < 0) continue;
                for (int k = 0; k < 4; k++) img.setRGB(px + k % 2, py + k / 2, bands[band]);
            }
        }
        return png(img);
    }

    /** A 50 px weather icon: sun, cloud, rain or snow colours. */
    private static byte[] icon(String name) throws Exception {
        int i = List.of("clear", "partlycloudy", "chancerain", "rain", "chancesnow", "snow").indexOf(name);
        if (i < 0) return null;
        int[] colours = {0xFFFFC107, 0xFFB0BEC5, 0xFF64B5F6, 0xFF1E88E5, 0xFFE3F2FD, 0xFFFFFFFF};
        BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 50; y++) {
            // Each icon is one flat disc of radius 20 in a single colour, while Weather
            // Underground's icons picture the sky condition.
            for (int x = 0; x < 50; x++) if ((x - 25) * (x - 25) + (y - 25) * (y - 25) <= 400) img.setRGB(x, y, colours[i]);
        }
        return png(img);
    }
}
