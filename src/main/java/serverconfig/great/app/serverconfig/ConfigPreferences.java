package serverconfig.great.app.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

import serverconfig.great.app.serverconfig.model.CachedLocation;
import serverconfig.great.app.serverconfig.model.CustomAd;
import serverconfig.great.app.serverconfig.model.DaoMaster;
import serverconfig.great.app.serverconfig.model.DaoSession;
import serverconfig.great.app.serverconfig.model.ServerConfig;
import serverconfig.great.app.serverconfig.util.DatabaseUpgrader;

/**
 * The library's stored state: the one SERVER_CONFIG row in the database and the cached location in
 * the app's SharedPreferences. The caller hands in its Context once with init.
 */
public class ConfigPreferences {

    private static final String DB_NAME = "serverconfig.db";
    private static final String CACHED_LOCATION = "cachedLocation";

    private static SharedPreferences preferences;
    private static DaoSession daoSession;
    private static ServerConfig serverConfig;

    /** Opens the schema through DatabaseUpgrader, creating or upgrading it. */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("serverconfig", Context.MODE_PRIVATE);
        daoSession = new DaoMaster(new DatabaseUpgrader(context, DB_NAME).getWritableDb()).newSession();
        serverConfig = null;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * The same instance on every call, so a change made on it is kept until it is stored. The row
     * is created when the table has none.
     */
    public static ServerConfig getServerConfig() {
        if (serverConfig == null) {
            List<ServerConfig> rows = daoSession.getServerConfigDao().loadAll();
            if (rows.isEmpty()) {
                serverConfig = new ServerConfig();
                daoSession.getServerConfigDao().insert(serverConfig);
            } else {
                serverConfig = rows.get(0);
            }
        }
        return serverConfig;
    }

    public static void updateCustomAds(List<CustomAd> customAds) {
        ServerConfig config = getServerConfig();
        config.setLastTimeCustomAdUpdate(System.currentTimeMillis());
        daoSession.getServerConfigDao().update(config);
    }

    public static CachedLocation getCachedLocation() {
        return new Gson().fromJson(preferences.getString(CACHED_LOCATION, "{}"), CachedLocation.class);
    }

    public static void saveCachedLocation(CachedLocation cachedLocation) {
        preferences.edit().putString(CACHED_LOCATION, new Gson().toJson(cachedLocation)).apply();
    }
}
