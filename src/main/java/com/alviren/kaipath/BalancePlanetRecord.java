/*
 * Planet entry that writes its id, seed, position, body kind and palette into an NBT compound
 * under fixed keys, and reads them back from the same keys.
 */
package com.alviren.kaipath;

import net.minecraft.nbt.CompoundTag;

public record BalancePlanetRecord(
		long id,
		long seed,
		double x,
		double y,
		double z,
		int bodyKind,
		int palette
) {
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128356_("Id", id);
		tag.m_128356_("Seed", seed);
		tag.m_128347_("X", x);
		tag.m_128347_("Y", y);
		tag.m_128347_("Z", z);
		tag.m_128405_("BodyKind", bodyKind);
		tag.m_128405_("Palette", palette);
		return tag;
	}

	/**
	 * Any missing key reads as zero.
	 */
	public static BalancePlanetRecord load(CompoundTag tag) {
		return new BalancePlanetRecord(tag.m_128454_("Id"), tag.m_128454_("Seed"), tag.m_128459_("X"),
				tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128451_("BodyKind"), tag.m_128451_("Palette"));
	}
}
