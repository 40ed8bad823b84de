/*
 * Builds the seven DAOs the session serves, each on its own configuration, and registers each
 * under its entity class with the base session. Only CustomAdDao and ServerConfigDao are also kept
 * in fields with getters, and ConfigPreferences and CustomAdStore reach the DAOs through those
 * getters.
 */
package serverconfig.great.app.serverconfig.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one instance of each DAO, built by DaoMaster.newSession. Each DAO works on its own clone
 * of the master's DaoConfig, carrying this session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final CustomAdDao customAdDao;
    private final ServerConfigDao serverConfigDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // Must come first, because the base session needs the database before any DAO is
        // registered with it.
        super(db);

        AdRuleDao adRuleDao = new AdRuleDao(config(daoConfigMap, AdRuleDao.class, type), this);
        customAdDao = new CustomAdDao(config(daoConfigMap, CustomAdDao.class, type), this);
        FbAdSpaceDao fbAdSpaceDao = new FbAdSpaceDao(config(daoConfigMap, FbAdSpaceDao.class, type), this);
        LocationDao locationDao = new LocationDao(config(daoConfigMap, LocationDao.class, type), this);
        OfferDao offerDao = new OfferDao(config(daoConfigMap, OfferDao.class, type), this);
        serverConfigDao = new ServerConfigDao(config(daoConfigMap, ServerConfigDao.class, type), this);
        WebViewOfferDao webViewOfferDao = new WebViewOfferDao(config(daoConfigMap, WebViewOfferDao.class, type), this);

        registerDao(AdRule.class, adRuleDao);
        registerDao(CustomAd.class, customAdDao);
        registerDao(FbAdSpace.class, fbAdSpaceDao);
        registerDao(Location.class, locationDao);
        registerDao(Offer.class, offerDao);
        registerDao(ServerConfig.class, serverConfigDao);
        // The entity class OfferModel is paired with WebViewOfferDao, so the entity and DAO names
        // do not match.
        registerDao(OfferModel.class, webViewOfferDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // A class missing from the map gives null here and a NullPointerException on clone.
        // Cloning leaves the master's shared config untouched, so each session gets its own
        // identity scope.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // type decides how this session caches entities it has already loaded, per DAO.
        config.initIdentityScope(type);
        return config;
    }

    public CustomAdDao getCustomAdDao() {
        return customAdDao;
    }

    public ServerConfigDao getServerConfigDao() {
        return serverConfigDao;
    }
}
