/*
 * Holds the visible radial keys as an immutable snapshot that set swaps in whole, so readers see
 * either the old set or the new one.
 */
package com.alviren.kaipath;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keys of the divine radial menu entries visible to this client.
 */
public final class ClientDivineRadialState {
	private static final AtomicReference<Set<String>> KEYS = new AtomicReference<>(Set.of());

	private ClientDivineRadialState() {
	}

	public static void set(Iterable<String> keys) {
		HashSet<String> copy = new HashSet<>();
		keys.forEach(copy::add);
		// Published as an immutable copy, so later changes to the caller's keys do not show.
		KEYS.set(Set.copyOf(copy));
	}

	public static boolean visible(String key) {
		return KEYS.get().contains(key);
	}

	public static void clear() {
		KEYS.set(Set.of());
	}
}
