package com.github.shadowsocks.aidl;

import com.github.shadowsocks.aidl.TrafficStats;

oneway interface IShadowsocksServiceCallback {
    void stateChanged(int state, String profileName, String msg);
    void trafficUpdated(long profileId, in TrafficStats stats);
}
