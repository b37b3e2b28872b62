/*
 * Mirrors a response with a numeric code, a message and a nested data object whose location record
 * keeps every field as a String, including latitude, longitude and elevation, so callers parse
 * numbers themselves. Data and Location are static nested types, so they need no outer instance.
 */
package com.evrolio.zjzcamera.ad.model;

public class IpDataCloudModel {
    public int code;
    public Data data;
    public String msg;

    public static class Data {
        public Location location;
    }

    public static class Location {
        public String ip;
        public String city;
        public String area_code;
        public String city_code;
        public String continent;
        public String country;
        public String country_code;
        public String district;
        public String isp;
        public String latitude;
        public String longitude;
        public String province;
        public String street;
        public String time_zone;
        public String weather_station;
        public String zip_code;
        public String elevation;
    }
}
