package com.valdevio.im;

import android.content.Context;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import standin.StandInServer;

/**
 * Starts the stand-in server in-process on a free loopback port for one test, and points the
 * JVM's HTTP proxy at it, so the app's requests to its own addresses reach it. Afterwards it
 * drops the app's singletons (managers, web services, helpers), which Robolectric would keep
 * for the next test, whose Application builds its own.
 */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
        try {
            forgetSingletons(new File("target/classes/com/valdevio/im"), "com.valdevio.im.");
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public StandInServer get() {
        return server;
    }

    /** Sets to null each static field that holds an instance of its own class (not a Context). */
    private static void forgetSingletons(File folder, String packagePrefix) throws IllegalAccessException {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                forgetSingletons(file, packagePrefix + file.getName() + ".");
            } else if (file.getName().endsWith(".class")) {
                Class<?> type;
                try {
                    type = Class.forName(packagePrefix + file.getName().replace(".class", ""), false, StandInServerRule.class.getClassLoader());
                    type.getDeclaredFields();
                } catch (Throwable notLoadable) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (field.getType() == type && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        if (!(field.get(null) instanceof Context)) {
                            field.set(null, null);
                        }
                    }
                }
            }
        }
    }
}
