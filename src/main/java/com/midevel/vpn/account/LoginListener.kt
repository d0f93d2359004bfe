/*
 * Callbacks that VpnAccount calls after a login request succeeds or fails.
 */
package com.midevel.vpn.account

interface LoginListener {
    fun onLoginSuccess()
    fun onLoginError()
}
