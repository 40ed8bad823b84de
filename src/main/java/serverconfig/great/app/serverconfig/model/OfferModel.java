/*
 * Plain holder for one WEB_VIEW_OFFER row, a url and an int times. DaoSession registers this class
 * with WebViewOfferDao.
 */
package serverconfig.great.app.serverconfig.model;

/**
 * Entity mapped to table "WEB_VIEW_OFFER".
 */
public class OfferModel {

    private String url;
    private int times;

    public OfferModel(String url, int times) {
        this.url = url;
        this.times = times;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
