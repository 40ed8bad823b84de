package serverconfig.great.app.serverconfig.model.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The country and city fields of an ipdata (api.ipdata.co) response.
 */
public class IpdataResponse {
    @SerializedName("country_name")
    public String country;
    public String city;

    /** Throws JsonSyntaxException when the body is not a JSON object; an empty body gives null. */
    public static IpdataResponse parse(String body) {
        return new Gson().fromJson(body, IpdataResponse.class);
    }
}
