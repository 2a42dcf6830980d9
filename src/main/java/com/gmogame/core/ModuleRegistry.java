/*
 * Records each module name once, in first-registration order, so registering A, B, then A again
 * gives "A_B_".
 */
package com.gmogame.core;

import java.util.LinkedHashSet;
import java.util.Set;

/** 已注册的模块 */
public class ModuleRegistry {
	private static final Set<String> modules = new LinkedHashSet<String>();

	public static void register(String name) {
		modules.add(name);
	}

	/** The registered modules in order, each followed by "_" */
	public static String getModules() {
		StringBuilder sb = new StringBuilder();
		for (String name : modules) {
			sb.append(name).append('_');
		}
		return sb.toString();
	}
}
