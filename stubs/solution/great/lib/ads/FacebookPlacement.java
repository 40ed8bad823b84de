// Stand-in for the ad SDK's FacebookPlacement (an ad service not rebuilt here): the Facebook
// Audience Network placement this build shows ads for.
package solution.great.lib.ads;

public class FacebookPlacement {

    public static String getPlacementId() {
        return "stand-in-placement";
    }
}
