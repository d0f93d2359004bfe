package com.github.shadowsocks.bg

object BaseService {
    /**
     * The states of the VPN service, sent across processes as ordinals: keep their order.
     */
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped,
    }
}
