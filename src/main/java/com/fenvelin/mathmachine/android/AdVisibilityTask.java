/*
 * Runnable that shows the launcher's banner ad or hides it with GONE, which also frees its layout
 * space. It does nothing while no ad exists.
 */
package com.fenvelin.mathmachine.android;

import android.view.View;

public final class AdVisibilityTask implements Runnable
{
    private final AndroidLauncher launcher;
    private final boolean visible;

    public AdVisibilityTask(AndroidLauncher launcher, boolean visible)
    {
        this.launcher = launcher;
        this.visible = visible;
    }

    @Override
    public final void run()
    {
        if (launcher.adView != null)
        {
            launcher.adView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
