// Stand-in for JEI's Internal holder of the runtime; asking before JEI is ready fails.
package mezz.jei.common;

import mezz.jei.api.runtime.IJeiRuntime;

public final class Internal {

    private static volatile IJeiRuntime runtime;

    private Internal() {}

    public static IJeiRuntime getJeiRuntime() {
        IJeiRuntime current = runtime;
        if (current == null) throw new IllegalStateException("JEI runtime is not ready yet");
        return current;
    }

    /** JEI sets its runtime when it is ready. */
    public static void setRuntime(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }
}
