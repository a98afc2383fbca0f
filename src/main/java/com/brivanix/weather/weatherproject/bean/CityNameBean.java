package com.brivanix.weather.weatherproject.bean;

import java.util.List;

/**
 * A reverse-geocoding answer for coordinates, read by gson: each result's address parts.
 */
public class CityNameBean {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private List<AddressComponentsBean> address_components;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsBean {
            private String short_name;

            public String getShort_name() {
                return short_name;
            }
        }
    }
}
