/*
 * Turns a boolean callback result into a task posted on the launcher's handler, so the work runs
 * on that handler's thread instead of the caller's.
 */
package com.fenvelin.mathmachine.android.platform;

import com.fenvelin.mathmachine.util.BooleanCallback;
import com.fenvelin.mathmachine.android.AdVisibilityTask;
import com.fenvelin.mathmachine.android.AndroidLauncher;

public final class HandlerBridge implements BooleanCallback {

    // Enum constants kept as plain ints.
    public static final class Mode {
        public static final int GOOGLE_PLAY = 1;
        public static final int AMAZON = 2;
        public static final int NO_ADS = 3;

        /**
         * Lists the three mode codes, 1 to 3, in declaration order.
         */
        private static final int[] values = new int[] {
                GOOGLE_PLAY, AMAZON, NO_ADS
        };

        protected Mode() {
        }
    }

    public static final int defaultMode = Mode.GOOGLE_PLAY;

    private final AndroidLauncher launcher;

    public HandlerBridge(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

	// Hands the result over to the launcher's handler thread.
	@Override
	public final void onResult(boolean result) {
        // Each call builds its own task holding that call's result, so repeated results queue in
        // order on the handler.
        launcher.handler.post(new AdVisibilityTask(launcher, result));
	}
}
