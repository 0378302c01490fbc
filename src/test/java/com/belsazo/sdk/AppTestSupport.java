package com.belsazo.sdk;

import com.belsazo.sdk.base.MyConfig;
import com.belsazo.stub.server.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test support: the app's singletons outlive a Robolectric test in the same sandbox, so each test
 * starts from new ones; and the backend stand-in is started on a free port that the app is
 * pointed at.
 */
public final class AppTestSupport {
    /**
     * Names are relative to com.belsazo.sdk. A singleton missing from this list keeps one test's
     * state into the next.
     */
    private static final String[] SINGLETONS = {"base.MyConfig", "base.SystemConfig", "base.UserConfig",
            "base.BelsazoUtil", "base.NetParse", "base.RequestSynthesizer", "base.Dictionary", "base.Favorite",
            "base.Recent", "base.DownloadManager", "base.RunStatisticsInfo", "base.PropUtil", "base.FileUtil",
            "base.PurchaseAddress", "base.GuiderManager", "controller.MusicInfoDB"};

    private AppTestSupport() {
    }

    /** Drops the singletons of an earlier test. */
    public static void resetApp() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.belsazo.sdk." + name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields of the class's own type, the held instance, are cleared;
                // other statics keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    // A static field needs no object; the next getInstance builds a new instance.
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts the backend stand-in on a free port and points the app's main server at it. */
    public static BackendServer startServer() throws Exception {
        // Resets first, so the server settings go to the new instances.
        resetApp();
        // Port 0 makes the server take a free port, read back with getPort.
        BackendServer server = BackendServer.start(0);
        MyConfig.getInstance().getSystemConfig().setWebMainServer("127.0.0.1");
        MyConfig.getInstance().getSystemConfig().setWebMainServerPort(server.getPort());
        return server;
    }
}
