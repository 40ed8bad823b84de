// Stand-in for the ad SDK's AdRotator (an ad service not rebuilt here): it would show ads in the
// given container; here it logs each refresh, made when none was made for a minute.
package solution.great.lib.core;

import android.os.SystemClock;
import android.util.Log;
import android.widget.FrameLayout;

public class AdRotator {

    private static final long STALE_MS = 60_000;

    private final FrameLayout container;
    private Long lastRefresh;

    private AdRotator(FrameLayout container) {
        this.container = container;
    }

    public static AdRotator create(FrameLayout container) {
        return new AdRotator(container);
    }

    public void refreshIfStale() {
        long now = SystemClock.elapsedRealtime();
        if (lastRefresh != null && now - lastRefresh < STALE_MS) return;
        lastRefresh = now;
        Log.d("AdRotator", "refresh ads in container " + container.getId());
    }
}
