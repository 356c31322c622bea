package com.wellaren.data;

import org.json.JSONObject;

/**
 * One module of the app's data file: a web page ("Web") or a forum ("Forum").
 */
public final class Module {

	private final JSONObject json;

	public Module(JSONObject json) {
		this.json = json;
	}

	public long getId() {
		// optLong gives 0 when "id" is missing.
		return json.optLong("id");
	}

	public String getGuid() {
		return json.optString("guid");
	}

	public String getKind() {
		return json.optString("kind");
	}

	/** The forum server's address, for forum modules. */
	public String getUrl() {
		return json.optString("url");
	}

	public Web getWeb() {
		JSONObject web = json.optJSONObject("web");
		// null when the module has no "web" object.
		return web == null ? null : new Web(web.optString("type"), web.optString("data"));
	}

	public ModuleConfig getConfig() {
		// Each call builds a new object, so changing it leaves the module's data as it is.
		ModuleConfig config = new ModuleConfig();
		config.IsShowAd = json.optBoolean("IsShowAd");
		return config;
	}

	/** The name shown in the module list. */
	@Override
	public String toString() {
		// A module without "name" shows an empty label.
		return json.optString("name");
	}
}
