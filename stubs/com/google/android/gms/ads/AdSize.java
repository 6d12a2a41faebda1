// Stand-in for the ad service's banner sizes: only the one size the launcher asks for, a banner
// as wide as the screen.
package com.google.android.gms.ads;

public final class AdSize
{
    /**
     * Holds no width or height, unlike the library's sizes.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize()
    {
    }
}
