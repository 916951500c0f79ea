// Stand-in for Noea Bosses: DestroyerRoleService, the Destroyer path's actions on DestroyerRoleSavedData and their sync to the client.
package com.butterjaffa.noeabosses;

import com.butterjaffa.noeabosses.client.DestroyerPathScreen;
import com.butterjaffa.noeabosses.client.V095ClientDestroyerState;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DestroyerRoleService {
    private static final String PROTOCOL = "1";
    /** Masters with no "noeabosses.pool.<pool>" tag hold this office. */
    public static final String DEFAULT_POOL = "universe_7";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("noeabosses", "destroyer"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    static {
        CHANNEL.registerMessage(0, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, ActionPacket.class, ActionPacket::encode, ActionPacket::decode, ActionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    private DestroyerRoleService() {
    }

    public static void open(ServerPlayer p, int masterId, boolean openScreen, String error) {
        sync(p, masterId, openScreen, error);
    }

    /** Sends the player's state to the player's client, opening the Destroyer path screen when asked. */
    public static void sync(ServerPlayer p, int masterId, boolean openScreen, String error) {
        DestroyerRoleSavedData.Assignment a = registry(p).assignment(p.m_20148_());
        DestroyerProgressData progress = DestroyerProgressData.get(p);
        V095ClientDestroyerState.View view = new V095ClientDestroyerState.View(a.rank(), a.poolId(),
                progress.trialsMask(), progress.training(), energyCap(a.rank()), masterId, error == null ? "" : error);
        CHANNEL.sendTo(new SyncPacket(view, openScreen), p.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void handle(ServerPlayer p, DestroyerAction action, int masterId) {
        if (action == null) return;
        switch (action) {
            case OPEN -> open(p, masterId, true, null);
            case BEGIN_CANDIDACY -> beginCandidacy(p, masterId);
            case TRAIN_WITH_WHIS -> trainWithWhis(p, masterId);
            case ATTEMPT_NEXT_TRIAL -> attemptNextTrial(p, masterId);
            case ACCEPT_APPRENTICESHIP -> acceptApprenticeship(p, masterId);
            case SEEK_APPOINTMENT -> seekAppointment(p, masterId);
            case RESIGN -> resign(p, masterId);
        }
    }

    public static void beginCandidacy(ServerPlayer p, int masterId) {
        Entity master = master(p, masterId);
        if (master == null) {
            report(p, masterId, "Speak with a God of Destruction to begin the Destroyer Path.");
            return;
        }
        DestroyerRoleSavedData registry = registry(p);
        DestroyerRoleSavedData.Result result = registry.initiate(p.m_20148_(), master.m_7755_().getString(),
                pool(master), "conversation", p.m_284548_().m_46467_());
        if (result.success()) {
            DestroyerProgressData.clear(p);
            for (UUID id : result.recipients()) {
                ServerPlayer god = p.f_8924_.m_6846_().m_11259_(id);
                if (god != null) god.m_213846_(Component.m_237113_(p.m_36316_().getName() + " is now a Destroyer candidate in your office."));
            }
        }
        report(p, masterId, result.message());
    }

    static void trainWithWhis(ServerPlayer p, int masterId) {
        DestroyerRank rank = rank(p);
        if (rank != DestroyerRank.CANDIDATE && rank != DestroyerRank.APPRENTICE) {
            report(p, masterId, "Only a Destroyer candidate or apprentice trains with Whis.");
        } else if (master(p, masterId) == null) {
            report(p, masterId, "Whis is not here.");
        } else {
            DestroyerProgressData progress = DestroyerProgressData.get(p);
            if (progress.training() >= DestroyerTrial.values().length) {
                report(p, masterId, "Whis has nothing more to teach you before your trials.");
                return;
            }
            progress.withTraining(progress.training() + 1).save(p);
            report(p, masterId, "You trained with Whis (" + (progress.training() + 1) + "/" + DestroyerTrial.values().length + ").");
        }
    }

    /** A trial needs one more training session than its place; the Judgment also needs an apprentice with a destroyed trial planet. */
    static void attemptNextTrial(ServerPlayer p, int masterId) {
        DestroyerRank rank = rank(p);
        DestroyerProgressData progress = DestroyerProgressData.get(p);
        DestroyerTrial trial = DestroyerTrial.next(progress.trialsMask());
        if (rank != DestroyerRank.CANDIDATE && rank != DestroyerRank.APPRENTICE) {
            report(p, masterId, "You are not on the Destroyer Path.");
        } else if (trial == null) {
            report(p, masterId, "Every trial is complete.");
        } else if (progress.training() <= trial.ordinal()) {
            report(p, masterId, "Train with Whis before the " + label(trial) + " trial.");
        } else if (trial == DestroyerTrial.JUDGMENT && (rank != DestroyerRank.APPRENTICE || progress.trialPlanetId() == 0L)) {
            report(p, masterId, "The Judgment trial needs an apprentice who has destroyed a planet.");
        } else {
            progress.withTrials(progress.trialsMask() | trial.bit()).save(p);
            report(p, masterId, "You completed the " + label(trial) + " trial.");
        }
    }

    public static void acceptApprenticeship(ServerPlayer p, int masterId) {
        int trials = DestroyerProgressData.get(p).trialsMask();
        if (rank(p) != DestroyerRank.CANDIDATE) {
            report(p, masterId, "Only a candidate can become an apprentice.");
        } else if (master(p, masterId) == null) {
            report(p, masterId, "Your God of Destruction is not here.");
        } else if (!DestroyerTrial.ENDURANCE.completed(trials) || !DestroyerTrial.RESTRAINT.completed(trials)) {
            report(p, masterId, "Complete the Endurance and Restraint trials first.");
        } else {
            promote(p, DestroyerRank.APPRENTICE);
            report(p, masterId, "You are now a Destroyer apprentice.");
        }
    }

    public static void seekAppointment(ServerPlayer p, int masterId) {
        if (master(p, masterId) == null) {
            report(p, masterId, "Whis must lead you to the audience.");
            return;
        }
        report(p, masterId, completeZenoAudienceAndAppoint(p) ? "You are appointed God of Destruction."
                : "The appointment needs an apprentice with every trial done and a free seat in the office.");
    }

    /** Appoints an apprentice who finished every trial, if the office's seat is free. */
    public static boolean completeZenoAudienceAndAppoint(ServerPlayer p) {
        DestroyerRoleSavedData.Assignment a = registry(p).assignment(p.m_20148_());
        if (a.rank() != DestroyerRank.APPRENTICE || DestroyerTrial.next(DestroyerProgressData.get(p).trialsMask()) != null
                || registry(p).appointed(a.poolId()).isPresent()) return false;
        promote(p, DestroyerRank.DESTROYER);
        return true;
    }

    /** Story progress enrolls the player as a candidate of the default office. */
    public static boolean initiateFromStoryProgress(ServerPlayer p) {
        boolean started = registry(p).initiate(p.m_20148_(), "Beerus", DEFAULT_POOL, "story", p.m_284548_().m_46467_()).success();
        if (started) DestroyerProgressData.clear(p);
        return started;
    }

    static void resign(ServerPlayer p, int masterId) {
        if (rank(p) == DestroyerRank.NONE) {
            report(p, masterId, "You are not on the Destroyer Path.");
            return;
        }
        registry(p).set(p.m_20148_(), DestroyerRank.NONE, "", "", "resign", p.m_284548_().m_46467_());
        DestroyerProgressData.clear(p);
        report(p, masterId, "You left the Destroyer Path.");
    }

    /** A Destroyer fires either form; an apprentice only the close-range one. */
    public static boolean commitHakaiTechniqueFire(ServerPlayer p, boolean beam) {
        DestroyerRank rank = rank(p);
        return rank == DestroyerRank.DESTROYER || rank == DestroyerRank.APPRENTICE && !beam;
    }

    public static int energyCap(DestroyerRank rank) {
        return switch (rank) {
            case NONE -> 0;
            case CANDIDATE -> 100;
            case APPRENTICE -> 200;
            case DESTROYER -> 400;
        };
    }

    private static void promote(ServerPlayer p, DestroyerRank rank) {
        DestroyerRoleSavedData.Assignment a = registry(p).assignment(p.m_20148_());
        registry(p).set(p.m_20148_(), rank, a.destroyer(), a.poolId(), a.source(), p.m_284548_().m_46467_());
    }

    private static DestroyerRoleSavedData registry(ServerPlayer p) {
        return DestroyerRoleSavedData.get(p.m_284548_());
    }

    private static DestroyerRank rank(ServerPlayer p) {
        return registry(p).assignment(p.m_20148_()).rank();
    }

    /** The living entity with that id within 12 blocks, or null. */
    private static Entity master(ServerPlayer p, int masterId) {
        Entity master = masterId < 0 ? null : p.m_284548_().m_6815_(masterId);
        return master != null && master != p && master.m_6084_() && master.m_20280_(p) <= 144.0 ? master : null;
    }

    private static String pool(Entity master) {
        for (String tag : master.m_19880_()) {
            if (tag.startsWith("noeabosses.pool.")) return tag.substring("noeabosses.pool.".length());
        }
        return DEFAULT_POOL;
    }

    private static String label(DestroyerTrial trial) {
        String name = trial.name();
        return name.charAt(0) + name.substring(1).toLowerCase(java.util.Locale.ROOT);
    }

    private static void report(ServerPlayer p, int masterId, String message) {
        p.m_213846_(Component.m_237113_(message));
        sync(p, masterId, false, message);
    }

    public record SyncPacket(V095ClientDestroyerState.View view, boolean openScreen) {
        static void encode(SyncPacket m, FriendlyByteBuf b) {
            V095ClientDestroyerState.View v = m.view;
            b.m_130068_(v.rank());
            b.m_130070_(v.poolId());
            b.writeInt(v.trialsMask());
            b.writeInt(v.training());
            b.writeInt(v.energyCap());
            b.writeInt(v.masterId());
            b.m_130070_(v.message());
            b.writeBoolean(m.openScreen);
        }

        static SyncPacket decode(FriendlyByteBuf b) {
            return new SyncPacket(new V095ClientDestroyerState.View(b.m_130066_(DestroyerRank.class), b.m_130277_(),
                    b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.m_130277_()), b.readBoolean());
        }

        static void handle(SyncPacket m, Supplier<NetworkEvent.Context> s) {
            NetworkEvent.Context c = s.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DestroyerPathScreen.receive(m.view, m.openScreen)));
            c.setPacketHandled(true);
        }
    }

    public record ActionPacket(DestroyerAction action, int masterId) {
        static void encode(ActionPacket m, FriendlyByteBuf b) {
            b.m_130068_(m.action);
            b.writeInt(m.masterId);
        }

        static ActionPacket decode(FriendlyByteBuf b) {
            return new ActionPacket(b.m_130066_(DestroyerAction.class), b.readInt());
        }

        static void handle(ActionPacket m, Supplier<NetworkEvent.Context> s) {
            NetworkEvent.Context c = s.get();
            c.enqueueWork(() -> {
                ServerPlayer player = c.getSender();
                if (player != null) DestroyerRoleService.handle(player, m.action, m.masterId);
            });
            c.setPacketHandled(true);
        }
    }
}
