/*
 * Server-side Angel universe selection that builds the View sent to the menu and applies a chosen
 * universe through reflective calls into the external Angel path classes. Both view and select
 * refresh the shared office data and read the player's current holder before checking refusals, so
 * slot counts and limits reflect the latest import. For a new player, select runs the native oath
 * and publishes the chosen universe through a thread-local so requestedTeacher can report it
 * during that call; for a transfer it calls the native setTeacher. Reflection failures are logged
 * and turned into a message for the player.
 */
package com.alviren.kaipath;

import com.dragonminez.common.stats.StatsData;
import com.mojang.brigadier.CommandDispatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.LoggerFactory;

/**
 * Angel universe selection, delegating to DMZ Ultra's Angel path through reflection.
 */
public final class AngelUniverseService {
	/**
	 * One row of the menu; refusal is empty when selection is allowed, and limit 0 means there is
	 * no per-universe cap.
	 */
	public record Office(
			int universe,
			String trainer,
			int occupied,
			int limit,
			String refusal
	) {
	}

	public record View(
			int current,
			int stage,
			int career,
			boolean available,
			String message,
			List<Office> offices
	) {
		/**
		 * Copies the list so later changes to the caller's list do not show through the record.
		 */
		public View {
			offices = List.copyOf(offices);
		}
	}

	private record Selection(UUID player, int universe) {
	}

	// Universe chosen for a player while the native oath runs on this thread.
	private static final ThreadLocal<Selection> SELECTED = new ThreadLocal<>();
	/**
	 * Fallback trainer names indexed by universe minus 1, so universe 1 maps to index 0 and
	 * universe 12 to index 11.
	 */
	private static final String[] TRAINERS = {"Awamo", "Sour", "Camparri", "Cognac", "Cukatail", "Vados", "Whis", "Korn",
			"Mojito", "Kusu", "Marcarita", "Martinu"};

	private AngelUniverseService() {
	}

	public static boolean valid(int universe) {
		return universe >= 1 && universe <= 12;
	}

	public static int requestedTeacher(UUID player) {
		Selection selection = SELECTED.get();
		// Returns 0 unless the selection on this thread belongs to the same player, so a different
		// player on this thread never sees it.
		return selection != null && selection.player.equals(player) ? selection.universe : 0;
	}

