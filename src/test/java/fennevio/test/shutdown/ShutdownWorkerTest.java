package fennevio.test.shutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Power;
import device.PhoneService;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class ShutdownWorkerTest {

    @Before
    public void startDevice() {
        // Clearing it keeps a request left by an earlier test from passing this test's assertion.
        Power.last = null;
        PhoneService.register();
    }

    @Test
    public void rebootAsksPowerForRebootWithoutReason() {
        ShutdownWorker.main(new String[] {"reboot"});
        // The stub builds the text by string concatenation, so a null reason prints as "null".
        assertEquals("reboot, reason null", Power.last);
    }

    @Test
    public void noArgumentShutsDown() {
        ShutdownWorker.main(new String[0]);
        assertEquals("shutdown", Power.last);
    }

    @Test
    public void dataDisableThenDataEnableSwitchMobileData() {
        ShutdownWorker.main(new String[] {"dataDisable"});
        assertFalse(TelephonyManagerHelper.isDataConnectivityPossible());
        ShutdownWorker.main(new String[] {"dataEnable"});
        assertTrue(TelephonyManagerHelper.isDataConnectivityPossible());
    }

    @Test
    public void enableDataFailsWithoutPhoneService() {
        // Marks the registered phone service unavailable, so the helper has no service to call.
        ShadowServiceManager.setServiceAvailability(Context.TELEPHONY_SERVICE, false);
        assertFalse(TelephonyManagerHelper.enableDataConnectivity());
    }

    @Test
    public void stackTraceIndentsCauseTwoSpaces() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            ShutdownWorker.printStackTrace(new RuntimeException("outer", new IllegalStateException("inner")));
        } finally {
            // Restoring in finally keeps a throw from leaving later output captured in the buffer.
            System.setErr(old);
        }
        String printed = err.toString();
        assertTrue(printed.startsWith("exception class java.lang.RuntimeException: outer\n"));
        // The cause follows on its own line, indented by two spaces.
        assertTrue(printed.contains("\n  exception class java.lang.IllegalStateException: inner\n"));
    }
}
