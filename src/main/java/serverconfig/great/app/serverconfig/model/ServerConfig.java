/*
 * Plain holder for the single SERVER_CONFIG row that ConfigPreferences loads or creates. When the
 * table is empty, ConfigPreferences inserts a no-arg instance, so the first row starts with empty
 * customPropery, latestVersionOnGP "1.0", null for the other strings and the id, zeros and false.
 * ConfigPreferences hands the same instance to every caller. A setter is therefore seen everywhere
 * at once but reaches the table only through a DAO update, as updateCustomAds does.
 */
package serverconfig.great.app.serverconfig.model;

/**
 * Entity mapped to table "SERVER_CONFIG". ConfigPreferences keeps its one row.
 */
public class ServerConfig {

    /**
     * A boxed Long, so a new no-arg instance holds null here until the row is stored.
     */
    private Long id;
    private int customAdVer;
    /**
     * ConfigPreferences.updateCustomAds writes System.currentTimeMillis() here, so the value is
     * milliseconds since the epoch.
     */
    private long lastTimeCustomAdUpdate;
    private long lastTimeConfigUpdated;
    /**
     * This initialiser applies only through the no-arg constructor; the full constructor
     * overwrites it with whatever it is given, null included.
     */
    private String customPropery = "";
    /**
     * Like customPropery, this default holds only for instances made with the no-arg constructor.
     */
    private String latestVersionOnGP = "1.0";
    private String newServerUrl;
    /**
     * A primitive boolean, so a new row starts with false.
     */
    private boolean showInterstitialAds;
    private long timeNoAdsInterstitials;
    private long timeNoOffers;
    private long sheduleAdTimeHaveInternet;
    private long sheduleAdTimeNoInternet;
    private long sheduleAdTimeAfterPhoneCall;
    private long sheduleNotification;
    private long updateConfigTime;
    private long noInAppAdTime;
    private int sessionAmountForRate;
    private int daysPastForRate;
    private String fb_ad_space;
    private String currentFbAdSpace;
    /**
     * fbAdSpaceId and adRuleId are primitive longs, so a new row holds 0 in both rather than null.
     */
    private long fbAdSpaceId;
    private long adRuleId;

    /** Set by ServerConfigDao when the entity is loaded or inserted. */
    private transient DaoSession daoSession;

    /**
     * Used by ConfigPreferences.getServerConfig to create the first row, so the field initialisers
     * above set that row's starting values.
     */
    public ServerConfig() {
    }

