package fennevio.test.shutdown;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wraps the system context that shutdownGraceful builds before handing it to ShutdownThread.
 */
public class FakeContext extends ContextWrapper {

    /**
     * Overrides nothing, so every call reaches the base context unchanged.
     */
    public FakeContext(Context base) {
        super(base);
    }

}
