/*
 * Keeps the registered ModuleBridge objects in a lazily created singleton. register first drops
 * one earlier module whose class name ends with the new module's class name. findModule returns
 * the first module, in registration order, whose class is the given type or a subtype of it.
 */
package com.s.core.bridge;

import java.util.ArrayList;
import java.util.List;

public final class PluginRegistry {

	private static PluginRegistry instance = null;
	private List<ModuleBridge> modules;

	private PluginRegistry() {
		modules = new ArrayList<ModuleBridge>();
	}

	public static PluginRegistry getInstance() {
		if (null == instance) {
			instance = new PluginRegistry();
		}
		return instance;
	}

	public boolean register(ModuleBridge module) {
		for (ModuleBridge b : modules) {
			if (b.getClass().getName().endsWith(module.getClass().getName())) {
				modules.remove(b);
				break;
			}
		}
		return modules.add(module);
	}

	public ModuleBridge findModule(Class<?> clazz) {
		for (ModuleBridge module : modules) {
			if (clazz.isAssignableFrom(module.getClass())) {
				return module;
			}
		}
		return null;
	}

}
