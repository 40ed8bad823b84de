package serverconfig.great.app.serverconfig.model;

/**
 * Country and city of the last successful IP lookup, and when it was stored (ms since the epoch).
 */
public class CachedLocation {
    public String country;
    public String city;
    public long time;
}
