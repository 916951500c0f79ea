/*
 * Client copy of the divine link status. Every field is volatile, and set replaces all of them
 * together and bumps revision, so readers can spot an update by comparing revision numbers instead
 * of fields.
 */
package com.alviren.kaipath;

public final class ClientDivineLinkState {
	/**
	 * Placeholder texts that stay in place until set is first called.
	 */
	private static volatile String supremeKai = "Unappointed";
	private static volatile String rank = "Unappointed";
	private static volatile String universe = "Unassigned";
	/**
	 * Bond level stays 0, and the flags stay false, until the first set.
	 */
	private static volatile int bond;
	private static volatile boolean life;
	private static volatile boolean shared;
	private static volatile boolean visible;
	private static volatile long revision;

	private ClientDivineLinkState() {
	}

	public static void set(String name, String kaiRank, String assignedUniverse, int bondLevel,
						   boolean lifeBound, boolean sharedState, boolean isVisible) {
		supremeKai = name;
		rank = kaiRank;
		universe = assignedUniverse;
		bond = bondLevel;
		life = lifeBound;
		shared = sharedState;
		visible = isVisible;
		revision++;
	}

	public static long revision() {
		return revision;
	}

	public static String supremeKai() {
		return supremeKai;
	}

	public static String rank() {
		return rank;
	}

	public static String universe() {
		return universe;
	}

	public static int bond() {
		return bond;
	}

	public static boolean life() {
		return life;
	}

	public static boolean shared() {
		return shared;
	}

	public static boolean visible() {
		return visible;
	}
}
