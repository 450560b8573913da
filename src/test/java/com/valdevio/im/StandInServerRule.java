package com.valdevio.im;

import com.yuntongxun.ecsdk.ECDevice;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Starts the stand-in server in-process on a free loopback port for one test, and points the
 * JVM's HTTP proxy at it, so the app's requests to its own addresses reach it.
 * <p>
 * The app keeps its state in static singletons (managers, helpers, the IM login), one set per
 * process. Robolectric runs all the tests of a JVM in one process with a new Application each, so
 * after each test the IM login ends and the singletons and AppManager's flags are forgotten, as a
 * new process would start.
 */
public class StandInServerRule extends ExternalResource {
    /** The static fields of the app's classes that hold an instance of their own class. */
    private static List<Field> singletons;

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
            forgetTheProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public StandInServer get() {
        return server;
    }

    private void forgetTheProcess() throws Exception {
        ECDevice.unInitial();
        if (singletons == null) {
            singletons = findSingletons();
        }
        for (Field field : singletons) {
            field.set(null, null);
        }
        for (String flag : new String[]{"publicDataInited", "loginDataInited"}) {
            Field field = AppManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    private List<Field> findSingletons() throws Exception {
        List<Field> found = new ArrayList<>();
        Path classes = Paths.get("target", "classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(file).toString();
                if (!name.endsWith(".class") || name.equals("com" + File.separator + "valdevio" + File.separator + "im" + File.separator + "R.class")) {
                    continue;
                }
                Class<?> type;
                try {
                    type = Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), false,
                            getClass().getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                            field.setAccessible(true);
                            found.add(field);
                        }
                    }
                } catch (Throwable notLinked) {
                    // A class that can't be loaded here holds no state of the app's.
                }
            }
        }
        return found;
    }
}
