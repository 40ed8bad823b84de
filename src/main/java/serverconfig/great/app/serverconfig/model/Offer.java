/*
 * Plain holder for one OFFER row: eight strings, two int counters and a click flag. The class has
 * no id field. The constructor takes every field in declaration order, and each field has a getter
 * and setter. Nothing here touches the database, so changing shownCount or isClicked affects only
 * this object until a DAO stores it.
 */
package serverconfig.great.app.serverconfig.model;

/**
 * Entity mapped to table "OFFER".
 */
public class Offer {

    private String url;
    private String title;
    private String descr;
    private String btnText;
    private String icon;
    private String bigImage;
    private String location;
    private String category;
    private int secondsMustBeSpend;
    private int shownCount;
    private boolean isClicked;

    /**
     * The eight String parameters come first, then two ints, then the boolean. Swapping any two
     * neighbours of the same type still compiles, so the order must match the fields exactly.
     */
    public Offer(String url, String title, String descr, String btnText, String icon,
                 String bigImage, String location, String category, int secondsMustBeSpend,
                 int shownCount, boolean isClicked) {
        this.url = url;
        this.title = title;
        this.descr = descr;
        this.btnText = btnText;
        this.icon = icon;
        this.bigImage = bigImage;
        this.location = location;
        this.category = category;
        this.secondsMustBeSpend = secondsMustBeSpend;
        this.shownCount = shownCount;
        this.isClicked = isClicked;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSecondsMustBeSpend() {
        return secondsMustBeSpend;
    }

    public void setSecondsMustBeSpend(int secondsMustBeSpend) {
        this.secondsMustBeSpend = secondsMustBeSpend;
    }

    public int getShownCount() {
        return shownCount;
    }

    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
    }

    /**
     * The boolean getter uses the get prefix, so a caller finds it as getIsClicked rather than
     * isClicked.
     */
    public boolean getIsClicked() {
        return isClicked;
    }

    public void setIsClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }
}
