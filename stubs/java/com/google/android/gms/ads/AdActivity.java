// Stand-in for Google Mobile Ads (an ad service, not served): the full-screen page an interstitial
// opens, a plain text "Ad" with the unit's id; closing it reports the dismissal.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdActivity extends Activity {
    public static final String AD_UNIT = "adUnitId";
    public static FullScreenContentCallback showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Ad\n" + getIntent().getStringExtra(AD_UNIT));
        text.setOnClickListener(view -> finish());
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        if (showing != null) {
            showing.onAdDismissedFullScreenContent();
            showing = null;
        }
        super.onDestroy();
    }
}