    /**
     * Twenty-two parameters in field order, with long runs of adjacent longs. Swapping two of them
     * compiles and silently exchanges their values.
     */
    public ServerConfig(Long id, int customAdVer, long lastTimeCustomAdUpdate,
                        long lastTimeConfigUpdated, String customPropery, String latestVersionOnGP,
                        String newServerUrl, boolean showInterstitialAds,
                        long timeNoAdsInterstitials, long timeNoOffers,
                        long sheduleAdTimeHaveInternet, long sheduleAdTimeNoInternet,
                        long sheduleAdTimeAfterPhoneCall, long sheduleNotification,
                        long updateConfigTime, long noInAppAdTime, int sessionAmountForRate,
                        int daysPastForRate, String fb_ad_space, String currentFbAdSpace,
                        long fbAdSpaceId, long adRuleId) {
        this.id = id;
        this.customAdVer = customAdVer;
        this.lastTimeCustomAdUpdate = lastTimeCustomAdUpdate;
        this.lastTimeConfigUpdated = lastTimeConfigUpdated;
        // Replaces the "" default with the argument as given, so a null argument leaves the field
        // null.
        this.customPropery = customPropery;
        // Replaces the "1.0" default in the same way.
        this.latestVersionOnGP = latestVersionOnGP;
        this.newServerUrl = newServerUrl;
        this.showInterstitialAds = showInterstitialAds;
        this.timeNoAdsInterstitials = timeNoAdsInterstitials;
        this.timeNoOffers = timeNoOffers;
        this.sheduleAdTimeHaveInternet = sheduleAdTimeHaveInternet;
        this.sheduleAdTimeNoInternet = sheduleAdTimeNoInternet;
        this.sheduleAdTimeAfterPhoneCall = sheduleAdTimeAfterPhoneCall;
        this.sheduleNotification = sheduleNotification;
        this.updateConfigTime = updateConfigTime;
        this.noInAppAdTime = noInAppAdTime;
        this.sessionAmountForRate = sessionAmountForRate;
        this.daysPastForRate = daysPastForRate;
        this.fb_ad_space = fb_ad_space;
        this.currentFbAdSpace = currentFbAdSpace;
        this.fbAdSpaceId = fbAdSpaceId;
        this.adRuleId = adRuleId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCustomAdVer() {
        return customAdVer;
    }

    public void setCustomAdVer(int customAdVer) {
        this.customAdVer = customAdVer;
    }

    public long getLastTimeCustomAdUpdate() {
        return lastTimeCustomAdUpdate;
    }

    /**
     * updateCustomAds calls this and then updates the row, so the timestamp and any other pending
     * change on the shared instance are stored together.
     */
    public void setLastTimeCustomAdUpdate(long lastTimeCustomAdUpdate) {
        this.lastTimeCustomAdUpdate = lastTimeCustomAdUpdate;
    }

    public long getLastTimeConfigUpdated() {
        return lastTimeConfigUpdated;
    }

    public void setLastTimeConfigUpdated(long lastTimeConfigUpdated) {
        this.lastTimeConfigUpdated = lastTimeConfigUpdated;
    }

    public String getCustomPropery() {
        return customPropery;
    }

    public void setCustomPropery(String customPropery) {
        this.customPropery = customPropery;
    }

    public String getLatestVersionOnGP() {
        return latestVersionOnGP;
    }

    public void setLatestVersionOnGP(String latestVersionOnGP) {
        this.latestVersionOnGP = latestVersionOnGP;
    }

    public String getNewServerUrl() {
        return newServerUrl;
    }

    public void setNewServerUrl(String newServerUrl) {
        this.newServerUrl = newServerUrl;
    }

    /**
     * The boolean getter uses the get prefix rather than is.
     */
    public boolean getShowInterstitialAds() {
        return showInterstitialAds;
    }

    public void setShowInterstitialAds(boolean showInterstitialAds) {
        this.showInterstitialAds = showInterstitialAds;
    }

    public long getTimeNoAdsInterstitials() {
        return timeNoAdsInterstitials;
    }

    public void setTimeNoAdsInterstitials(long timeNoAdsInterstitials) {
        this.timeNoAdsInterstitials = timeNoAdsInterstitials;
    }

    public long getTimeNoOffers() {
        return timeNoOffers;
    }

    public void setTimeNoOffers(long timeNoOffers) {
        this.timeNoOffers = timeNoOffers;
    }

    public long getSheduleAdTimeHaveInternet() {
        return sheduleAdTimeHaveInternet;
    }

    public void setSheduleAdTimeHaveInternet(long sheduleAdTimeHaveInternet) {
        this.sheduleAdTimeHaveInternet = sheduleAdTimeHaveInternet;
    }

    public long getSheduleAdTimeNoInternet() {
        return sheduleAdTimeNoInternet;
    }

    public void setSheduleAdTimeNoInternet(long sheduleAdTimeNoInternet) {
        this.sheduleAdTimeNoInternet = sheduleAdTimeNoInternet;
    }

    public long getSheduleAdTimeAfterPhoneCall() {
        return sheduleAdTimeAfterPhoneCall;
    }

    public void setSheduleAdTimeAfterPhoneCall(long sheduleAdTimeAfterPhoneCall) {
        this.sheduleAdTimeAfterPhoneCall = sheduleAdTimeAfterPhoneCall;
    }

    public long getSheduleNotification() {
        return sheduleNotification;
    }

    public void setSheduleNotification(long sheduleNotification) {
        this.sheduleNotification = sheduleNotification;
    }

    public long getUpdateConfigTime() {
        return updateConfigTime;
    }

    public void setUpdateConfigTime(long updateConfigTime) {
        this.updateConfigTime = updateConfigTime;
    }

    public long getNoInAppAdTime() {
        return noInAppAdTime;
    }

    public void setNoInAppAdTime(long noInAppAdTime) {
        this.noInAppAdTime = noInAppAdTime;
    }

    public int getSessionAmountForRate() {
        return sessionAmountForRate;
    }

    public void setSessionAmountForRate(int sessionAmountForRate) {
        this.sessionAmountForRate = sessionAmountForRate;
    }

    public int getDaysPastForRate() {
        return daysPastForRate;
    }

    public void setDaysPastForRate(int daysPastForRate) {
        this.daysPastForRate = daysPastForRate;
    }

    public String getFb_ad_space() {
        return fb_ad_space;
    }

    public void setFb_ad_space(String fb_ad_space) {
        this.fb_ad_space = fb_ad_space;
    }

    public String getCurrentFbAdSpace() {
        return currentFbAdSpace;
    }

    public void setCurrentFbAdSpace(String currentFbAdSpace) {
        this.currentFbAdSpace = currentFbAdSpace;
    }

    public long getFbAdSpaceId() {
        return fbAdSpaceId;
    }

    public void setFbAdSpaceId(long fbAdSpaceId) {
        this.fbAdSpaceId = fbAdSpaceId;
    }

    public long getAdRuleId() {
        return adRuleId;
    }

    public void setAdRuleId(long adRuleId) {
        this.adRuleId = adRuleId;
    }

    /**
     * The only way the transient daoSession field gets set; the class offers no getter for it.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
