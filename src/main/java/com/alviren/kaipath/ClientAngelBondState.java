/*
 * Client copy of the Angel bond view; each set bumps revision, so readers can tell a new view
 * arrived by comparing numbers.
 */
package com.alviren.kaipath;

public final class ClientAngelBondState {
	private static volatile AngelBondService.View view = AngelBondService.View.hidden();
	private static volatile long revision;

	private ClientAngelBondState() {
	}

	public static AngelBondService.View view() {
		return view;
	}

	public static long revision() {
		return revision;
	}

	public static void set(AngelBondService.View next) {
		view = next;
		revision++;
	}

	public static void clear() {
		set(AngelBondService.View.hidden());
	}
}
