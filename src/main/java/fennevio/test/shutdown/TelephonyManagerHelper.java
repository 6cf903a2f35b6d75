/*
 * Looks up the "phone" binder through the hidden ServiceManager and turns it into an ITelephony
 * proxy with the stub's asInterface. It then calls named methods on that proxy by reflection.
 * Every public call repeats the whole lookup, so no state is kept between calls.
 * getITelephonyMethod pairs the proxy with its resolved Method in ObjectMethod, whose invoke
 * variants map null results and failures onto fallback values. Errors are printed and turned into
 * null or false rather than thrown, so a caller gets false both when a call fails and when it
 * returns false.
 */
package fennevio.test.shutdown;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public class TelephonyManagerHelper {

    /**
     * If the reflective lookup throws, the stack trace is printed and null is returned.
     */
    private static IBinder getSystemService(String name) {
        IBinder service = null;

        try {
            Class<?> classServiceManager = Class.forName("android.os.ServiceManager");
            Method methodGetService = classServiceManager.getDeclaredMethod("getService", String.class);
            methodGetService.setAccessible(true);
            service = (IBinder) methodGetService.invoke(null, name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return service;
    }

    private static Object getITelephony() {
        Object iTelephony = null;

        try {
            IBinder binder = getSystemService("phone");
            Class<?> classITelephonyStub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            Method asInterface = classITelephonyStub.getDeclaredMethod("asInterface", IBinder.class);
            asInterface.setAccessible(true);
            iTelephony = asInterface.invoke(null, binder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iTelephony;
    }

    /**
     * Uses getDeclaredMethod on the proxy's runtime class, so only methods declared on that class
     * itself are found, not inherited ones. The varargs classes are the parameter types; none are
     * given for the no-argument methods used here. Returns null when the proxy is null or the
     * lookup throws.
     */
    private static ObjectMethod getITelephonyMethod(String methodName, Class... classes) {
        ObjectMethod ret = null;

        try {
            Object iTelephony = getITelephony();
            if (iTelephony == null) {
                System.err.print("ITelephony is null\n");
            } else {
                Class<?> classITelephony = iTelephony.getClass();
                Method invokingMethod = classITelephony.getDeclaredMethod(methodName, classes);
                invokingMethod.setAccessible(true);
                ret = new ObjectMethod(iTelephony, invokingMethod);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private static boolean invokeITelephonyMethodWithoutResult(String methodName) {
        // Uses true as the null fallback, so a void method counts as success.
        ObjectMethod method = getITelephonyMethod(methodName);
        return method.invokeWithoutResult();
    }

    private static Object invokeITelephonyMethodWithResult(String methodName) {
        ObjectMethod method = getITelephonyMethod(methodName);
        // The fallback is null, so a void method and a failed call both give null.
        return method.invoke(null);
    }

    public static boolean enableDataConnectivity() {
        boolean success = false;
        ObjectMethod method = getITelephonyMethod("enableDataConnectivity");
        if (method != null) {
            // invokeWithBooleanResult maps a null result or a failed call to false, so success is
            // true only when the remote method returned true.
            success = method.invokeWithBooleanResult();
        }

        return success;
    }

    public static boolean disableDataConnectivity() {
        boolean success = false;
        ObjectMethod method = getITelephonyMethod("disableDataConnectivity");
        if (method != null) {
            success = method.invokeWithBooleanResult();
        }

        return success;
    }

    public static boolean isDataConnectivityPossible() {
        boolean success = false;
        ObjectMethod method = getITelephonyMethod("isDataConnectivityPossible");
        if (method != null) {
            success = method.invokeWithBooleanResult();
        }

        return success;
    }


    /**
     * Holds a receiver together with a reflected Method, so the same call can be made with
     * different handling of null results.
     */
    private static final class ObjectMethod {
        private Object ref;
        private Method method;

        public ObjectMethod(Object ref, Method method) {
            this.ref = ref;
            this.method = method;
        }

        // Returns the fallback when the invoked method yields null, and null on failure.
        public final Object invoke(@Nullable Object ifNullReturnThisInstead, Object... args) {
            Object ret = null;

            if (method != null || ref != null) {
                try {
                    ret = method.invoke(ref, args);
                    // Method.invoke yields null for void methods. Substituting the fallback lets a
                    // completed void call differ from one of the three caught failures, which
                    // leave ret null.
                    if (ret == null) {
                        ret = ifNullReturnThisInstead;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }

        public final boolean invokeWithoutResult() {
            // Worked cases: a void method gives the fallback true, so the result is true. A method
            // returning Boolean false gives false. A caught exception gives null, which becomes
            // false.
            Object result = invoke(true);
            return result != null && result.equals(true);
        }

        public final Boolean invokeWithBooleanResult() {
            Object result = invoke(null);
            if (result == null) {
                result = false;
            }

            // The cast assumes a Boolean result; any other non-null type would throw
            // ClassCastException here.
            return (Boolean) result;
        }
    }

}
