/*
 * Caches weather data for cities in a local SQLite database named weather.db through xUtils
 * DbUtils, with one shared handle held in a static field. Each save deletes the rows with the same
 * city_id before inserting, so a city keeps only its latest day list, hour list and current
 * record. Finders return null when the query fails, and most methods print and swallow DbException
 * and NullPointerException; deleteDays and deleteHours instead throw DbException to their caller.
 */
package ads.core;

import android.content.Context;

import com.brivanix.weather.weatherproject.bean.SearchCityBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ForecastStore {
    private static DbUtils database = null;

    public static DbUtils getDatabase(Context context) {
        if (database == null) {
            // Double-checked creation: the second null test inside the lock keeps two threads that
            // both saw null from creating two handles.
            synchronized (String.class) {
                if (database == null) {
                    DbUtils.DaoConfig configuration = new DbUtils.DaoConfig(context);
                    configuration.setDbName("weather.db");
                    configuration.setDbVersion(1);
                    database = DbUtils.create(configuration);
                }
            }
        }

        // Debug logging is switched off on every call, not only when the handle is first created.
        database.configDebug(false);
        return database;
    }

    public static void deleteCity(Context context, float cityId) {
        try {
            DbUtils database = getDatabase(context);

            // Removes the saved search city whose city_id matches; no match deletes nothing.
            database.delete(SearchCityBean.class, WhereBuilder.b("city_id", "=", cityId));
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static SearchCityBean findCity(Context context, float cityId) {
        SearchCityBean searchCityBean = null;
        try {
            DbUtils database = getDatabase(context);
            searchCityBean = database.findFirst(Selector.from(SearchCityBean.class).where("city_id", "=", cityId));
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
        return searchCityBean;

    }

    /*
     * 删除每日天气
     */
    public static void deleteDays(Context context, float cityId) throws DbException {
        DbUtils database = getDatabase(context);
        database.delete(WeatherNewDay.class, WhereBuilder.b("city_id", "=", cityId));
    }

    /*
     * ---------------------------------------------------------------每日天气
     */
    public static void saveDays(Context context, ArrayList<WeatherNewDay> days) {
        // A null or empty list returns at once, so the city's old rows are kept rather than
        // cleared.
        if (days == null || days.size() <= 0)
            return;
        try {
            days.get(0).getCity_id();

            // The city id comes from the first element only, so the whole list is expected to
            // belong to one city.
            deleteDays(context, days.get(0).getCity_id());

            DbUtils database = getDatabase(context);

            // Delete and save are separate calls; if saveAll throws, the rows deleted just before
            // stay deleted and the error is only printed.
            database.saveAll(days);
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    public static List<WeatherNewDay> findDays(Context context, int cityId) {
        List<WeatherNewDay> days = null;
        try {
            DbUtils database = getDatabase(context);
            // days stays null only when the query throws, so callers must handle null.
            days = database.findAll(Selector.from(WeatherNewDay.class).where("city_id", "=", cityId));
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * 删除小时
     *
     * @throws DbException
     */
    public static void deleteHours(Context context, int cityId) throws DbException {
        DbUtils database = getDatabase(context);
        database.delete(WeatherNewHour.class, WhereBuilder.b("city_id", "=", cityId));
    }

    public static void saveHours(Context context, ArrayList<WeatherNewHour> hours) {
        if (hours == null || hours.size() <= 0)
            return;
        try {
            hours.get(0).getCity_id();

            // Same replace-by-city order as saveDays: the first element's city id picks the rows
            // to drop.
            deleteHours(context, hours.get(0).getCity_id());

            DbUtils database = getDatabase(context);

            database.saveAll(hours);
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /***
     * 小时
     */
    public static List<WeatherNewHour> findHours(Context context, int cityId) {
        List<WeatherNewHour> hours = null;
        try {
            DbUtils database = getDatabase(context);
            hours = database.findAll(Selector.from(WeatherNewHour.class).where("city_id", "=", cityId));
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
        return hours;

    }

    public static void saveCurrently(Context context, WeatherNewCurrently currently) {
        try {
            // A null currently throws NullPointerException here, which is printed, and nothing is
            // deleted or saved.
            deleteCurrently(context, currently.getCity_id());
            DbUtils database = getDatabase(context);
            database.save(currently);
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /***
     * 删除
     */
    public static void deleteCurrently(Context context, int cityId) {
        try {
            DbUtils database = getDatabase(context);

            database.delete(WeatherNewCurrently.class, WhereBuilder.b("city_id", "=", cityId));
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    public static WeatherNewCurrently findCurrently(Context context, int cityId) {
        WeatherNewCurrently currently = null;
        try {
            DbUtils database = getDatabase(context);
            // The id is compared as a string, cityId + "", unlike the plain int used by the other
            // finders.
            currently = database.findFirst(
                    Selector.from(WeatherNewCurrently.class).where("city_id", "=", cityId + ""));
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
        return currently;
    }

    public static List<WeatherNewCurrently> findAllCurrently(Context context) {
        List<WeatherNewCurrently> currentlies = null;
        try {
            DbUtils database = getDatabase(context);
            // The true argument requests descending _id order, so the most recently inserted
            // record comes first.
            currentlies = database
                    .findAll(Selector.from(WeatherNewCurrently.class).orderBy("_id", true));
        } catch (DbException | NullPointerException e) {
            e.printStackTrace();
        }
        return currentlies;
    }

}
