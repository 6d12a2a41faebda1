// Stand-in for the ad service's banner sizes: only the one size the launcher asks for.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize g = new AdSize();

    private AdSize()
    {
    }
}
