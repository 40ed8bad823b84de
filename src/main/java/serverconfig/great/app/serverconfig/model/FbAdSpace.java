/*
 * Plain holder for one FB_AD_SPACE row: a primitive id, an adSpaceId, a space string and a float
 * percentage. The constructor sets all four fields, and the setters change only the object in
 * memory.
 */
package serverconfig.great.app.serverconfig.model;

/**
 * Entity mapped to table "FB_AD_SPACE".
 */
public class FbAdSpace {

    /**
     * A primitive long, so this id cannot be null, unlike the Long ids of AdRule and ServerConfig.
     */
    private long id;
    private long adSpaceId;
    private String space;
    private float percentage;

    public FbAdSpace(long id, long adSpaceId, String space, float percentage) {
        this.id = id;
        this.adSpaceId = adSpaceId;
        this.space = space;
        this.percentage = percentage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAdSpaceId() {
        return adSpaceId;
    }

    public void setAdSpaceId(long adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
}
