package serverconfig.great.app.serverconfig.model.response;

import com.google.gson.Gson;

/**
 * The country and city fields of a 2ip (api.2ip.ua/geo.json) response.
 */
public class TwoIpResponse {
    public String country;
    public String city;

    /** Throws JsonSyntaxException when the body is not a JSON object; an empty body gives null. */
    public static TwoIpResponse parse(String body) {
        return new Gson().fromJson(body, TwoIpResponse.class);
    }
}
