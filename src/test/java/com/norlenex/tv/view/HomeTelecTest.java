package com.norlenex.tv.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTelecTest {

    @Test
    public void startsWithTheDrawerAndNotConnected() {
        HomeTelec activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Not connected", activity.getSupportActionBar().getTitle());
        assertEquals("Remote", activity.getSupportActionBar().getSubtitle());
    }
}
