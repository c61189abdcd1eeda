// Stand-in for Google's AdMob banner size, which is not served here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
