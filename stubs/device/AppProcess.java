// Stand-in for the device's app_process: on Robolectric as the Android host, it registers the
// device stand-ins, then starts ShutdownWorker.main with the words of the system property "args".
package device;

import fennevio.test.shutdown.ShutdownWorker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppProcess {

    @Test
    public void start() {
        PhoneService.register();
        String args = System.getProperty("args", "").trim();
        ShutdownWorker.main(args.isEmpty() ? new String[0] : args.split("\\s+"));
    }
}
