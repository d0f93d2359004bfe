package com.xl.basic.network;

import java.util.Map;

public class ThunderNetworkClient {
    /** Gives headers to add to every request to the product's servers. */
    public interface HeadersGetter {
        Map<String, String> getHeaders();
    }

    public static class Impl {
        public static final Impl sImpl = new Impl();
        public HeadersGetter mHeadersGetter;
    }
}
