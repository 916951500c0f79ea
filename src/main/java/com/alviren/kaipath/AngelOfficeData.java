/*
 * Keeps a saved, server-wide registry of Angel office holders, one Holder per player key, and
 * decides whether a player may take a new Angel stage or career rank. refresh imports every
 * offline player file once through importOffline, then rereads each online player's persistent
 * tags with read and folds each result in through update. reject is called before a promotion: it
 * refreshes the data, builds the current and proposed Holder, and asks refusal for a reason, where
 * an empty string means allowed. summary renders the limits, the per-universe counts and the
 * holder list as text.
 */
package com.alviren.kaipath;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.LoggerFactory;

public final class AngelOfficeData extends SavedData {
    /**
     * player is the map key; when character is set, update uses it to find the owning account and
     * drop that account's plain entry. The five-argument constructor leaves character null.
     */
    public record Holder(UUID player, UUID character, String name, int universe, int stage, int career) {
        public Holder(UUID player, String name, int universe, int stage, int career) {
            this(player, null, name, universe, stage, career);
        }
    }
    /**
     * A LinkedHashMap keeps holders in the order they were first added, so both the saved Holders
     * list and holders() iterate in that order.
     */
    private final Map<UUID, Holder> holders = new LinkedHashMap<>();
    /**
     * Becomes true only after an offline import pass ends without any error; it is saved, so a
     * finished import is not run again after a restart.
     */
    private boolean imported;
    public boolean ready() { return imported; }
    public Holder holder(UUID player) { return holders.get(player); }
    public Collection<Holder> holders() { return Collections.unmodifiableCollection(holders.values()); }

