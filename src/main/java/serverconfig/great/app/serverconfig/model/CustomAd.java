package serverconfig.great.app.serverconfig.model;

/**
 * Entity mapped to table "CUSTOM_AD". Gson fills it from the "customAds" entries of the remote
 * config, by field name. The fields that DatabaseUpgrader adds as NOT NULL start with its defaults.
 */
public class CustomAd {

    private int id;
    private String title;
    private String descr;
    private String titleRu = "";
    private String descrRu = "";
    private String icon;
    private String packageName;
    private String category = "";

    /** Gson runs the field initialisers only through this constructor. */
    public CustomAd() {
    }

    public CustomAd(int id, String title, String descr, String titleRu, String descrRu,
                    String icon, String packageName, String category) {
        this.id = id;
        this.title = title;
        this.descr = descr;
        this.titleRu = titleRu;
        this.descrRu = descrRu;
        this.icon = icon;
        this.packageName = packageName;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getTitleRu() {
        return titleRu;
    }

    public void setTitleRu(String titleRu) {
        this.titleRu = titleRu;
    }

    public String getDescrRu() {
        return descrRu;
    }

    public void setDescrRu(String descrRu) {
        this.descrRu = descrRu;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
