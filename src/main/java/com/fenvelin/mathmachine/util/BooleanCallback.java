/*
 * Callback that hands one boolean result back to its caller.
 */
package com.fenvelin.mathmachine.util;

public interface BooleanCallback
{
    void onResult(boolean b);
}
