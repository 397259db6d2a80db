/*
 * Creates one shared CastServices lazily on the first getInstance call; the method is
 * synchronized, so concurrent first calls create only one instance.
 */
package com.velbevo.zekart.wildparktv.singleton;

import com.velbevo.zekart.wildparktv.cast.CastServices;

public class CastServicesSingleton {

	private static CastServices instance = null;

	private CastServicesSingleton() {}

	public static synchronized CastServices getInstance() {
		if (instance == null) {
			instance = new CastServices();
		}
		return instance;
	}
}
