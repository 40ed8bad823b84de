/*
 * A Robolectric test that starts SIM_Contacts_Activity, All_Contacts_Activity and MainActivity
 * after TestHost.setUp and then waits through idle. It then counts the log lines under the tags
 * AdRotator and SADASDAS. Each of the four AdRotator lines must name the flAdLayout container id.
 * Exactly two SADASDAS lines must appear, and only the first one's text is checked.
 */
package com.dev.simcontacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static com.dev.simcontacts.TestHost.idle;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void eachListScreenRefreshesItsAdsOnResumeAndLogsThePlacement() {
        TestHost.setUp();
        // setup() drives each activity through create, start and resume, so any ad refresh done on
        // resume has run by the time the logs are read.
        Robolectric.buildActivity(SIM_Contacts_Activity.class).setup();
        Robolectric.buildActivity(All_Contacts_Activity.class).setup();
        // MainActivity adds MainFragment, whose two tabs bring in the two further ad containers
        // that are counted below.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        // The two activities and the two tabs, each with the ad container of its own layout.
        assertEquals(4, ShadowLog.getLogsForTag("AdRotator").size());
        // The expected text uses the integer value of R.id.flAdLayout, so every container must be
        // found under that one id.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdRotator")) {
            assertEquals("refresh ads in container " + R.id.flAdLayout, item.msg);
        }
        assertEquals(2, ShadowLog.getLogsForTag("SADASDAS").size());
        // Only the first placement message is compared, so the second can differ without failing
        // the test.
        assertEquals("placement = stand-in-placement", ShadowLog.getLogsForTag("SADASDAS").get(0).msg);
    }
}
