/*
 * Starts the libGDX game in an Android activity, passing it a HandlerBridge on this activity, and
 * puts the game view in a RelativeLayout. Outside NO_ADS mode it also docks a banner ad at the
 * bottom and runs a rate prompt. The prompt keeps launch_count, launch_time and dontshowagain in
 * the "apprater" preferences. The dialog's listeners share one preferences editor, and once Rate
 * or No sets dontshowagain, later launches skip the counting entirely.
 */
package com.fenvelin.mathmachine.android;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvelin.mathmachine.MathMachineGame;
import com.fenvelin.mathmachine.android.platform.HandlerBridge;

public class AndroidLauncher extends AndroidApplication
{
    /**
     * Package-visible so AdVisibilityTask can show or hide the banner.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Immersive mode hides the system bars, and the accelerometer and compass are switched
        // off.
        config.useImmersiveMode = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        View gameView = initializeForView(new MathMachineGame(new HandlerBridge(this)), config);
        // A RelativeLayout lets the banner be pinned over the game view.
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(gameView);
        // In Mode.NO_ADS no ad is created and no rating prompt runs, so adView stays null.
        if (HandlerBridge.defaultMode != HandlerBridge.Mode.NO_ADS)
        {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest.Builder builder = new AdRequest.Builder();
            adView.loadAd(builder.build());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Only the bottom rule is set, so the banner sits on the lower edge at its own size.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            layout.addView(adView,params);

            // app rater
            final long DAY_INMILLIS = 1000 * 60 * 60 * 24;
            // number of days until the prompt appears
            final int DAYS_UNTIL_PROMPT = 5;
            // number of launches until the prompt appears
            final int LAUNCHES_UNTIL_PROMPT = 5;

            SharedPreferences pref = getSharedPreferences("apprater", MODE_PRIVATE);
            if (!pref.getBoolean("dontshowagain", false))
            {
                SharedPreferences.Editor editor = pref.edit();
                // Increment launch counter
                final long currentTime = System.currentTimeMillis();
                editor.putInt("launch_count", pref.getInt("launch_count", 0) + 1);
                // Get date of first launch
                if (!pref.contains("launch_time"))
                {
                    editor.putLong("launch_time", currentTime);
                }
                // apply updates the in-memory preferences at once, so the reads below already see
                // this launch's count and the first-launch time.
                editor.apply();
                final int launch_count = pref.getInt("launch_count", 0);
                final long launch_time = pref.getLong("launch_time", currentTime);
                // Wait at least n days and m launches before prompting
                if (launch_count >= LAUNCHES_UNTIL_PROMPT)
                {
                    // Five days is 432,000,000 ms. A first launch at time T prompts on the fifth
                    // or a later launch, at T + 432,000,000 ms or after.
                    if (launch_time + (DAYS_UNTIL_PROMPT * DAY_INMILLIS) <= currentTime)
                    {
                        // Resetting both values means a Later answer restarts the wait of 5 days
                        // and 5 launches.
                        editor.putLong("launch_time", currentTime);
                        editor.putInt("launch_count", 0);
                        editor.apply();
                        // showRateDialog
                        AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
                        rateDialog.setTitle(getText(R.string.rate_app_title));

                        rateDialog.setMessage(getText(R.string.rate_app_text));
                        // The same editor goes to both listeners, which stage dontshowagain on it
                        // and apply it.
                        rateDialog.setPositiveButton(getText(R.string.rate_app_yes), new RateClickListener(this, editor));
                        // just dismiss
                        rateDialog.setNeutralButton(getText(R.string.rate_app_later), DismissListener.dismissListener);
                        // dismiss and never again this app
                        rateDialog.setNegativeButton(getText(R.string.rate_app_no), new DontShowAgainListener(editor));
                        rateDialog.show();
                    }
                }
            }
        }
        // The layout holds the game view and, outside Mode.NO_ADS, the ad.
        setContentView(layout);
    }
}
