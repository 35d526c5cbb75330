// Stand-in for Google Mobile Ads (an ad service, not served): the error of a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * Unlike the SDK's LoadAdError, this carries no response info.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
