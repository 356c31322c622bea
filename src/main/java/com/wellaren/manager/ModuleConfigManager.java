/*
 * Scans the modules in data-file order and returns the config of the first one whose guid matches.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.ModuleConfig;

/**
 * Gives each module's settings by the module's guid.
 */
public final class ModuleConfigManager {

	private final DataManager dataManager;

	public ModuleConfigManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public ModuleConfig getConfig(String guid) {
		for (Module module : dataManager.getModules()) {
			if (module.getGuid().equals(guid))
				return module.getConfig();
		}
		// An unknown guid gives a fresh config with every flag false instead of null, so callers
		// need no null check.
		return new ModuleConfig();
	}
}
