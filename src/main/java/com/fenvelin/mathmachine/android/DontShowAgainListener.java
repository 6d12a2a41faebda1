/*
 * Handles the No button of the rating dialog. It stores dontshowagain as true through the
 * launcher's editor, so later launches skip the prompt, then closes the dialog.
 */
package com.fenvelin.mathmachine.android;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DontShowAgainListener implements DialogInterface.OnClickListener
{
    private final SharedPreferences.Editor editor;

    DontShowAgainListener(SharedPreferences.Editor editor)
    {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // No thanks clicked never again
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        dialog.dismiss();
    }
}
