/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location), which no registry serves:
 * the stand-in LocationClient hands each location it reports to it.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