	static void withTeacher(UUID player, int universe, Runnable action) {
		if (!valid(universe)) throw new IllegalArgumentException("Universe must be 1–12");
		// The previous selection is restored in finally, so nested calls keep the outer selection
		// and an exception from action leaves no stale value on the thread.
		Selection previous = SELECTED.get();
		SELECTED.set(new Selection(player, universe));
		try {
			action.run();
		} finally {
			if (previous == null) SELECTED.remove();
			else SELECTED.set(previous);
		}
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("angel")
				.then(Commands.m_82127_("universe").executes(context -> {
					KaiNetwork.openAngelUniverses(context.getSource().m_81375_(), "");
					return 1;
				}))
				.then(Commands.m_82127_("bond").executes(context -> {
					KaiNetwork.openAngelBond(context.getSource().m_81375_());
					return 1;
				})));
	}

	static String refusal(
			AngelOfficeData.Holder current,
			int universe,
			Collection<AngelOfficeData.Holder> holders,
			boolean enforced,
			int minimum,
			int global,
			int local,
			List<? extends Integer> careerLimits
	) {
		if (!valid(universe)) return "Choose a universe from 1 to 12.";
		// With office limits off, every valid universe is allowed, and the empty string stands for
		// no refusal.
		if (!enforced) return "";
		// The candidate is the current holder moved to the target universe with a stage of at
		// least 1, so a player who has not joined yet is checked as if already holding a slot
		// there.
		var next = new AngelOfficeData.Holder(current.player(), current.character(), current.name(),
				universe, Math.max(1, current.stage()), current.career());
		return AngelOfficeData.refusal(holders, current, next, minimum, global, local, careerLimits);
	}

	private static String refusal(AngelOfficeData.Holder current, int universe, AngelOfficeData offices) {
		// While office limits are on, an unfinished import refuses every universe instead of
		// checking partial holder data.
		if (DivinePowerConfig.officesEnabled() && !offices.ready()) {
			return "Angel office import is incomplete; check the server log.";
		}
		return refusal(current, universe, offices.holders(), DivinePowerConfig.officesEnabled(),
				DivinePowerConfig.ANGEL_SLOT_STAGE.get(), DivinePowerConfig.ANGEL_GLOBAL_LIMIT.get(),
				DivinePowerConfig.ANGEL_UNIVERSE_LIMIT.get(), DivinePowerConfig.ANGEL_CAREER_LIMITS.get());
	}

	public static View view(ServerPlayer player, String message) {
		UUID key = DivineCharacters.key(player);
		if (!UltraUniverseCompat.enabled()) {
			return new View(0, 0, 0, false, "Angel universe selection requires DMZ Ultra.", List.of());
		}
		var offices = AngelOfficeData.get(player.m_284548_());
		offices.refresh(player.f_8924_);
		var current = AngelOfficeData.read(key, key, player.m_36316_().getName(), player.getPersistentData(), 0);
		var rows = new ArrayList<Office>();
		int minimum = DivinePowerConfig.ANGEL_SLOT_STAGE.get();
		for (int universe = 1; universe <= 12; universe++) {
			int fixedUniverse = universe;
			// Counts only the holders in this universe that consume a slot at the configured
			// minimum stage; with three such holders in universe 7, that row reads 3 occupied.
			int occupied = (int) offices.holders().stream()
					.filter(holder -> holder.universe() == fixedUniverse && AngelOfficeData.consumes(holder, minimum))
					.count();
			rows.add(new Office(universe, trainer(universe), occupied,
					DivinePowerConfig.officesEnabled() ? DivinePowerConfig.ANGEL_UNIVERSE_LIMIT.get() : 0,
					refusal(current, universe, offices)));
		}
		// A player with neither stage nor career is reported as universe 0, even if the stored
		// holder carries a universe number.
		return new View(current.stage() <= 0 && current.career() <= 0 ? 0 : current.universe(), current.stage(),
				current.career(), true, message.isBlank()
				? "Join or transfer near an Angel trainer; normal requirements apply."
				: message.substring(0, Math.min(256, message.length())), rows);
	}

	private static String trainer(int universe) {
		try {
			// Asks the external domain registry for this universe's angel and reads its name;
			// names longer than 64 characters are cut to 64.
			Object domain = Class.forName("com.dmzultra.divine.Domains").getMethod("of", int.class).invoke(null, universe);
			Object angel = domain.getClass().getMethod("angel").invoke(domain);
			String name = (String) angel.getClass().getMethod("name").invoke(angel);
			return name.length() > 64 ? name.substring(0, 64) : name;
		} catch (ReflectiveOperationException | LinkageError ignored) {
			// On any reflection or linkage failure the built-in table is used, which callers reach
			// only with universes 1 to 12.
			return TRAINERS[universe - 1];
		}
	}

	private static Object call(Class<?> owner, String method, Class<?>[] types, Object... args)
			throws ReflectiveOperationException {
		// Looks up a method declared directly on owner, opens it to reflection and invokes it with
		// a null receiver, so only static methods can be reached this way.
		Method target = owner.getDeclaredMethod(method, types);
		target.setAccessible(true);
		return target.invoke(null, args);
	}

	public static String select(ServerPlayer player, int universe) {
		UUID key = DivineCharacters.key(player);
		if (!valid(universe)) return "Choose a universe from 1 to 12.";
		if (!UltraUniverseCompat.enabled()) return "Angel universe selection requires DMZ Ultra.";
		StatsData stats = DivinePowerService.stats(player);
		if (!player.m_6084_() || player.m_5833_() || stats == null
				|| !stats.getStatus().isHasCreatedCharacter() || !stats.getStatus().isAlive()) {
			return "A living, created character is required to join or transfer.";
		}
		if (DivinePathLock.reject(player, DivinePathLock.Path.ANGEL)) return "Resign from your conflicting divine path first.";
		var offices = AngelOfficeData.get(player.m_284548_());
		offices.refresh(player.f_8924_);
		var current = AngelOfficeData.read(key, key, player.m_36316_().getName(), player.getPersistentData(), 0);
		// Work proceeds when the player has neither stage nor career, or when the target differs
		// from the stored universe; a player at stage 2 in universe 3 who asks for universe 3
		// falls through to the "already serve" reply.
		if (current.stage() <= 0 && current.career() <= 0 || current.universe() != universe) {
			String denied = refusal(current, universe, offices);
			if (!denied.isEmpty()) return denied;
			try {
				Class<?> path = Class.forName("com.dmzultra.angelpath.AngelPath");
				// The native path must report a valid trainer offered near the player; any value
				// outside 1 to 12 means none is in reach.
				int nearby = (int) call(path, "offeredTeacher", new Class<?>[]{ServerPlayer.class}, player);
				if (!valid(nearby)) return "Speak to an Angel trainer (including Whis) to join or transfer universes.";
				// A non-null component means the native path is busy for this player, and its text
				// is returned as the reason.
				Component busy = (Component) call(path, "busyFor", new Class<?>[]{ServerPlayer.class}, player);
				if (busy != null) return busy.getString();
				if (current.stage() <= 0) {
					// Runnable cannot throw checked exceptions, so a failure inside the oath call
					// is stored here and rethrown after withTeacher has restored the thread-local.
					ReflectiveOperationException[] failure = {null};
					withTeacher(player.m_20148_(), universe, () -> {
						try {
							call(path, "begin", new Class<?>[]{ServerPlayer.class}, player);
						} catch (ReflectiveOperationException e) {
							failure[0] = e;
						}
					});
					if (failure[0] != null) throw failure[0];
					// The holder is read again to confirm that the oath placed the player in the
					// chosen universe with a positive stage.
					var after = AngelOfficeData.read(key, key, player.m_36316_().getName(), player.getPersistentData(), 0);
					if (after.stage() <= 0 || after.universe() != universe) {
						return "The oath was not completed. Check the native Angel Path requirements.";
					}
				} else {
					CompoundTag career = player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("dmzultra_angel_career");
					// setPost is looked up only when the career tag holds a positive post, and
					// before setTeacher runs, so a missing method reaches the catch before the
					// universe changes.
					var post = career.m_128451_("post") > 0
							? Class.forName("com.dmzultra.angelpath.AngelCareer").getMethod("setPost", Player.class,
							int.class, long.class) : null;
					if (!Boolean.TRUE.equals(call(path, "setTeacher", new Class<?>[]{ServerPlayer.class, int.class}, player, universe))) {
						return "The native Angel path could not transfer your universe.";
					}
					// The post is applied again for the new universe, stamped with the current
					// time in milliseconds.
					if (post != null) post.invoke(null, player, universe, System.currentTimeMillis());
				}
				// A bond tied to the old universe is dropped only when the universe actually
				// changes.
				if (current.universe() != universe) AngelBondData.get(player.m_284548_()).remove(DivineCharacters.key(player));
				// Refreshed again so the office counts include the change just made.
				offices.refresh(player.f_8924_);
				String message = (current.stage() > 0 ? "Transferred to" : "Joined") + " Universe " + universe
						+ ". Train with " + trainer(universe) + ".";
				call(path, "sendState", new Class<?>[]{ServerPlayer.class, boolean.class, Component.class}, player, false,
						Component.m_237113_(message));
				player.m_213846_(Component.m_237113_(message));
				return message;
			} catch (ReflectiveOperationException | LinkageError failure) {
				LoggerFactory.getLogger(AngelUniverseService.class)
						.error("Could not select Angel universe {} for {}", universe, player.m_20148_(), failure);
				return "Angel universe selection is unavailable for this Ultra build; see the server log.";
			}
		}
		return "You already serve Universe " + universe + ".";
	}
}
