// Stand-in for the native proxy engine and its TUN interface, which cannot exist on this host.
package com.github.shadowsocks.bg;

import com.github.shadowsocks.database.Profile;

/** Holds the profile the tunnel runs for; no traffic is carried. */
public class ProxyTunnel {
    private Profile mProfile;

    public void start(Profile profile) {
        mProfile = profile;
    }

    public void stop() {
        mProfile = null;
    }
}
