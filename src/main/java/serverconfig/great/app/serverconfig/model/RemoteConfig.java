/*
 * Parses a version and a list of custom ads from JSON with Gson. In apply, it stores the ads only
 * when that version is newer than the one already recorded on the server config.
 */
package serverconfig.great.app.serverconfig.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import serverconfig.great.app.serverconfig.ConfigPreferences;
import serverconfig.great.app.serverconfig.model.store.CustomAdStore;

public class RemoteConfig {

	@SerializedName("version")
	public int version;

	@SerializedName("customAds")
	public List<CustomAd> customAds;

	public void apply() {
		// The test is strictly greater: with a stored version of 3, an incoming 4 is applied,
		// while 3 or 2 changes nothing.
		if (this.version > ConfigPreferences.getServerConfig().getCustomAdVer()) {
			ConfigPreferences.getServerConfig().setCustomAdVer(this.version);
			CustomAdStore.saveAll(this.customAds);
			ConfigPreferences.updateCustomAds(this.customAds);
		}
	}

	public static RemoteConfig fromJson(String str) {
		Gson gson = new GsonBuilder().create();
		RemoteConfig model = null;
		try {
			model = gson.fromJson(str, RemoteConfig.class);
		} catch (JsonSyntaxException e) {
			// malformed JSON yields null
		}
		// Returns null when the JSON is malformed, so callers must check the result before calling
		// apply.
		return model;
	}

}
