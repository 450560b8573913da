package com.valdevio.im;

import android.app.Service;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECDevice;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Robolectric gives every test a fresh device, but the app's classes stay loaded from one test to
 * the next, and with them their static fields. Android starts the app in a new process each time;
 * this plugin (META-INF/services) gives the app the same before each test's Application is
 * created: no singletons (a static field of a class that holds an instance of that class: the
 * managers, web services, PreferenceUtils, DBHelper, ...), no IM login, no image loader set up,
 * and no thread of the app still at work: a timer task, request or worker loop of an ended test
 * would otherwise go on in the next one, make its singletons again with the old test's context
 * and reach the next test's server as its account. AppDriver.restart uses it to start the app
 * anew within a test; StandInServerRule ends the app with it before its server stops.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    private static List<Field> singletons;
    /** The app's services that tests created, which end with the process. */
    private static final List<Service> services = new ArrayList<>();

    @Override
    public void onSetupApplicationState() {
        reset();
    }

    /** Drops what the process held, as if it had ended. */
    public static void reset() {
        ECDevice.unInitial();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Work under way may still start a service's timers; they are cancelled when it ends.
        endThreads();
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        endThreads();
        try {
            for (Field field : singletons()) {
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stops the app's own worker threads (their loops run while their flag "runing" is set, which
     * their owners' stop methods clear) and waits until no other thread runs the app's code: the
     * tasks of the timers that the services' end cancelled, and requests still under way.
     */
    private static void endThreads() {
        long until = System.currentTimeMillis() + 30000;
        List<Thread> busy;
        do {
            busy = new ArrayList<>();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey() != Thread.currentThread() && runsApp(thread.getValue())) {
                    busy.add(thread.getKey());
                    if (thread.getKey().getClass().getName().startsWith("com.valdevio.")) {
                        try {
                            Field loop = thread.getKey().getClass().getDeclaredField("runing");
                            loop.setAccessible(true);
                            loop.setBoolean(thread.getKey(), false);
                        } catch (ReflectiveOperationException e) {
                            throw new AssertionError("no way to stop " + thread.getKey(), e);
                        }
                        thread.getKey().interrupt();
                    }
                }
            }
            if (!busy.isEmpty()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        } while (!busy.isEmpty() && System.currentTimeMillis() < until);
        if (!busy.isEmpty()) {
            throw new AssertionError("the app's threads still run: " + busy);
        }
    }

    private static boolean runsApp(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.valdevio.") || frame.getClassName().startsWith("com.rj.")
                    || frame.getClassName().startsWith("com.yuntongxun.")) {
                return true;
            }
        }
        return false;
    }

    /** Keeps a service that a test created, to end it with the process. */
    public static <T extends Service> T running(T service) {
        services.add(service);
        return service;
    }

    /** The singleton fields of the compiled app (and stand-ins), found once per class loader. */
    private static synchronized List<Field> singletons() throws Exception {
        if (singletons == null) {
            singletons = new ArrayList<>();
            Path root = Paths.get(ImApplication.class.getResource("ImApplication.class").toURI()).getParent()
                    .getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root.resolve("com"))) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                        private String name;

                        @Override
                        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                            this.name = name;
                        }

                        @Override
                        public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                            if ((access & (Opcodes.ACC_STATIC | Opcodes.ACC_FINAL)) == Opcodes.ACC_STATIC && descriptor.equals("L" + name + ";")) {
                                try {
                                    Field singleton = Class.forName(name.replace('/', '.'), false, ImApplication.class.getClassLoader())
                                            .getDeclaredField(field);
                                    singleton.setAccessible(true);
                                    singletons.add(singleton);
                                } catch (ReflectiveOperationException e) {
                                    throw new AssertionError(e);
                                }
                            }
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
        return singletons;
    }
}
