/*
 * Builds AndroidLauncher under Robolectric and checks its layout, the rating prompt it drives from
 * the apprater SharedPreferences, and HandlerBridge's banner switching. The prompt keeps
 * launch_count, launch_time and dontshowagain. A launch that brings the count to 5 at least five
 * days after launch_time shows the dialog and sets the count back to 0. Later keeps counting,
 * while Rate or No, thanks ends the prompts. Tests idle the main looper after a click or bridge
 * call so that posted work has run.
 */
package com.fenvelin.mathmachine.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvelin.mathmachine.android.platform.HandlerBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 1000L * 60 * 60 * 24;
    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        // Mode 0 is private; this is the file the launcher's rating logic reads and writes.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    private void launchedBefore(int launches, int daysAgo) {
        // commit writes synchronously, so the launch that follows sees these values; daysAgo * DAY
        // is long arithmetic, so it does not overflow int.
        prefs.edit().putInt("launch_count", launches)
                .putLong("launch_time", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    private static AndroidLauncher launch() {
        // Only onCreate runs, and that is where the launch is counted and the prompt shown.
        return Robolectric.buildActivity(AndroidLauncher.class).create().get();
    }

    /** The rating dialog that this launch showed, or null. */
    private static AlertDialog launchForPrompt() {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        launch();
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        // The shadow keeps the latest dialog across launches, so only a different dialog that is
        // showing counts as this launch's prompt.
        return latest != before && latest.isShowing() ? (AlertDialog) latest : null;
    }

    @Test
    public void onCreateLaysOutTheGameViewWithTheBannerAtTheBottom() {
        AndroidLauncher launcher = launch();
        ViewGroup content = launcher.findViewById(android.R.id.content);
        // The content view's first child is a RelativeLayout holding the game view first and the
        // banner after it.
        RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
        assertSame(launcher.adView, layout.getChildAt(1));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) launcher.adView.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // A first launch counts as 1.
        assertEquals(1, prefs.getInt("launch_count", 0));
    }

    @Test
    public void theFifthLaunchAfterFiveDaysPromptsAndEarlierOnesDoNot() {
        // Four launches, even 10 days on, and five launches after only 4 days stay silent; the
        // count reaches 5 without being reset.
        launchedBefore(3, 10);
        assertEquals(null, launchForPrompt());
        launchedBefore(4, 4);
        assertEquals(null, launchForPrompt());
        assertEquals(5, prefs.getInt("launch_count", 0));

        launchedBefore(4, 5);
        AlertDialog dialog = launchForPrompt();
        assertNotNull(dialog);
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Rate Math Machine", shadow.getTitle().toString());
        assertTrue(shadow.getMessage().toString().startsWith("If you enjoy Math Machine"));
        assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No, thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The counting starts again.
        assertEquals(0, prefs.getInt("launch_count", -1));
    }

    @Test
    public void rateOpensTheStorePageAndEndsThePrompts() {
        launchedBefore(4, 5);
        AlertDialog dialog = launchForPrompt();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper runs it before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.fenvelin.mathmachine.android", intent.getDataString());
        assertFalse(dialog.isShowing());

        launchedBefore(4, 5);
        assertEquals(null, launchForPrompt());
        // After rating, launches no longer raise the count, which stays at 4.
        assertEquals(4, prefs.getInt("launch_count", 0));
    }

    @Test
    public void noEndsThePromptsAndLaterKeepsCounting() {
        launchedBefore(4, 5);
        launchForPrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Later sets no flag, and the next launch counts 1 from the reset count.
        assertFalse(prefs.getBoolean("dontshowagain", false));
        launch();
        assertEquals(1, prefs.getInt("launch_count", 0));

        launchedBefore(4, 5);
        launchForPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No, thanks sets the flag, so later launches stay silent.
        assertTrue(prefs.getBoolean("dontshowagain", false));
        launchedBefore(4, 5);
        assertEquals(null, launchForPrompt());
    }

    @Test
    public void theBridgeShowsAndHidesTheBannerOnTheMainThread() {
        AndroidLauncher launcher = launch();
        HandlerBridge bridge = new HandlerBridge(launcher);
        bridge.onResult(false);
        // onResult posts to the main thread, so the banner is unchanged until the looper runs;
        // false then hides it with GONE, and true shows it again.
        assertEquals(View.VISIBLE, launcher.adView.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, launcher.adView.getVisibility());
        bridge.onResult(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.adView.getVisibility());
    }
}
