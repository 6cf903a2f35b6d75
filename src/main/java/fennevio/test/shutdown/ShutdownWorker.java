/*
 * Runs one power or mobile-data action chosen by the first command-line argument, reaching each
 * action through reflection on hidden platform classes. main creates an instance, and run compares
 * the argument exactly against "reboot", "dataDisable" and "dataEnable"; anything else, including
 * no argument, falls through to a forced shutdown. Each power action catches its own exceptions
 * and writes them to standard error through the recursive printStackTrace.
 */
package fennevio.test.shutdown;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class ShutdownWorker {

    public static void main(String[] args) {
        new ShutdownWorker().run(args);
    }

    private void run(String[] args) {
        // Only the first argument is read. A null or empty array yields null, which matches no
        // string, so it reaches the default branch.
        String cmd = (args != null && args.length > 0) ? args[0] : null;

        if ("reboot".equals(cmd)) {
            rebootForced();
        } else if ("dataDisable".equals(cmd)) {
            TelephonyManagerHelper.disableDataConnectivity();
        } else if ("dataEnable".equals(cmd)) {
            TelephonyManagerHelper.enableDataConnectivity();
        } else {
            // Any unmatched command lands here, so a case mismatch such as "Reboot" also shuts the
            // device down.
            shutdownForced();
        }
    }

    // Builds a system context by reflection and asks ShutdownThread for a regular shutdown.
    private void shutdownGraceful() {

        try {

            // The main looper is prepared before the shutdown call, and Looper.loop() then blocks
            // this thread while it dispatches queued messages.
            Looper.prepareMainLooper();

            Class<?> classActivityThread = Class.forName("android.app.ActivityThread");
            Constructor<?> ctorActivityThread = classActivityThread.getDeclaredConstructor();
            ctorActivityThread.setAccessible(true);
            Object objActivityThread = ctorActivityThread.newInstance();

            Class<?> classContextImpl = Class.forName("android.app.ContextImpl");
            Method methodCreateSystemContext = classContextImpl.getDeclaredMethod("createSystemContext", classActivityThread);
            methodCreateSystemContext.setAccessible(true);
            // createSystemContext is static, so the receiver passed to invoke is null.
            Object systemContext = methodCreateSystemContext.invoke(null, objActivityThread);

            Constructor<?> ctorContextImpl = classContextImpl.getDeclaredConstructor(classContextImpl);
            ctorContextImpl.setAccessible(true);
            // A second context is built from the system context through the
            // ContextImpl(ContextImpl) constructor, and it is the one handed to shutdown.
            Object contextImpl = ctorContextImpl.newInstance(systemContext);

            Class<?> classShutdownThread = Class.forName("com.android.internal.app.ShutdownThread");
            Method methodShutdown = classShutdownThread.getDeclaredMethod("shutdown",
                    Context.class,
                    boolean.class);
            methodShutdown.setAccessible(true);
            // The boolean argument of shutdown is passed as false.
            methodShutdown.invoke(null, new FakeContext((Context) contextImpl), false);

            Looper.loop();

        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    private void shutdownForced() {
        try {
            Class<?> classPower = Class.forName("android.os.Power");
            Method methodShutdown = classPower.getDeclaredMethod("shutdown");
            methodShutdown.setAccessible(true);
            methodShutdown.invoke(null);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    private void rebootForced() {
        try {
            Class<?> classPower = Class.forName("android.os.Power");
            Method methodReboot = classPower.getDeclaredMethod("reboot", String.class);
            methodReboot.setAccessible(true);
            // The null is cast to String so that reflection receives exactly one argument matching
            // reboot(String).
            methodReboot.invoke(null, (String) null);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    public static void printStackTrace(Throwable e) {
        printStackTrace("", e);
    }

    /**
     * Prints the header and every frame at the current indent, then recurses into the cause with
     * two more spaces. For example, A caused by B prints B's block two spaces deeper than A's.
     * Recursion stops when getCause returns null.
     */
    private static void printStackTrace(String indent, Throwable e) {
        System.err.println(indent +
                "exception " + e.getClass().toString() +
                ": " + e.getMessage());

        for (StackTraceElement s : e.getStackTrace()) {
            System.err.println(indent +
                    "  at " + s.getClassName() +
                    "." + s.getMethodName() +
                    "(" + s.getFileName() +
                    ":" + s.getLineNumber() + ")");
        }

        Throwable cause = e.getCause();
        if (cause != null) {
            printStackTrace(indent + "  ", cause);
        }
    }

}