    public static AngelOfficeData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                AngelOfficeData::load, AngelOfficeData::new, "kaipath_angel_offices");
    }

    /**
     * Rows without a Player id are skipped, and a row without Character loads with a null
     * character. A later row with the same Player replaces the earlier one in the map.
     */
    public static AngelOfficeData load(CompoundTag root) {
        AngelOfficeData data = new AngelOfficeData();
        data.imported = root.m_128471_("Imported");
        // 10 = compound tag type
        ListTag rows = root.m_128437_("Holders", 10);
        for (int i = 0; i < rows.size(); i++) {
            CompoundTag row = rows.m_128728_(i);
            if (!row.m_128403_("Player")) continue;
            Holder holder = new Holder(row.m_128342_("Player"),
                    row.m_128403_("Character") ? row.m_128342_("Character") : null,
                    row.m_128461_("Name"), row.m_128451_("Universe"),
                    row.m_128451_("Stage"), row.m_128451_("Career"));
            data.holders.put(holder.player, holder);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128379_("Imported", imported);
        ListTag rows = new ListTag();
        for (Holder holder : holders.values()) {
            CompoundTag row = new CompoundTag();
            row.m_128362_("Player", holder.player);
            if (holder.character != null) row.m_128362_("Character", holder.character);
            row.m_128359_("Name", holder.name);
            row.m_128405_("Universe", holder.universe);
            row.m_128405_("Stage", holder.stage);
            row.m_128405_("Career", holder.career);
            rows.add(row);
        }
        root.m_128365_("Holders", rows);
        return root;
    }

    /**
     * A teacher outside 1..12 is replaced by fallback, stage is clamped to 0..7 and rank to 0..3.
     * Example: teacher 0, stage 9, rank -1 with fallback 7 gives universe 7, stage 7, career 0.
     */
    public static Holder read(UUID id, UUID character, String name, CompoundTag persistent, int fallback) {
        CompoundTag playerPersisted = persistent.m_128469_("PlayerPersisted");
        CompoundTag path = playerPersisted.m_128469_("dmzultra_angel_path");
        CompoundTag career = playerPersisted.m_128469_("dmzultra_angel_career");
        int universe = path.m_128451_("teacher");
        if (universe < 1 || universe > 12) universe = fallback;
        return new Holder(id, character, name, universe, Math.max(0, Math.min(7, path.m_128451_("stage"))),
                Math.max(0, Math.min(3, career.m_128451_("rank"))));
    }

    public static Holder read(UUID id, String name, CompoundTag persistent, int fallback) {
        return read(id, null, name, persistent, fallback);
    }

    /**
     * When the holder has a character, any other entry keyed by its account that has no character
     * is removed, so a plain account entry gives way to a character entry. If accountOf finds no
     * account, the player key is used as the account. Then a holder with no stage and no career is
     * removed, and any other holder is stored only if it differs from the old record. m_77762_
     * therefore runs only on a real change.
     */
    public void update(Holder holder) {
        Holder old = holders.get(holder.player);
        if (holder.character != null) {
            UUID account = DivineCharacters.accountOf(holder.character);
            if (account == null) account = holder.player;
            var iterator = holders.entrySet().iterator();
            while (iterator.hasNext()) {
                var other = iterator.next();
                if (!other.getKey().equals(holder.player) && other.getValue().character == null
                        && account.equals(other.getKey())) iterator.remove();
            }
        }
        if (holder.stage <= 0 && holder.career <= 0) {
            if (holders.remove(holder.player) != null) m_77762_();
        } else if (!holder.equals(old)) {
            holders.put(holder.player, holder); m_77762_();
        }
    }

    /**
     * Online players use DivineCharacters.key as both player and character. Their fallback
     * universe is the integer parsed from the poolFor text from index 9 onward.
     */
    public void refresh(MinecraftServer server) {
        importOffline(server);
        for (ServerPlayer player : server.m_6846_().m_11314_())
            update(read(DivineCharacters.key(player), DivineCharacters.key(player), player.m_36316_().getName(),
                    player.getPersistentData(),
                    Integer.parseInt(UltraUniverseCompat.poolFor(player).substring(9))));
    }

    /**
     * Runs until one pass completes cleanly; a missing player-data directory counts as complete.
     * Each .dat file name must be a UUID. The ForgeData compound is used when it is present, the
     * name comes from the profile cache or else the UUID text, and the fallback universe is 7. A
     * failure on any single file is logged and marks the pass incomplete, so the next refresh
     * rescans every file.
     */
    private void importOffline(MinecraftServer server) {
        if (imported) return;
        Path dir = server.m_129843_(LevelResource.f_78176_);
        if (!Files.isDirectory(dir)) { imported = true; m_77762_(); return; }
        boolean complete = true;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.filter(p -> p.getFileName().toString().endsWith(".dat")).toList()) {
                try {
                    UUID id = UUID.fromString(file.getFileName().toString().replace(".dat", ""));
                    CompoundTag root = NbtIo.m_128937_(file.toFile());
                    CompoundTag persistent = root.m_128441_("ForgeData") ? root.m_128469_("ForgeData") : root;
                    String name = server.m_129927_().m_11002_(id).map(GameProfile::getName).orElse(id.toString());
                    update(read(id, name, persistent, 7));
                } catch (Exception e) {
                    complete = false;
                    LoggerFactory.getLogger(AngelOfficeData.class)
                            .warn("Could not import Angel office from {}", file, e);
                }
            }
        } catch (IOException e) {
            complete = false;
            LoggerFactory.getLogger(AngelOfficeData.class)
                    .warn("Could not list Angel office player data in {}", dir, e);
        }
        imported = complete; m_77762_();
    }

    /**
     * A holder occupies a slot once its stage reaches minimumStage or it has any career rank; a
     * null holder never occupies one.
     */
    static boolean consumes(Holder holder, int minimumStage) {
        return holder != null && (holder.stage >= minimumStage || holder.career > 0);
    }

    /**
     * Counts exclude next.player itself. The global check applies only to a player who does not
     * already occupy a slot, so a current holder keeps their seat. The universe check also applies
     * when an occupant moves to another universe. A limit of 0 disables its check. Example: global
     * 2 with two other occupants and a current stage below the minimum gives total 2 >= 2, so the
     * move is refused with "(2/2)".
     */
    public static String refusal(Collection<Holder> all, Holder current, Holder next, int minimumStage,
            int global, int universe, List<? extends Integer> careerLimits) {
        if (!consumes(next, minimumStage)) return "";
        long total = all.stream().filter(h -> !h.player.equals(next.player) && consumes(h, minimumStage)).count();
        long local = all.stream().filter(h -> !h.player.equals(next.player) && consumes(h, minimumStage)
                && h.universe == next.universe).count();
        if (!consumes(current, minimumStage) && global > 0 && total >= global)
            return "All server-wide Angel slots are occupied (" + total + "/" + global + ").";
        if ((!consumes(current, minimumStage) || current.universe != next.universe)
                && universe > 0 && local >= universe)
            return "Universe " + next.universe + " has no vacant Angel slots (" + local + "/" + universe + ").";
        // A career rank past the end of careerLimits, or a configured 0, means no cap. The cap is
        // checked only when the rank changes, and it counts others at that rank whatever their
        // stage.
        int cap = next.career < careerLimits.size() ? careerLimits.get(next.career) : 0;
        if (next.career > 0 && (current == null || current.career != next.career) && cap > 0
                && all.stream().filter(h -> !h.player.equals(next.player) && h.career == next.career).count() >= cap)
            return "All Angel career rank " + next.career + " offices are occupied.";
        return "";
    }
    /**
     * Returns true and messages the player when the change is blocked. A teacher outside 1..12
     * keeps the current universe. While the import is incomplete, any player not already occupying
     * a slot is refused, whatever refusal said.
     */
    public static boolean reject(ServerPlayer player, int stage, int career, int teacher) {
        if (!DivinePowerConfig.officesEnabled()) return false;
        AngelOfficeData data = get(player.m_284548_());
        data.refresh(player.f_8924_);
        UUID key = DivineCharacters.key(player);
        Holder current = read(key, key, player.m_36316_().getName(), player.getPersistentData(), 7);
        if (teacher < 1 || teacher > 12) teacher = current.universe;
        Holder next = new Holder(key, key, current.name, teacher, stage, career);
        String reason = refusal(data.holders.values(), current, next,
                DivinePowerConfig.ANGEL_SLOT_STAGE.get(), DivinePowerConfig.ANGEL_GLOBAL_LIMIT.get(),
                DivinePowerConfig.ANGEL_UNIVERSE_LIMIT.get(), DivinePowerConfig.ANGEL_CAREER_LIMITS.get());
        if (!data.imported && !consumes(current, DivinePowerConfig.ANGEL_SLOT_STAGE.get()))
            reason = "Angel office import is incomplete; see server log before enrolling additional holders.";
        if (reason.isEmpty()) return false;
        KaiService.msg(player, reason); return true;
    }
    /**
     * Uses the stored teacher when the stage is positive and the teacher is in 1..12. Otherwise it
     * calls AngelPath.offeredTeacher by reflection, and if that class or method cannot be reached
     * it falls back to the number parsed from the universe pool.
     */
    public static int offeredTeacher(ServerPlayer player) {
        CompoundTag path = player.getPersistentData().m_128469_("PlayerPersisted")
                .m_128469_("dmzultra_angel_path");
        if (path.m_128451_("stage") > 0 && path.m_128451_("teacher") >= 1 && path.m_128451_("teacher") <= 12)
            return path.m_128451_("teacher");
        try {
            return (int) Class.forName("com.dmzultra.angelpath.AngelPath")
                    .getMethod("offeredTeacher", ServerPlayer.class).invoke(null, player);
        } catch (ReflectiveOperationException | LinkageError e) {
            return Integer.parseInt(UltraUniverseCompat.poolFor(player).substring(9));
        }
    }
    /**
     * Vacancies are floored at 0, and a limit of 0 prints as unlimited. The holder list is sorted
     * by universe and then by name, and it includes holders below the slot stage.
     */
    public String summary() {
        StringBuilder sb = new StringBuilder(DivinePowerConfig.officesEnabled()
                ? "Angel office enforcement: ON\n" : "Angel office enforcement: OFF (configured limits are inactive)\n");
        sb.append("Angel slots: global ").append(DivinePowerConfig.ANGEL_GLOBAL_LIMIT.get())
                .append(", per universe ").append(DivinePowerConfig.ANGEL_UNIVERSE_LIMIT.get())
                .append(" (0 = unlimited); counting stage >= ").append(DivinePowerConfig.ANGEL_SLOT_STAGE.get())
                .append(" or career.\nCareer limits: ").append(DivinePowerConfig.ANGEL_CAREER_LIMITS.get()).append('\n');
        int minimum = DivinePowerConfig.ANGEL_SLOT_STAGE.get();
        sb.append("Occupied server-wide: ").append(holders.values().stream().filter(h -> consumes(h, minimum)).count())
                .append("\n");
        for (int universe = 1; universe <= 12; universe++) {
            int u = universe;
            long occupied = holders.values().stream().filter(h -> consumes(h, minimum) && h.universe == u).count();
            int limit = DivinePowerConfig.ANGEL_UNIVERSE_LIMIT.get();
            sb.append("U").append(u).append(": ").append(occupied).append(" occupied; ")
                    .append(limit == 0 ? "unlimited vacancies" : Math.max(0L, limit - occupied) + " local vacancies")
                    .append('\n');
        }
        holders.values().stream().sorted(Comparator.comparingInt(Holder::universe).thenComparing(Holder::name))
                .forEach(h -> sb.append("U").append(h.universe).append(": ").append(h.name)
                        .append(" — stage ").append(h.stage).append(", career ").append(h.career).append('\n'));
        return sb.toString();
    }
}
