package com.github.shadowsocks.aidl;

parcelable TrafficStats;
