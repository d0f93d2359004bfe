/*
 * Binds the service and registers serviceCallback on each new binding. It relays that callback's
 * events, and binder death, to the screen's Callback by posting them to the handler. connect and
 * disconnect bracket one Callback, and disconnect clears it so that connect may run again.
 * bandwidthTimeout survives rebinds, because onServiceConnected applies it to each new service.
 */
package com.github.shadowsocks.aidl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

/**
 * Binds the VPN service for a screen and hands its state and traffic to the screen's callback,
 * on the given handler.
 */
class ShadowsocksConnection(private val handler: Handler, private val listenForDeath: Boolean = false) :
        ServiceConnection, IBinder.DeathRecipient {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun trafficPersisted(profileId: Long)
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected()
        fun onBinderDied()
    }

    /**
     * Set by connect and cleared by disconnect; it stops a second connect from binding twice and
     * tells disconnect whether an unbind is due.
     */
    private var connectionActive = false
    private var callbackRegistered = false
    private var callback: Callback? = null
    private val serviceCallback = object : IShadowsocksServiceCallback.Stub() {
        override fun stateChanged(state: Int, profileName: String?, msg: String?) {
            // Runs on a binder thread; once disconnect has cleared the Callback, the event is
            // dropped instead of posted.
            val callback = callback ?: return
            // The service sends the state's ordinal, so 2 arrives here as Connected.
            handler.post { callback.stateChanged(BaseService.State.values()[state], profileName, msg) }
        }

        override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
            val callback = callback ?: return
            handler.post { callback.trafficUpdated(profileId, stats) }
        }
    }
    private var binder: IBinder? = null
    var service: IShadowsocksService? = null

    /**
     * Milliseconds between traffic updates while bound; 0 stops them.
     */
    var bandwidthTimeout = 0L
        set(value) {
            // A live service gets the change at once; remote errors are ignored and the value is
            // still stored for onServiceConnected to apply.
            try {
                if (value > 0) service?.startListeningForBandwidth(serviceCallback, value)
                else service?.stopListeningForBandwidth(serviceCallback)
            } catch (_: RemoteException) { }
            field = value
        }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        this.binder = binder
        val service = IShadowsocksService.Stub.asInterface(binder)!!
        this.service = service
        try {
            if (listenForDeath) binder.linkToDeath(this, 0)
            // Fails if the callback is still registered from an earlier binding;
            // onServiceDisconnected and binderDied both clear the flag.
            check(!callbackRegistered)
            service.registerCallback(serviceCallback)
            callbackRegistered = true
            if (bandwidthTimeout > 0) service.startListeningForBandwidth(serviceCallback, bandwidthTimeout)
        } catch (_: RemoteException) { }
        callback!!.onServiceConnected(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        unregisterCallback()
        callback?.onServiceDisconnected()
        service = null
        binder = null
    }

    /**
     * Called on a binder thread when the linked binder dies; the registration died with the
     * service, so the flag is reset without an unregister call.
     */
    override fun binderDied() {
        service = null
        callbackRegistered = false
        callback?.also { handler.post(it::onBinderDied) }
    }

    private fun unregisterCallback() {
        val service = service
        if (service != null && callbackRegistered) try {
            service.unregisterCallback(serviceCallback)
        } catch (_: RemoteException) { }
        callbackRegistered = false
    }

    /**
     * A repeated connect while active is ignored; the check requires the Callback of an earlier
     * connection to have been cleared by disconnect.
     */
    fun connect(context: Context, callback: Callback) {
        if (connectionActive) return
        connectionActive = true
        check(this.callback == null)
        this.callback = callback
        val intent = Intent(context, Core.serviceClass).setAction(Core.ACTION_SERVICE)
        context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        unregisterCallback()
        if (connectionActive) try {
            context.unbindService(this)
        } catch (_: IllegalArgumentException) { }   // already unbound
        connectionActive = false
        // unlinkToDeath throws NoSuchElementException when no link is in place, which is ignored.
        if (listenForDeath) try {
            binder?.unlinkToDeath(this, 0)
        } catch (_: NoSuchElementException) { }
        binder = null
        service = null
        callback = null
    }
}
