// Stand-in for the Dark Sky Android client's RequestBuilder: fetches a forecast through retrofit 1.9 and gson.
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class RequestBuilder {
    private static final String ENDPOINT = "https://api.forecast.io";
    private static final String API_KEY = "YOUR_FORECAST_API_KEY";

    interface ForecastService {
        @GET("/forecast/{key}/{lat},{lng}")
        void forecast(@Path("key") String key, @Path("lat") String lat, @Path("lng") String lng,
                      @QueryMap Map<String, String> query, Callback<WeatherResponse> callback);
    }

    private static ForecastService service;

    public RequestBuilder() {
        synchronized (RequestBuilder.class) {
            if (service == null) {
                service = new RestAdapter.Builder().setEndpoint(ENDPOINT).build().create(ForecastService.class);
            }
        }
    }

    /** Asynchronous: retrofit runs the call on its own thread and reports to the callback. */
    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        service.forecast(API_KEY, request.getLat(), request.getLng(), request.getQuery(), callback);
    }
}
