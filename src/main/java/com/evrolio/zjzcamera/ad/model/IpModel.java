/*
 * Plain holder for an ip string, a ret string and a list of strings.
 */
package com.evrolio.zjzcamera.ad.model;

import java.util.List;

public class IpModel {
    public String ip;
    public String ret;
    public List<String> data;
}
