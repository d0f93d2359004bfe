package com.github.shadowsocks.preference

/**
 * A preference type, registered in AppInitializer's dialog map.
 */
class IconListPreference
