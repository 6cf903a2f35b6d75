// Stand-in for the device's phone service: a mobile-data switch served as "phone" on Robolectric,
// answering the data calls without arguments that TelephonyManagerHelper makes.
package device;

import android.content.Context;
import com.android.internal.telephony.ITelephony;
import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowServiceManager;

public final class PhoneService {

    /** The calls of older ITelephony versions, which the helper looks up without arguments. */
    public interface DataCalls {
        boolean enableDataConnectivity();

        boolean disableDataConnectivity();

        boolean isDataConnectivityPossible();
    }

    private static boolean mobileData;

    /** Serves a new switch, on at start, under Context.TELEPHONY_SERVICE. */
    public static void register() {
        mobileData = true;
        Object phone = Proxy.newProxyInstance(PhoneService.class.getClassLoader(),
                new Class<?>[] {ITelephony.class, DataCalls.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "enableDataConnectivity":
                            return switchTo(true);
                        case "disableDataConnectivity":
                            return switchTo(false);
                        case "isDataConnectivityPossible":
                            return mobileData;
                        default:
                            // Other calls get null here, unlike a real phone service; for
                            // primitive results the proxy then throws NullPointerException.
                            return null;
                    }
                });
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, (ITelephony) phone);
    }

    private static boolean switchTo(boolean on) {
        mobileData = on;
        System.out.println("phone: mobile data " + (on ? "on" : "off"));
        return true;
    }
}
