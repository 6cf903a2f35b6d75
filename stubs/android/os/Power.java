// Stand-in for the device's hidden android.os.Power, which Robolectric's Android 15 lacks:
// it powers nothing off, it prints the request and keeps the last one for the tests to read.
package android.os;

public final class Power {

    /** The last request, as printed after "Power: ". */
    public static String last;

    public static void shutdown() {
        request("shutdown");
    }

    public static void reboot(String reason) {
        request("reboot, reason " + reason);
    }

    private static void request(String what) {
        last = what;
        System.out.println("Power: " + what);
    }
}
