/*
 * Plain holder for one LOCATION row with a primitive id, a url and a code. All three are set by
 * the constructor and changed only through setters.
 */
package serverconfig.great.app.serverconfig.model;

/**
 * Entity mapped to table "LOCATION".
 */
public class Location {

    private long id;
    private String url;
    private String code;

    public Location(long id, String url, String code) {
        this.id = id;
        this.url = url;
        this.code = code;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
