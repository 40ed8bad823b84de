package serverconfig.great.app.serverconfig.model.store;

import java.util.List;

import serverconfig.great.app.serverconfig.ConfigPreferences;
import serverconfig.great.app.serverconfig.model.CustomAd;
import serverconfig.great.app.serverconfig.model.CustomAdDao;

/**
 * The custom ads of the latest remote config, kept in CUSTOM_AD.
 */
public class CustomAdStore {

    /** Replaces every stored ad with the given list. */
    public static void saveAll(List<CustomAd> customAds) {
        CustomAdDao dao = ConfigPreferences.getDaoSession().getCustomAdDao();
        dao.deleteAll();
        dao.insertInTx(customAds);
    }
}
