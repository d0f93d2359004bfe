// Stand-in for the native proxy engine and its TUN interface, which cannot exist on this host.
package com.github.shadowsocks.bg;

import com.github.shadowsocks.database.Profile;

/** No traffic is carried. */
public class ProxyTunnel {
    public void start(Profile profile) {
    }

    public void stop() {
    }
}
