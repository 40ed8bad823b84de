package serverconfig.great.app.serverconfig;

import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared setup of the serverconfig tests: a fresh app whose ConfigPreferences are opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerConfigTestBase {
    protected Context context;

    @Before
    public void initConfigPreferences() {
        context = RuntimeEnvironment.getApplication();
        ConfigPreferences.init(context);
    }
}
