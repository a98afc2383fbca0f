package com.brivanix.weather.weatherproject.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A geocoding answer for a place name, read by gson: each result's address parts and
 * coordinates. The results are cached on disk, so they are Serializable.
 */
public class CityLaLoBean {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean implements Serializable {
        private List<AddressComponentsBean> address_components;
        private GeometryBean geometry;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }

        public static class AddressComponentsBean implements Serializable {
            private String long_name;

            public String getLong_name() {
                return long_name;
            }
        }

        public static class GeometryBean implements Serializable {
            private LocationBean location;

            public LocationBean getLocation() {
                return location;
            }

            public static class LocationBean implements Serializable {
                private double lat;
                private double lng;

                public double getLat() {
                    return lat;
                }

                public double getLng() {
                    return lng;
                }
            }
        }
    }
}
