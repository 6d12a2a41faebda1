package com.fenvelin.mathmachine.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenvelin.mathmachine.android.platform.HandlerBridge;

final class RateClickListener implements DialogInterface.OnClickListener
{
    private final Context context;
    private final SharedPreferences.Editor editor;

    RateClickListener(Context context, SharedPreferences.Editor editor)
    {
        this.context = context;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Mode.AMAZON opens the Amazon store scheme and every other mode the Google Play market
        // scheme. Each is followed by the package name.
        String marketUri = (HandlerBridge.defaultMode == HandlerBridge.Mode.AMAZON)
            ? "amzn://apps/android?p="
            : "market://details?id=";

        // Rate clicked
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri + context.getPackageName())));
        // Choosing Rate stops all future prompts.
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        dialog.dismiss();
    }
}
