/*
 * Adds saved Balance Planet bodies to the list that galaxyBodiesWithoutTreasure returns. The
 * injector copies that list and collects the ids already in it. It then filters the planets in
 * KaiSavedData by finite coordinates, body kind 0 to 4 and distance from the center. Finally it
 * swaps in the extended copy as the return value.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.DeepSpaceEvents;
import com.butterjaffa.noeabosses.DeepSpaceLandmarksPacket;
import com.alviren.kaipath.BalancePlanetRecord;
import com.alviren.kaipath.KaiSavedData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Appends the registered Balance Planets that lie within the (clamped) radius
 * to the galaxy body list sent to clients, skipping ids already present.
 */
@Mixin(value = DeepSpaceEvents.class, remap = false)
public abstract class DeepSpaceEventsGalaxyMixin {

	@Inject(method = "galaxyBodiesWithoutTreasure", at = @At("RETURN"), cancellable = true)
	private static void kaipath$addBalanceBodies(ServerLevel level, Vec3 center, double radius,
			CallbackInfoReturnable<List<DeepSpaceLandmarksPacket.Entry>> cir) {
		List<DeepSpaceLandmarksPacket.Entry> base = cir.getReturnValue();
		if (base == null) return;
		List<DeepSpaceLandmarksPacket.Entry> out = new ArrayList<>(base);
		Set<Long> ids = new HashSet<>();
		for (DeepSpaceLandmarksPacket.Entry e : out) if (e != null) ids.add(e.id());
		// The radius is held to 1,000..16,000, so a request of 500 searches 1,000 and one of
		// 20,000 searches 16,000.
		double r = Math.max(1_000.0, Math.min(16_000.0, radius));
		double r2 = r * r;
		try {
			for (BalancePlanetRecord p : KaiSavedData.get(level).balancePlanets()) {
				// Each record is guarded on its own, so a record that throws is skipped without
				// dropping the rest.
				try {
					if (p == null || ids.contains(p.id())) continue;
					if (!Double.isFinite(p.x()) || !Double.isFinite(p.y()) || !Double.isFinite(p.z())) continue;
					int kind = p.bodyKind();
					if (kind < 0 || kind > 4) continue;
					// An out-of-range kind rejects the planet, but an out-of-range palette is only
					// clamped to 0..5.
					int palette = Math.max(0, Math.min(5, p.palette()));
					double dx = p.x() - center.f_82479_, dy = p.y() - center.f_82480_, dz = p.z() - center.f_82481_;
					// Squared distances avoid a square root. With r = 1,000, an offset of (600,
					// 800, 0) gives 1,000,000, which equals r2, so that planet is kept.
					if (dx * dx + dy * dy + dz * dz > r2) continue;
					out.add(new DeepSpaceLandmarksPacket.Entry((byte) 0, p.id(), p.seed(), p.x(), p.y(), p.z(),
							kind, palette, 0));
					ids.add(p.id());
				} catch (Throwable ignored) {}
			}
		} catch (Throwable ignored) {
			// If reading the saved data fails, setReturnValue is never reached, and the original
			// list stands.
			return;
		}
		cir.setReturnValue(out);
	}
}
