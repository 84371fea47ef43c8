package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.log.Logger;

/**
 * Base class of the game tests: starts the real MIDlet in MicroEmulator (in process, RMS in memory,
 * a 240x320 phone), as the phone does, once per test class (surefire gives each class its own JVM).
 * The game's classes live in MicroEmulator's MIDletClassLoader, so state is read by reflection.
 */
public abstract class GameHarness {
    /**
     * These are the emulator's game key codes. Digit keys are passed as their characters, e.g. '9'
     * is 57.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final String MIDLET = "midlet.AppMid";
    /** The first exception that escaped a game thread (MicroEmulator only logs those), or null. */
    public static volatile Throwable crash;
    static volatile Throwable logged; // the last exception MicroEmulator logged

    @BeforeClass
    public static void startMidlet() {
        // A second Headless start in the same JVM would launch another MIDlet, so a running one is
        // reused.
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m != null && m.getClass().getName().equals(MIDLET)) return;
        Logger.addAppender(e -> { // MIDletThread.run and MIDletTimer log what their Runnable threw
            if (e.getThrowable() == null) return;
            logged = e.getThrowable();
            // Only messages ending in " throws" come from a failed Runnable. Other logged
            // exceptions only fill logged for the start-failure message.
            if (crash == null && String.valueOf(e.getMessage()).endsWith(" throws")) crash = e.getThrowable();
        });
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { // a Thread subclass's own run()
            if (crash == null) crash = e;
            e.printStackTrace();
        });
        try { // the RMS in files of a fresh home of this JVM, so that a restart keeps it
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("lxf").toString());
        } catch (java.io.IOException e) { throw new AssertionError(e); }
        restart();
        m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals(MIDLET))
            throw new AssertionError("MicroEmulator did not start " + MIDLET + " (current MIDlet: " + m + ")", logged);
    }

    /** Starts the MIDlet (again) in a fresh MicroEmulator, as the phone does. */
    public static void restart() {
        // "--rms file" stores record stores under user.home, which is why StartTest's restart
        // still finds the settings.
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", MIDLET});
    }

    public static MIDlet midlet() { return MIDletBridge.getCurrentMIDlet(); }

    static DisplayAccess display() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }

    /** The phone's screen as last painted: 240x320 RGB pixels, row by row. */
    public static int[] screen() {
        // The buffer holds 240 * 320 = 76800 pixels.
        int[] rgb = new int[240 * 320];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** Presses a key for holdMs, releases it, then waits a game tick. */
    public static void press(int code, long holdMs) {
        display().keyPressed(code);
        sleep(holdMs);
        display().keyReleased(code);
        // The extra 100 ms lets a tick see the release before the next press.
        sleep(100);
    }

    /** One key press: held 150 ms, longer than the game's 100 ms tick. */
    public static void press(int code) { press(code, 150); }

    public static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Polls cond every 20 ms; fails with what after timeoutMs, or at once if a game thread died. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            // The crash check comes before the timeout so a dead thread reports its cause, not a
            // timeout.
            if (crash != null) throw new AssertionError("a game thread died while waiting for " + what, crash);
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
            sleep(20);
        }
    }

    /** A class of the game, as the MIDlet's class loader has it. */
    public static Class<?> gameClass(String name) {
        try {
            // A name without a dot gets package unnamed. Initialising the class runs its static
            // setup in the game's loader.
            return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    /**
     * The search starts at the class and moves up through superclasses; the nearest field of that
     * name wins, even a private one.
     */
    static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (f.getName().equals(name)) { f.setAccessible(true); return f; }
        throw new AssertionError("no field " + name + " in " + c.getName());
    }

    /**
     * Only name and argument count are matched. Among overloads with equal counts, the first in
     * getDeclaredMethods order is taken, and that order is unspecified.
     */
    static Method method(Class<?> c, String name, int argc) {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Method m : k.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == argc) { m.setAccessible(true); return m; }
        throw new AssertionError("no method " + name + "/" + argc + " in " + c.getName());
    }

    /** A static field, e.g. getStatic("GameCanvas", "gameState"). A name without package is in unnamed. */
    public static Object getStatic(String cls, String name) {
        try { return field(gameClass(cls), name).get(null); } catch (IllegalAccessException e) { throw new AssertionError(e); }
    }

    public static void setStatic(String cls, String name, Object value) {
        try { field(gameClass(cls), name).set(null, value); } catch (IllegalAccessException e) { throw new AssertionError(e); }
    }

    /** An instance field of a game object. */
    public static Object get(Object obj, String name) {
        try { return field(obj.getClass(), name).get(obj); } catch (IllegalAccessException e) { throw new AssertionError(e); }
    }

    public static void set(Object obj, String name, Object value) {
        try { field(obj.getClass(), name).set(obj, value); } catch (IllegalAccessException e) { throw new AssertionError(e); }
    }

    /** Calls a static method by name and argument count (boxed arguments are unboxed as needed). */
    public static Object callStatic(String cls, String name, Object... args) {
        return invoke(method(gameClass(cls), name, args.length), null, args);
    }

    /** Calls an instance method of a game object by name and argument count. */
    public static Object call(Object obj, String name, Object... args) {
        return invoke(method(obj.getClass(), name, args.length), obj, args);
    }

    static Object invoke(Method m, Object target, Object[] args) {
        // Calling an instance method without a target gets a clear message here instead of a
        // NullPointerException.
        if (target == null && !Modifier.isStatic(m.getModifiers())) throw new AssertionError(m + " is not static");
        // The game's own exception is unwrapped from InvocationTargetException so the failure
        // shows it.
        try { return m.invoke(target, args); } catch (ReflectiveOperationException e) { throw new AssertionError(e.getCause() != null ? e.getCause() : e); }
    }
}
