/*
 * Parses the whole data file into one JSON object in the constructor and wraps each entry of its
 * modules array in a Module. The package-visible data field lets the other managers read further
 * sections directly.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the app's data file: its modules, in the order they are listed, and the app's metadata.
 */
public final class DataManager {

	final JSONObject data;
	private final List<Module> modules = new ArrayList<Module>();

	public DataManager(InputStream in) {
		try {
			// The \A delimiter matches only at the start of input, so next() returns the entire
			// stream as a single token.
			data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			JSONArray list = data.getJSONArray("modules");
			for (int i = 0; i < list.length(); i++) {
				modules.add(new Module(list.getJSONObject(i)));
			}
		} catch (JSONException | IOException ex) {
			throw new IllegalStateException("Unreadable app data file", ex);
		}
	}

	public List<Module> getModules() {
		return modules;
	}

	public Module getModule(long moduleId) {
		// A linear scan: with duplicate ids the first listed module wins, and an unknown id falls
		// through to null.
		for (Module module : modules) {
			if (module.getId() == moduleId)
				return module;
		}
		return null;
	}

	public Web getWeb(long moduleId) {
		return getModule(moduleId).getWeb();
	}
}
