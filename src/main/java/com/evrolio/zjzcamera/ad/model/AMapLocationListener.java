/*
 * Single-method callback that delivers a location result as an android.location.Address.
 */
package com.evrolio.zjzcamera.ad.model;

import android.location.Address;

public interface AMapLocationListener {
    /**
     * 获取定位结果
     */
    void onLocationChanged(Address address);
}
