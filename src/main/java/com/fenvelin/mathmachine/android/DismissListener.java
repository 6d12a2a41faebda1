/*
 * Closes the rating dialog without touching preferences, for the Later button. The private
 * constructor makes other classes use the shared dismissListener instance.
 */
package com.fenvelin.mathmachine.android;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    static final DialogInterface.OnClickListener dismissListener = new DismissListener();

    private DismissListener()
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Later clicked just close
        dialog.dismiss();
    }
}
