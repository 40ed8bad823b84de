package serverconfig.great.app.serverconfig.model.response;

import com.google.gson.Gson;

/**
 * The country and city fields of an ip-api (ip-api.com/json) response.
 */
public class IpApiResponse {
    public String country;
    public String city;

    /** Throws JsonSyntaxException when the body is not a JSON object; an empty body gives null. */
    public static IpApiResponse parse(String body) {
        return new Gson().fromJson(body, IpApiResponse.class);
    }
}
