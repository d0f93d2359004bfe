package com.github.shadowsocks.database

/**
 * A server to connect through, kept in the private database.
 */
class Profile {
    @JvmField
    var id = 0L
    @JvmField
    var name: String? = ""
    var host = ""
    @JvmField
    var remotePort = 8388
    var password = ""
    var method = "aes-256-cfb"
    @JvmField
    var countryCode: String? = ""
    @JvmField
    var isFreeNode = false
    @JvmField
    var iconUrl: String? = ""

    val formattedName: String
        get() = "$host:$remotePort"
}
