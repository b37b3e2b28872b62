/*
 * Plain mutable holder for address text, region names, region codes and a rectangle string, plus
 * an accuracy flag that starts false.
 */
package com.evrolio.zjzcamera.ad.model;

public class GDInfo {
    public double a;
    public double o;
    public String address;
    public String province;
    public String city;
    public String district;
    public String country;
    public String adcode;
    public String cityCode;
    public String rectangle;

    // 坐标精度
    public boolean isAccuracy = false;
}
