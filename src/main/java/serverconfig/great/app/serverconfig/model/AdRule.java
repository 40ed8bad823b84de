/*
 * Plain holder for one AD_RULE row: an id and nine boolean flags, one per network. The constructor
 * fills every field, and each flag has its own getter and setter. Nothing here reads or writes the
 * table, so a setter changes only the object in memory.
 */
package serverconfig.great.app.serverconfig.model;

/**
 * Entity mapped to table "AD_RULE": which ad networks may be shown.
 */
public class AdRule {

    /**
     * A boxed Long, unlike the primitive ids of FbAdSpace and Location, so it can hold null.
     */
    private Long id;
    private boolean admob;
    private boolean facebook;
    private boolean appodeal;
    private boolean applovin;
    private boolean startapp;
    /**
     * webviewOffers and offers are separate flags, each with its own accessors.
     */
    private boolean webviewOffers;
    private boolean offers;
    private boolean adColony;
    private boolean pollFish;

    /**
     * The arguments follow the field order. All nine flags are booleans, so passing two of them in
     * swapped positions still compiles and silently gives a network the wrong flag.
     */
    public AdRule(Long id, boolean admob, boolean facebook, boolean appodeal, boolean applovin,
                  boolean startapp, boolean webviewOffers, boolean offers, boolean adColony,
                  boolean pollFish) {
        this.id = id;
        this.admob = admob;
        this.facebook = facebook;
        this.appodeal = appodeal;
        this.applovin = applovin;
        this.startapp = startapp;
        this.webviewOffers = webviewOffers;
        this.offers = offers;
        this.adColony = adColony;
        this.pollFish = pollFish;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isAdmob() {
        return admob;
    }

    public void setAdmob(boolean admob) {
        this.admob = admob;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public boolean isAppodeal() {
        return appodeal;
    }

    public void setAppodeal(boolean appodeal) {
        this.appodeal = appodeal;
    }

    public boolean isApplovin() {
        return applovin;
    }

    public void setApplovin(boolean applovin) {
        this.applovin = applovin;
    }

    public boolean isStartapp() {
        return startapp;
    }

    public void setStartapp(boolean startapp) {
        this.startapp = startapp;
    }

    public boolean isWebviewOffers() {
        return webviewOffers;
    }

    public void setWebviewOffers(boolean webviewOffers) {
        this.webviewOffers = webviewOffers;
    }

    public boolean isOffers() {
        return offers;
    }

    public void setOffers(boolean offers) {
        this.offers = offers;
    }

    public boolean isAdColony() {
        return adColony;
    }

    public void setAdColony(boolean adColony) {
        this.adColony = adColony;
    }

    public boolean isPollFish() {
        return pollFish;
    }

    public void setPollFish(boolean pollFish) {
        this.pollFish = pollFish;
    }
}
