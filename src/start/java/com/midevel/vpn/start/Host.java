package com.midevel.vpn.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.VpnService;
import com.xl.basic.appcustom.AppCustom;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android's part that Robolectric leaves to its caller: the stub API server the app talks to, the
 * services the app starts or binds, and the main looper.
 */
public final class Host {
    public static final File SERVER_LOG = new File("target/api-server.log");
    private static Application sApp;
    private static ServiceController<VpnService> sVpn;

    /** Starts stubs/api/ApiServer.java on the port of the app's API setting, once. */
    public static synchronized void startApiServer() throws Exception {
        int port = URI.create(AppCustom.XL_PRODUCT_API_BASE_URL).getPort();
        if (listening(port)) {
            return;
        }
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/api/ApiServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !listening(port); i++) {
            Thread.sleep(50);
        }
        if (!listening(port)) {
            throw new IOException("the API server did not start: " + serverLog());
        }
    }

    public static List<String> serverLog() throws IOException {
        return Files.readAllLines(SERVER_LOG.toPath());
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates the VPN service of this application and hands its binder to every binding. */
    public static VpnService vpnService(Application app) {
        if (sApp != app) {
            sApp = app;
            sVpn = Robolectric.buildService(VpnService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, VpnService.class), sVpn.get().onBind(new Intent()));
        }
        return sVpn.get();
    }

    /** Runs what the main looper has and the services the app started since the last call. */
    @SuppressWarnings("unchecked")
    public static void pump(Application app) throws Exception {
        VpnService vpn = vpnService(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (Core.ACTION_SERVICE.equals(intent.getAction())) {
                continue; // Robolectric lists bindings among the started services
            } else if (cls == VpnService.class) {
                vpn.onStartCommand(intent, 0, 1);
            } else {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pumps until the condition holds, for up to the given milliseconds. */
    public static boolean waitFor(Application app, long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump(app);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
