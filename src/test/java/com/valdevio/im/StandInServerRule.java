package com.valdevio.im;

import android.app.Application;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.ClassTracker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Starts the stand-in server in-process on a free loopback port for one test, and points the
 * JVM's HTTP proxy at it, so the app's requests to its own addresses reach it. Afterwards it logs
 * the app out and forgets the app's singletons, which Robolectric's shared sandbox would otherwise
 * carry into the next test, still bound to this test's Application.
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
        Application app = RuntimeEnvironment.getApplication();
        if (app instanceof ImApplication && ((ImApplication) app).isLogined()) {
            ((ImApplication) app).logout(2);
        }
        forgetSingletons();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public StandInServer get() {
        return server;
    }

    /** Clears each static field of a loaded app class that holds an instance of that class. */
    private static void forgetSingletons() {
        ClassLoader loader = StandInServerRule.class.getClassLoader();
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                if (!name.endsWith(".class") || !((ClassTracker) loader).isClassLoaded(name.substring(0, name.length() - 6))) {
                    continue;
                }
                for (Field field : Class.forName(name.substring(0, name.length() - 6), false, loader).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == field.getDeclaringClass()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
