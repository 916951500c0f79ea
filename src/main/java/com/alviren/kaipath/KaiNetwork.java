/*
 * Defines the mod's one Forge SimpleChannel and the messages it carries. Each message is a record
 * or field-less class with static encode, decode and handle methods. Server-bound handlers run on
 * the game thread through enqueueWork, take the sending player and apply their own gates: a null
 * sender, rank, nearness to a mentor, or an m_20310_(2) check. They then call a service and often
 * send a fresh screen packet back. Client-bound handlers pass decoded data to client state or
 * screens, and only on the client dist. The static open, sync and broadcast helpers build payloads
 * from KaiSavedData and the player profiles and send them to one player, to the player and
 * everyone tracking them, or to all players; register() assigns message ids by call order.
 */
package com.alviren.kaipath;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

public final class KaiNetwork {
    /**
     * The protocol string is the kaipath mod container's version followed by ":50". orElseThrow
     * makes initialising this class fail with an exception when no container with that id is
     * present.
     */
    private static final String PROTOCOL = ModList.get().getModContainerById("kaipath").orElseThrow().getModInfo().getVersion().toString() + ":50";
    /**
     * Client and server both accept the channel only on exact string equality with PROTOCOL. A
     * different mod version, or a different suffix, makes the two sides refuse each other instead
     * of exchanging messages whose layouts might not match.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("kaipath", "main"))
            .networkProtocolVersion(() -> PROTOCOL).clientAcceptedVersions(PROTOCOL::equals).serverAcceptedVersions(PROTOCOL::equals).simpleChannel();
    private KaiNetwork() {}
    /**
     * A mentorId of -1 means Old Kai rather than a mentor entity: openOffer(ServerPlayer) sends
     * -1, and AcceptKaiPathPacket handles -1 as its Old Kai branch.
     */
    public record OpenKaiOfferPacket(int mentorId, int universe) {
        /**
         * mentorId goes through writeInt and readInt, so -1 arrives as -1; the universe uses the
         * paired m_130130_ and m_130242_ calls, and decode must read in exactly this order.
         */
        static void encode(OpenKaiOfferPacket m, FriendlyByteBuf b) { b.writeInt(m.mentorId); b.m_130130_(m.universe); }
        static OpenKaiOfferPacket decode(FriendlyByteBuf b) { return new OpenKaiOfferPacket(b.readInt(), b.m_130242_()); }
        /**
         * enqueueWork moves the work from the network thread onto the main thread, so the handler
         * can touch game state. DistExecutor.unsafeRunWhenOn(Dist.CLIENT, ...) runs the KaiClient
         * call only on a client dist. setPacketHandled(true) is set straight away because the
         * queued work runs later. Every client-bound handler below uses this same pattern.
         */
        static void handle(OpenKaiOfferPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openOffer(m))); context.setPacketHandled(true); }
    }

    /**
     * A field-less request: register gives it an empty encoder and a decoder that only builds a
     * new instance, so only the message id crosses the wire.
     */
    public static final class RequestOldKaiPathPacket {
        static void handle(RequestOldKaiPathPacket m, Supplier<NetworkEvent.Context> s) {
            NetworkEvent.Context context = s.get();
            context.enqueueWork(() -> {
                // getSender() is null for a message handled on the client side, so this guard
                // stops a misrouted copy before it reaches the service calls.
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // Nearness is checked again here on the server, so sending this message from far
                // away only produces the chat reply, not the dialogue.
                if (!KaiService.isNearOldKai(player)) {
                    KaiService.msg(player, "You must speak with Old Kai to access his offer.");
                    return;
                }
                KaiService.openMentorDialogue(player);
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * The client sends this back with the mentorId it got from OpenKaiOfferPacket.
     */
    public record AcceptKaiPathPacket(int mentorId) {
        /**
         * writeInt and readInt keep the -1 Old Kai marker intact on the wire.
         */
        static void encode(AcceptKaiPathPacket m, FriendlyByteBuf b) { b.writeInt(m.mentorId); }
        static AcceptKaiPathPacket decode(FriendlyByteBuf b) { return new AcceptKaiPathPacket(b.readInt()); }
        /**
         * With -1, the sender must be near Old Kai and begin(player) runs. Any other id is looked
         * up as an entity in the sender's level. begin(player, mentor) runs only if that entity is
         * a KaiMentorEntity, passes m_6084_(), and passes the 12.0D bounds test between the sender
         * and the mentor. Each failure sends a chat message and changes nothing.
         */
        static void handle(AcceptKaiPathPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; if (m.mentorId == -1) { if (!KaiService.isNearOldKai(player)) { KaiService.msg(player, "Return to Old Kai to accept his offer."); return; } KaiService.begin(player); return; } Entity entity = player.m_284548_().m_6815_(m.mentorId); if (entity instanceof KaiMentorEntity mentor && mentor.m_6084_() && player.m_20191_().m_82400_(12.0D).m_82381_(mentor.m_20191_())) KaiService.begin(player, mentor); else KaiService.msg(player, "Return to the Supreme Kai who offered you training."); }); context.setPacketHandled(true); }
    }

    public static final class RequestKaiStatusPacket {
        /**
         * Any non-null sender gets openStatus, which itself decides whether the rank may see the
         * menu.
         */
        static void handle(RequestKaiStatusPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { if (context.getSender() != null) openStatus(context.getSender()); }); context.setPacketHandled(true); }
    }
    public static final class RequestTrainingPromotionPacket {
        /**
         * The candidacy step runs only near a Kai mentor. train makes its own eligibility
         * decision, and openStatus follows in every case so the screen shows the result.
         */
        static void handle(RequestTrainingPromotionPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; if (!KaiService.isNearKaiMentor(player)) { KaiService.msg(player, "Return to a Kai mentor to complete your candidacy."); return; } KaiService.train(player); openStatus(player); }); context.setPacketHandled(true); }
    }
    public static final class RequestSupremePromotionPacket {
        /**
         * Works the same way as the training promotion but calls appoint. The two messages differ
         * only in the service call and the refusal text.
         */
        static void handle(RequestSupremePromotionPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; if (!KaiService.isNearKaiMentor(player)) { KaiService.msg(player, "Return to a Kai mentor for your Supreme Kai appointment."); return; } KaiService.appoint(player); openStatus(player); }); context.setPacketHandled(true); }
    }
    public static final class RequestResignPacket {
        /**
         * There is no nearness or rank check here. After resign, syncSupremeUniform resends the
         * outfit state to the player and to everyone tracking them, because the "on" flag it sends
         * depends on canWearOutfit for the profile.
         */
        static void handle(RequestResignPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; KaiService.resign(player); syncSupremeUniform(player); }); context.setPacketHandled(true); }
    }

    public record SelectCreationPacket(String entityId) {
        /**
         * The entity id string is capped at 256 characters in both encode and decode.
         */
        static void encode(SelectCreationPacket m, FriendlyByteBuf b) { b.m_130072_(m.entityId, 256); }
        static SelectCreationPacket decode(FriendlyByteBuf b) { return new SelectCreationPacket(b.m_130136_(256)); }
        /**
         * select reports whether the id was accepted. The status screen reopens only on success; a
         * refusal sends chat text only.
         */
        static void handle(SelectCreationPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; if (CreationService.select(player, m.entityId)) { KaiService.msg(player, "Creation target selected: " + m.entityId); openStatus(player); } else KaiService.msg(player, "That entity cannot be selected for Creation."); }); context.setPacketHandled(true); }
    }

    /**
     * Carries the complete status-screen payload that openStatus builds for one player.
     */
    public record OpenKaiStatusPacket(KaiStatusData data) {
        /**
         * The order of writes here is the wire format, and decode must read field for field in the
         * same order. Promotion, the universe rosters and the corrupt flag come last, because
         * decode reads each of them only while bytes remain. destroyerName is capped at 128
         * characters.
         */
        static void encode(OpenKaiStatusPacket m, FriendlyByteBuf b) { b.m_130068_(m.data.rank()); b.writeLong(m.data.creationEnergy()); b.writeLong(m.data.creationCap()); b.writeInt(m.data.creationTrial()); b.writeInt(m.data.restorationTrial()); b.writeInt(m.data.balanceTrial()); b.writeInt(m.data.creationMasteryMask()); b.writeInt(m.data.restorationMasteryMask()); b.writeInt(m.data.balanceMasteryMask()); b.writeBoolean(m.data.buuSagaComplete()); b.m_130070_(m.data.selectedCreation()); b.writeBoolean(m.data.supremeDutiesEnabled()); b.writeInt(m.data.dutyCreation()); b.writeInt(m.data.dutyRestoration()); b.writeInt(m.data.dutyBalance()); b.writeInt(m.data.dutyCreationRequired()); b.writeInt(m.data.dutyRestorationRequired()); b.writeInt(m.data.dutyBalanceRequired()); b.writeLong(m.data.dutyRemainingTicks()); b.m_130072_(m.data.destroyerName(), 128); b.m_130130_(m.data.divineBond()); b.writeBoolean(m.data.lifeLinkActive()); b.writeBoolean(m.data.sharedFateActive()); b.m_130130_(m.data.candidateCount()); b.m_130130_(m.data.candidateMax()); b.m_130130_(m.data.trainingCount()); b.m_130130_(m.data.supremeCount()); b.writeBoolean(m.data.divinePotentialActive()); b.m_130130_(m.data.divinePotentialTier()); b.writeBoolean(m.data.supremeUniform()); b.m_130130_(m.data.supremeUniformHue()); b.m_130130_(m.data.officeUniverse()); encodePromotion(m.data.promotion(), b); encodeUniverses(m.data.universes(), b); b.writeBoolean(m.data.corruptKai()); }
        /**
         * The corrupt flag is read as isReadable() && readBoolean(), so a buffer that ends after
         * the rosters gives false. decodePromotion and decodeUniverses fall back the same way. A
         * new field belongs after corruptKai with a similar guard; inserting one earlier would
         * shift every later read.
         */
        static OpenKaiStatusPacket decode(FriendlyByteBuf b) { KaiRank rank = b.m_130066_(KaiRank.class); long energy = b.readLong(); long cap = b.readLong(); int creation = b.readInt(); int restoration = b.readInt(); int balance = b.readInt(); int creationMask = b.readInt(); int restorationMask = b.readInt(); int balanceMask = b.readInt(); boolean buu = b.readBoolean(); String selected = b.m_130277_(); boolean duties = b.readBoolean(); int dutyCreation = b.readInt(); int dutyRestoration = b.readInt(); int dutyBalance = b.readInt(); int requiredCreation = b.readInt(); int requiredRestoration = b.readInt(); int requiredBalance = b.readInt(); long remaining = b.readLong(); String destroyer = b.m_130136_(128); int bond = b.m_130242_(); boolean lifeLink = b.readBoolean(); boolean sharedFate = b.readBoolean(); int candidates = b.m_130242_(); int candidateMax = b.m_130242_(); int training = b.m_130242_(); int supreme = b.m_130242_(); boolean potential = b.readBoolean(); int potentialTier = b.m_130242_(); boolean uniform = b.readBoolean(); int hue = b.m_130242_(); int universe = b.m_130242_(); KaiPromotionProgress promotion = decodePromotion(b); List<KaiUniverseRoster> rosters = decodeUniverses(b); boolean corrupt = b.isReadable() && b.readBoolean(); return new OpenKaiStatusPacket(new KaiStatusData(rank, energy, cap, creation, restoration, balance, creationMask, restorationMask, balanceMask, buu, selected, duties, dutyCreation, dutyRestoration, dutyBalance, requiredCreation, requiredRestoration, requiredBalance, remaining, destroyer, bond, lifeLink, sharedFate, candidates, candidateMax, training, supreme, potential, potentialTier, uniform, hue, universe, promotion, rosters, corrupt)); }
        /**
         * Writes eight numbers and then the appointments flag. The order must match the order in
         * which decodePromotion passes its reads to the KaiPromotionProgress constructor.
         */
        private static void encodePromotion(KaiPromotionProgress progress, FriendlyByteBuf b) { b.m_130130_(progress.creationTrialRequired()); b.m_130130_(progress.restorationTrialRequired()); b.m_130130_(progress.balanceTrialRequired()); b.m_130130_(progress.restorationMasteryRequired()); b.m_130130_(progress.balanceMasteryRequired()); b.m_130130_(progress.creationHp1()); b.m_130130_(progress.creationHp2()); b.m_130130_(progress.creationHp3()); b.writeBoolean(progress.appointmentsEnabled()); }
        /**
         * With no bytes left, KaiPromotionProgress.defaults() is used and nothing is read.
         */
        private static KaiPromotionProgress decodePromotion(FriendlyByteBuf b) { return b.isReadable() ? new KaiPromotionProgress(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean()) : KaiPromotionProgress.defaults(); }
        /**
         * Writes a count, then for each roster its universe number, the Supreme Kai name (up to
         * 1024 characters), the training count and the candidate count. OpenAdminConfigPacket
         * reuses this encoder for its roster list.
         */
        static void encodeUniverses(List<KaiUniverseRoster> universes, FriendlyByteBuf b) { b.m_130130_(universes.size()); for (KaiUniverseRoster universe : universes) { b.m_130130_(universe.universe()); b.m_130072_(universe.supremeKai(), 1024); b.m_130130_(universe.training()); b.m_130130_(universe.candidates()); } }
        /**
         * With no bytes left it returns an empty list without reading a count. Counts below 0 or
         * above 13 throw before the list is allocated, so a bad count cannot size a huge list. The
         * result is an unmodifiable copy.
         */
        static List<KaiUniverseRoster> decodeUniverses(FriendlyByteBuf b) { if (!b.isReadable()) return List.of(); int count = b.m_130242_(); if (count < 0 || count > 13) throw new IllegalArgumentException("Invalid Kai universe roster size: " + count); ArrayList<KaiUniverseRoster> result = new ArrayList<>(count); for (int index = 0; index < count; index++) result.add(new KaiUniverseRoster(b.m_130242_(), b.m_130136_(1024), b.m_130242_(), b.m_130242_())); return List.copyOf(result); }
        /**
         * Opens the status screen on the client with the decoded data.
         */
        static void handle(OpenKaiStatusPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openStatus(m.data))); context.setPacketHandled(true); }
    }

    public record RestoreCelestialBodyPacket(long bodyId) {
        /**
         * The body id travels as a plain long.
         */
        static void encode(RestoreCelestialBodyPacket m, FriendlyByteBuf b) { b.writeLong(m.bodyId); }
        static RestoreCelestialBodyPacket decode(FriendlyByteBuf b) { return new RestoreCelestialBodyPacket(b.readLong()); }
        /**
         * Only the null-sender guard runs here before BalanceService.restore, which receives the
         * body id exactly as the client sent it.
         */
        static void handle(RestoreCelestialBodyPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; BalanceService.restore(player, m.bodyId); }); context.setPacketHandled(true); }
    }
    public record SyncMeditationChargeBlockPacket(boolean blocked) {
        /**
         * A single boolean is written and read back.
         */
        static void encode(SyncMeditationChargeBlockPacket m, FriendlyByteBuf b){ b.writeBoolean(m.blocked); }
        static SyncMeditationChargeBlockPacket decode(FriendlyByteBuf b){ return new SyncMeditationChargeBlockPacket(b.readBoolean()); }
        /**
         * Stores the blocked flag in ClientMeditationChargeState on the client.
         */
        static void handle(SyncMeditationChargeBlockPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientMeditationChargeState.set(m.blocked))); c.setPacketHandled(true); }
    }
    public record SelectBalanceDesignPacket(int bodyKind, int tier, int faction) {
        /**
         * bodyKind, tier and faction travel in this order, and decode passes them to the
         * constructor in the same order.
         */
        static void encode(SelectBalanceDesignPacket m, FriendlyByteBuf b) { b.m_130130_(m.bodyKind); b.m_130130_(m.tier); b.m_130130_(m.faction); }
        static SelectBalanceDesignPacket decode(FriendlyByteBuf b) { return new SelectBalanceDesignPacket(b.m_130242_(), b.m_130242_(), b.m_130242_()); }
        /**
         * A Supreme Kai may submit any combination. A Design is built with the label "T" + tier +
         * " " + bodyLabel(bodyKind), so tier 3 gives "T3 " followed by the label. A Training Kai
         * may only choose a design that matches one of trainingPresets() on all three values; the
         * first match is attempted and the handler returns. Any other rank, or a Training request
         * with no matching preset, does nothing.
         */
        static void handle(SelectBalanceDesignPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return; KaiRank rank = KaiService.profile(player).rank; if (rank == KaiRank.SUPREME_KAI) BalanceService.attemptDesign(player, new BalanceService.Design("T" + m.tier + " " + BalanceService.bodyLabel(m.bodyKind), m.bodyKind, m.tier, m.faction)); else if (rank == KaiRank.TRAINING) { for (BalanceService.Design design : BalanceService.trainingPresets()) if (design.bodyKind() == m.bodyKind && design.tier() == m.tier && design.faction() == m.faction) { BalanceService.attemptDesign(player, design); return; } } }); context.setPacketHandled(true); }
    }
    /**
     * Sends the field-less open message to this one player.
     */
    public static void openRestorationChoice(ServerPlayer player) { CHANNEL.sendTo(new OpenRestorationChoicePacket(), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }
    public static final class OpenRestorationChoicePacket {
        /**
         * Opens the restoration choice screen on the client.
         */
        static void handle(OpenRestorationChoicePacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openRestorationChoice())); c.setPacketHandled(true); }
    }
    public record SelectRestorationFactionPacket(int faction) {
        static void encode(SelectRestorationFactionPacket m, FriendlyByteBuf b){ b.m_130130_(m.faction); }
        static SelectRestorationFactionPacket decode(FriendlyByteBuf b){ return new SelectRestorationFactionPacket(b.m_130242_()); }
        /**
         * Only SUPREME_KAI senders reach attemptWithFaction; any other rank is ignored without a
         * message.
         */
        static void handle(SelectRestorationFactionPacket m, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context context = s.get(); context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null || KaiService.profile(player).rank != KaiRank.SUPREME_KAI) return; RestorationService.attemptWithFaction(player, m.faction); }); context.setPacketHandled(true); }
    }

    public record RequestDivineHealPacket(int targetId) {
        static void encode(RequestDivineHealPacket m, FriendlyByteBuf b){ b.m_130130_(m.targetId); }
        static RequestDivineHealPacket decode(FriendlyByteBuf b){ return new RequestDivineHealPacket(b.m_130242_()); }
        /**
         * The target entity id from the client goes straight to DivineHealService.attempt after
         * the null-sender guard.
         */
        static void handle(RequestDivineHealPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null) DivineHealService.attempt(p,m.targetId()); }); c.setPacketHandled(true); }
    }
    public record SelectRestorationMobPacket(String mob) {
        /**
         * The mob id is capped at 256 characters in both directions.
         */
        static void encode(SelectRestorationMobPacket message, FriendlyByteBuf buf) { buf.m_130072_(message.mob, 256); }
        static SelectRestorationMobPacket decode(FriendlyByteBuf buf) { return new SelectRestorationMobPacket(buf.m_130136_(256)); }
        /**
         * Passes the mob string to RestorationPopulationService.attempt for any non-null sender.
         */
        static void handle(SelectRestorationMobPacket message, Supplier<NetworkEvent.Context> context) { var ctx = context.get(); ctx.enqueueWork(() -> { if (ctx.getSender() != null) RestorationPopulationService.attempt(ctx.getSender(), message.mob); }); ctx.setPacketHandled(true); }
    }

    public static final class OpenCreationBlacklistPacket {
        /**
         * Opens the blacklist screen on the client. The list itself arrives separately in
         * SyncCreationBlacklistPacket.
         */
        static void handle(OpenCreationBlacklistPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openCreationBlacklist())); c.setPacketHandled(true); }
    }
    public record SetCreationBlacklistPacket(String entityId, boolean blacklisted) {
        /**
         * The entity id is capped at 256 characters and followed by the add/remove flag.
         */
        static void encode(SetCreationBlacklistPacket m, FriendlyByteBuf b){ b.m_130072_(m.entityId, 256); b.writeBoolean(m.blacklisted); }
        static SetCreationBlacklistPacket decode(FriendlyByteBuf b){ return new SetCreationBlacklistPacket(b.m_130136_(256), b.readBoolean()); }
        /**
         * Only senders that pass m_20310_(2) get through. The text must parse to a
         * ResourceLocation (a null result is rejected) and name a registered entity type;
         * otherwise nothing changes. The stored key is id.toString(), the parsed form rather than
         * the raw text. After the change the full list goes to all players.
         */
        static void handle(SetCreationBlacklistPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p==null||!p.m_20310_(2)) return; ResourceLocation id=ResourceLocation.m_135820_(m.entityId); if(id==null||!ForgeRegistries.ENTITY_TYPES.containsKey(id)) return; KaiSavedData d=KaiSavedData.get(p.m_284548_()); if(m.blacklisted)d.blacklistCreation(id.toString()); else d.unblacklistCreation(id.toString()); KaiNetwork.broadcastCreationBlacklist(p.m_284548_()); }); c.setPacketHandled(true); }
    }
    public record SyncCreationBlacklistPacket(String[] ids) {
        /**
         * Writes the count, then each id capped at 256 characters.
         */
        static void encode(SyncCreationBlacklistPacket m, FriendlyByteBuf b){ b.m_130130_(m.ids.length); for(String id:m.ids) b.m_130072_(id,256); }
        /**
         * Reads the count first and then that many ids into an array of that size.
         */
        static SyncCreationBlacklistPacket decode(FriendlyByteBuf b){ int n=b.m_130242_(); String[] ids=new String[n]; for(int i=0;i<n;i++) ids[i]=b.m_130136_(256); return new SyncCreationBlacklistPacket(ids); }
        /**
         * Passes the whole list to CreationBlacklistClientState.replace, because each sync carries
         * the complete list rather than one change.
         */
        static void handle(SyncCreationBlacklistPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CreationBlacklistClientState.replace(List.of(m.ids)))); c.setPacketHandled(true); }
    }
    /**
     * The list goes out before the open message, so the client has the current blacklist when the
     * screen opens.
     */
    public static void openCreationBlacklist(ServerPlayer player) { syncCreationBlacklist(player); CHANNEL.sendTo(new OpenCreationBlacklistPacket(), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }
    /**
     * Sends the level's current blacklist to one player only.
     */
    public static void syncCreationBlacklist(ServerPlayer player) { String[] ids = KaiSavedData.get(player.m_284548_()).creationBlacklist().toArray(String[]::new); CHANNEL.sendTo(new SyncCreationBlacklistPacket(ids), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }
    /**
     * Sends the same full list to all connected players through PacketDistributor.ALL, as
     * SetCreationBlacklistPacket needs after each change.
     */
    public static void broadcastCreationBlacklist(ServerLevel level) { String[] ids = KaiSavedData.get(level).creationBlacklist().toArray(String[]::new); CHANNEL.send(PacketDistributor.ALL.noArg(), new SyncCreationBlacklistPacket(ids)); }

    public static void syncRestoredPlanets(ServerPlayer player) {
        // The saved planet ids are unboxed from Long into a long[], which is what the packet
        // carries.
        long[] ids = KaiSavedData.get(player.m_284548_()).restoredPlanets().stream().mapToLong(Long::longValue).toArray();
        CHANNEL.sendTo(new SyncRestoredPlanetsPacket(ids), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void broadcastRestoredPlanets(ServerLevel level) {
        // Same array as syncRestoredPlanets, sent to all connected players instead of one.
        long[] ids = KaiSavedData.get(level).restoredPlanets().stream().mapToLong(Long::longValue).toArray();
        CHANNEL.send(PacketDistributor.ALL.noArg(), new SyncRestoredPlanetsPacket(ids));
    }

    public record SyncRestoredPlanetsPacket(long[] ids) {
        /**
         * The id array is written and read through the paired m_130091_ and m_178381_ calls.
         */
        static void encode(SyncRestoredPlanetsPacket m, FriendlyByteBuf b) { b.m_130091_(m.ids); }
        static SyncRestoredPlanetsPacket decode(FriendlyByteBuf b) { return new SyncRestoredPlanetsPacket(b.m_178381_()); }
        /**
         * Passes the received ids to RestorationClientState.replace on the client.
         */
        static void handle(SyncRestoredPlanetsPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RestorationClientState.replace(m.ids))); c.setPacketHandled(true); }
    }

    /**
     * Must run on both sides so that each message class gets the same id.
     */
    public static void register() {
        // Ids start at 0 and grow by one per call, so registration order is the id mapping.
        // Inserting, removing or reordering a line changes the ids of every later message. The
        // Optional direction on each call fixes which way that message may travel.
        int id = 0;
        CHANNEL.registerMessage(id++, AngelCombatStatusPacket.class, AngelCombatStatusPacket::encode, AngelCombatStatusPacket::decode, AngelCombatStatusPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, DivineEditorRequestPacket.class, DivineEditorRequestPacket::encode, DivineEditorRequestPacket::decode, DivineEditorRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, DivineEditorDataPacket.class, DivineEditorDataPacket::encode, DivineEditorDataPacket::decode, DivineEditorDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SyncDivineSettingsPacket.class, SyncDivineSettingsPacket::encode, SyncDivineSettingsPacket::decode, SyncDivineSettingsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RequestKaiLedgerPacket.class, RequestKaiLedgerPacket::encode, RequestKaiLedgerPacket::decode, RequestKaiLedgerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenKaiLedgerPacket.class, OpenKaiLedgerPacket::encode, OpenKaiLedgerPacket::decode, OpenKaiLedgerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SubmitKaiAppealPacket.class, SubmitKaiAppealPacket::encode, SubmitKaiAppealPacket::decode, SubmitKaiAppealPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SaveKaiOutfitPacket.class, SaveKaiOutfitPacket::encode, SaveKaiOutfitPacket::decode, SaveKaiOutfitPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenKaiOfferPacket.class, OpenKaiOfferPacket::encode, OpenKaiOfferPacket::decode, OpenKaiOfferPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Field-less messages are registered with an empty encoder (m, b) -> {} and a decoder that
        // only builds a new instance.
        CHANNEL.registerMessage(id++, RequestOldKaiPathPacket.class, (m, b) -> {}, b -> new RequestOldKaiPathPacket(), RequestOldKaiPathPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AcceptKaiPathPacket.class, AcceptKaiPathPacket::encode, AcceptKaiPathPacket::decode, AcceptKaiPathPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestKaiStatusPacket.class, (m, b) -> {}, b -> new RequestKaiStatusPacket(), RequestKaiStatusPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SelectCreationPacket.class, SelectCreationPacket::encode, SelectCreationPacket::decode, SelectCreationPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenKaiStatusPacket.class, OpenKaiStatusPacket::encode, OpenKaiStatusPacket::decode, OpenKaiStatusPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SyncRestoredPlanetsPacket.class, SyncRestoredPlanetsPacket::encode, SyncRestoredPlanetsPacket::decode, SyncRestoredPlanetsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SyncCreationBlacklistPacket.class, SyncCreationBlacklistPacket::encode, SyncCreationBlacklistPacket::decode, SyncCreationBlacklistPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, OpenCreationBlacklistPacket.class, (m, b) -> {}, b -> new OpenCreationBlacklistPacket(), OpenCreationBlacklistPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SetCreationBlacklistPacket.class, SetCreationBlacklistPacket::encode, SetCreationBlacklistPacket::decode, SetCreationBlacklistPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenRestorationChoicePacket.class, (m,b)->{}, b->new OpenRestorationChoicePacket(), OpenRestorationChoicePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SelectRestorationFactionPacket.class, SelectRestorationFactionPacket::encode, SelectRestorationFactionPacket::decode, SelectRestorationFactionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenBalanceChoicePacket.class, OpenBalanceChoicePacket::encode, OpenBalanceChoicePacket::decode, OpenBalanceChoicePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SelectBalanceDesignPacket.class, SelectBalanceDesignPacket::encode, SelectBalanceDesignPacket::decode, SelectBalanceDesignPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestTrainingPromotionPacket.class, (m,b)->{}, b->new RequestTrainingPromotionPacket(), RequestTrainingPromotionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestSupremePromotionPacket.class, (m,b)->{}, b->new RequestSupremePromotionPacket(), RequestSupremePromotionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestResignPacket.class, (m,b)->{}, b->new RequestResignPacket(), RequestResignPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenAdminConfigPacket.class, OpenAdminConfigPacket::encode, OpenAdminConfigPacket::decode, OpenAdminConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SetAdminConfigPacket.class, SetAdminConfigPacket::encode, SetAdminConfigPacket::decode, SetAdminConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestDivineLinkPacket.class, (m,b)->{}, b->new RequestDivineLinkPacket(), RequestDivineLinkPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncDivineLinkPacket.class, SyncDivineLinkPacket::encode, SyncDivineLinkPacket::decode, SyncDivineLinkPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ToggleDivinePotentialPacket.class, (m,b)->{}, b->new ToggleDivinePotentialPacket(), ToggleDivinePotentialPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, ToggleSupremeUniformPacket.class, (m, b) -> {}, b -> new ToggleSupremeUniformPacket(), ToggleSupremeUniformPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, ChangeSupremeUniformHuePacket.class, ChangeSupremeUniformHuePacket::encode,
                ChangeSupremeUniformHuePacket::decode, ChangeSupremeUniformHuePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestKaiKaiMenuPacket.class, (m,b)->{}, b->new RequestKaiKaiMenuPacket(), RequestKaiKaiMenuPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenKaiKaiMenuPacket.class, OpenKaiKaiMenuPacket::encode, OpenKaiKaiMenuPacket::decode, OpenKaiKaiMenuPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, KaiKaiActionPacket.class, KaiKaiActionPacket::encode, KaiKaiActionPacket::decode, KaiKaiActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncSupremeUniformPacket.class, SyncSupremeUniformPacket::encode, SyncSupremeUniformPacket::decode, SyncSupremeUniformPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RequestUltraConfigPacket.class, (m,b)->{}, b->new RequestUltraConfigPacket(), RequestUltraConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenUltraConfigPacket.class, OpenUltraConfigPacket::encode, OpenUltraConfigPacket::decode, OpenUltraConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SetUltraConfigPacket.class, SetUltraConfigPacket::encode, SetUltraConfigPacket::decode, SetUltraConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncUltraConfigPacket.class, SyncUltraConfigPacket::encode, SyncUltraConfigPacket::decode, SyncUltraConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RequestAdminConfigPacket.class, (m,b)->{}, b->new RequestAdminConfigPacket(), RequestAdminConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestMeditationConfigPacket.class, (m,b)->{}, b->new RequestMeditationConfigPacket(), RequestMeditationConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenMeditationConfigPacket.class, OpenMeditationConfigPacket::encode, OpenMeditationConfigPacket::decode, OpenMeditationConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SetMeditationConfigPacket.class, SetMeditationConfigPacket::encode, SetMeditationConfigPacket::decode, SetMeditationConfigPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestMeditationGodFormsPacket.class, (m,b)->{}, b->new RequestMeditationGodFormsPacket(), RequestMeditationGodFormsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenMeditationGodFormsPacket.class, OpenMeditationGodFormsPacket::encode, OpenMeditationGodFormsPacket::decode, OpenMeditationGodFormsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SetMeditationGodFormPacket.class, SetMeditationGodFormPacket::encode, SetMeditationGodFormPacket::decode, SetMeditationGodFormPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncHakaiAuraPacket.class, SyncHakaiAuraPacket::encode, SyncHakaiAuraPacket::decode, SyncHakaiAuraPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SyncSharedFateAbilityPacket.class, SyncSharedFateAbilityPacket::encode, SyncSharedFateAbilityPacket::decode, SyncSharedFateAbilityPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, DivinePowerActionPacket.class, DivinePowerActionPacket::encode, DivinePowerActionPacket::decode, DivinePowerActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenDivinePowerPacket.class, OpenDivinePowerPacket::encode, OpenDivinePowerPacket::decode, OpenDivinePowerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, DivineTestingActionPacket.class, DivineTestingActionPacket::encode, DivineTestingActionPacket::decode, DivineTestingActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, DivineRadialActionPacket.class, DivineRadialActionPacket::encode, DivineRadialActionPacket::decode, DivineRadialActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncDivineRadialPacket.class, SyncDivineRadialPacket::encode, SyncDivineRadialPacket::decode, SyncDivineRadialPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RestoreCelestialBodyPacket.class, RestoreCelestialBodyPacket::encode, RestoreCelestialBodyPacket::decode, RestoreCelestialBodyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncMeditationChargeBlockPacket.class, SyncMeditationChargeBlockPacket::encode, SyncMeditationChargeBlockPacket::decode, SyncMeditationChargeBlockPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RequestAngelBondPacket.class, (m,b)->{}, b->new RequestAngelBondPacket(), RequestAngelBondPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncAngelBondPacket.class, SyncAngelBondPacket::encode, SyncAngelBondPacket::decode, SyncAngelBondPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, AngelUniversePacket.class, AngelUniversePacket::encode, AngelUniversePacket::decode, AngelUniversePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenAngelUniversesPacket.class, OpenAngelUniversesPacket::encode, OpenAngelUniversesPacket::decode, OpenAngelUniversesPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SyncCorruptKaiPacket.class, SyncCorruptKaiPacket::encode, SyncCorruptKaiPacket::decode, SyncCorruptKaiPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, PlanetGravityActionPacket.class, PlanetGravityActionPacket::encode, PlanetGravityActionPacket::decode, PlanetGravityActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, PlanetGravityViewPacket.class, PlanetGravityViewPacket::encode, PlanetGravityViewPacket::decode, PlanetGravityViewPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SelectRestorationMobPacket.class, SelectRestorationMobPacket::encode, SelectRestorationMobPacket::decode, SelectRestorationMobPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, RequestDivineHealPacket.class, RequestDivineHealPacket::encode, RequestDivineHealPacket::decode, RequestDivineHealPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenKaiMentorPacket.class, OpenKaiMentorPacket::encode, OpenKaiMentorPacket::decode, OpenKaiMentorPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, KaiMentorActionPacket.class, KaiMentorActionPacket::encode, KaiMentorActionPacket::decode, KaiMentorActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** What the mentor screen shows, built by KaiMentorDialogue.offer. */
    public record OpenKaiMentorPacket(int entityId, UUID uuid, int universe, String name, String dialogue, String requirement, KaiMentorDialogue.Action action, boolean enabled) {
        /**
         * The name is capped at 128 characters and the dialogue and requirement text at 8192 each.
         * The action enum is written with m_130068_ and read back by passing
         * KaiMentorDialogue.Action.class to m_130066_.
         */
        static void encode(OpenKaiMentorPacket m, FriendlyByteBuf b) { b.writeInt(m.entityId); b.m_130077_(m.uuid); b.m_130130_(m.universe); b.m_130072_(m.name, 128); b.m_130072_(m.dialogue, 8192); b.m_130072_(m.requirement, 8192); b.m_130068_(m.action); b.writeBoolean(m.enabled); }
        static OpenKaiMentorPacket decode(FriendlyByteBuf b) { return new OpenKaiMentorPacket(b.readInt(), b.m_130259_(), b.m_130242_(), b.m_130136_(128), b.m_130136_(8192), b.m_130136_(8192), b.m_130066_(KaiMentorDialogue.Action.class), b.readBoolean()); }
        /**
         * Opens the mentor screen on the client with the whole record.
         */
        static void handle(OpenKaiMentorPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openMentor(m))); c.setPacketHandled(true); }
    }

    /** The mentor screen's action button; respond checks the offer again before acting. */
    public record KaiMentorActionPacket(int entityId, UUID uuid, KaiMentorDialogue.Action action) {
        /**
         * Both the entity id and the UUID travel with the action, so the server receives the two
         * identifiers the screen was opened with.
         */
        static void encode(KaiMentorActionPacket m, FriendlyByteBuf b) { b.writeInt(m.entityId); b.m_130077_(m.uuid); b.m_130068_(m.action); }
        static KaiMentorActionPacket decode(FriendlyByteBuf b) { return new KaiMentorActionPacket(b.readInt(), b.m_130259_(), b.m_130066_(KaiMentorDialogue.Action.class)); }
        /**
         * Passes entity id, UUID and action to respond for any non-null sender.
         */
        static void handle(KaiMentorActionPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null) KaiMentorDialogue.respond(p, m.entityId, m.uuid, m.action); }); c.setPacketHandled(true); }
    }

    /**
     * The rank comes from the caller; the cooldown and the restoration mask are read from
     * BalanceService at send time.
     */
    public static void openBalanceChoice(ServerPlayer player, KaiRank rank) { CHANNEL.sendTo(new OpenBalanceChoicePacket(rank, BalanceService.cooldownRemainingMillis(player), BalanceService.restorationMask(player)), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }
    public record OpenBalanceChoicePacket(KaiRank rank, long cooldownRemaining, int restorationMask) {
        /**
         * The restoration mask is written as one byte and read back with readUnsignedByte, so only
         * its low 8 bits survive: 0x1FF arrives as 255.
         */
        static void encode(OpenBalanceChoicePacket m, FriendlyByteBuf b){ b.m_130068_(m.rank); b.writeLong(m.cooldownRemaining); b.writeByte(m.restorationMask); }
        static OpenBalanceChoicePacket decode(FriendlyByteBuf b){ return new OpenBalanceChoicePacket(b.m_130066_(KaiRank.class), b.readLong(), b.readUnsignedByte()); }
        /**
         * Passes rank, cooldown and mask separately to KaiClient.openBalanceChoice.
         */
        static void handle(OpenBalanceChoicePacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openBalanceChoice(m.rank,m.cooldownRemaining,m.restorationMask))); c.setPacketHandled(true); }
    }

    /**
     * Only senders that pass m_20310_(2) get anything. The divine form settings are sent before
     * the admin screen opens on page 0.
     */
    public static final class RequestAdminConfigPacket { static void handle(RequestAdminConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { if(c.getSender()!=null && c.getSender().m_20310_(2)) { DivineFormAdmin.sendSettings(c.getSender()); openAdminConfig(c.getSender()); } }); c.setPacketHandled(true); } }

    /**
     * The component order is the wire order used by OpenAdminConfigPacket. The compact constructor
     * turns a null roster list into an empty list and otherwise keeps an unmodifiable copy.
     */
    public record AdminConfigData(int candidateEnergy, int trainingEnergy, int supremeEnergy, int candidateCreation, int candidateRestoration, int candidateBalance, int hp1, int hp2, int hp3, long balanceCooldown, int candidateRegen, int trainingRegen, int supremeRegen, int regenInterval, int restorationCost, int balanceTierUnit, int balancePlanetMult, int balanceStarMult, int restorationMasteryMask, int balanceMasteryMask, boolean oldKaiFirstSupreme, boolean kaiRankNameplates, boolean supremeDutiesEnabled, int supremeDutyHours, int supremeDutyCreation, int supremeDutyRestoration, int supremeDutyBalance, boolean kaiDestroyerExclusivity, boolean divineLinkEnabled, boolean lifeLinkEnabled, boolean sharedFateDemotion, boolean sharedFateBoosts, int divineBondRadius, int sharedFateThreshold, int bondCreation, int bondRestoration, int bondBalance, int bondDestroyerHakai, int sharedEnergyRegenPercent, int sharedEnergyPoolPercent, int maxCandidates, boolean creationTpRewards, int creationTpMultiplier, boolean kaiKaiEnabled, int kaiKaiRangePerLevel, boolean divinePotentialEnabled, boolean divinePotentialRequiresPU, int divinePotentialDamage, int divinePotentialReduction, int unboundDamage, int unboundReduction, boolean kaiKaiXyzEnabled, int kaiKaiXyzCooldownSeconds, boolean kaiKaiPlayerEnabled, boolean kaiKaiSavedEnabled, int divinePotentialDrainPerSecond, boolean divinePotentialBlockRegen, boolean kaiKaiGroupEnabled, int kaiKaiGroupRadius, int kaiKaiXyzMaxRange, boolean divineHealEnabled, int divineHealCost, int divineHealCooldownSeconds, int divineHealPercent, int divineHealRegenSeconds, boolean ownerPages, boolean glindEnabled, int glindCapacity, int glindRegen, int glindSuccess, int hakaiAttack, int hakaiDefense, boolean ownerInstantTrials, boolean ownerFreeCreation, boolean ownerNoHealCooldown, boolean ownerMeditationChargeKi, List<KaiUniverseRoster> universes){public AdminConfigData{universes=universes==null?List.of():List.copyOf(universes);}}
    /**
     * Opens on the first page, index 0.
     */
    public static void openAdminConfig(ServerPlayer player) { openAdminConfig(player, 0); }

    public static void openAdminConfig(ServerPlayer player, int initialPage) {
        // The same m_20310_(2) gate as the request handler, so other callers of this method are
        // gated too.
        if (!player.m_20310_(2)) return;
        KaiSavedData d = KaiSavedData.get(player.m_284548_());
        boolean owner = OwnerConfig.isOwner(player);
        // Roster data is collected only for owners; other players get an empty list.
        List<KaiUniverseRoster> universes = owner ? KaiUniverseRoster.collect(d, player.f_8924_) : List.of();
        // For a non-owner, ownerPages, the glind and hakai values and the four owner toggles are
        // sent as false or 0. The real owner-level settings therefore leave the server only for
        // owners, while all other fields come from KaiSavedData.
        AdminConfigData data = new AdminConfigData(d.candidateEnergyCap(), d.trainingEnergyCap(), d.supremeEnergyCap(), d.candidateCreationReq(), d.candidateRestorationReq(), d.candidateBalanceReq(), d.masteryHp1(), d.masteryHp2(), d.masteryHp3(), d.balanceCooldownMillis(), d.candidateRegen(), d.trainingRegen(), d.supremeRegen(), d.regenIntervalSeconds(), d.restorationEnergyCost(), d.balanceTierUnitCost(), d.balancePlanetMultiplier(), d.balanceStarMultiplier(), d.restorationMasteryMask(), d.balanceMasteryMask(), d.oldKaiFirstSupreme(), d.kaiRankNameplates(), d.supremeDutiesEnabled(), d.supremeDutyHours(), d.supremeDutyCreation(), d.supremeDutyRestoration(), d.supremeDutyBalance(), d.kaiDestroyerExclusivity(), d.divineLinkEnabled(), d.lifeLinkEnabled(), d.sharedFateDemotion(), d.sharedFateBoosts(), d.divineBondRadius(), d.sharedFateThreshold(), d.bondCreation(), d.bondRestoration(), d.bondBalance(), d.bondDestroyerHakai(), d.sharedEnergyRegenPercent(), d.sharedEnergyPoolPercent(), d.maxCandidates(), d.creationTpRewards(), d.creationTpMultiplier(), d.kaiKaiEnabled(), d.kaiKaiRangePerLevel(), d.divinePotentialEnabled(), d.divinePotentialRequiresPU(), d.divinePotentialDamage(), d.divinePotentialReduction(), d.unboundDamage(), d.unboundReduction(), d.kaiKaiXyzEnabled(), d.kaiKaiXyzCooldownSeconds(), d.kaiKaiPlayerEnabled(), d.kaiKaiSavedEnabled(), d.divinePotentialDrainPerSecond(), d.divinePotentialBlockRegen(), d.kaiKaiGroupEnabled(), d.kaiKaiGroupRadius(), d.kaiKaiXyzMaxRange(), d.divineHealEnabled(), d.divineHealCost(), d.divineHealCooldownSeconds(), d.divineHealPercent(), d.divineHealRegenSeconds(), owner, owner && GlindKaiAffinity.ENABLED.get(), owner ? GlindKaiAffinity.CAPACITY_PERCENT.get() : 0, owner ? GlindKaiAffinity.REGEN_PERCENT.get() : 0, owner ? GlindKaiAffinity.CREATION_POINTS.get() : 0, owner ? HakaiAuraConfig.ATTACK.get() : 0, owner ? HakaiAuraConfig.DEFENSE.get() : 0, owner && d.ownerInstantTrials(), owner && d.ownerFreeCreation(), owner && d.ownerNoHealCooldown(), owner && d.ownerMeditationChargeKi(), universes);
        CHANNEL.sendTo(new OpenAdminConfigPacket(data, initialPage), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public record OpenAdminConfigPacket(AdminConfigData data, int initialPage) {
        /**
         * Writes must follow the AdminConfigData component order, because decode passes its reads
         * positionally to that constructor. The roster list reuses encodeUniverses, and
         * initialPage is written after it as the last value.
         */
        static void encode(OpenAdminConfigPacket m, FriendlyByteBuf b){ AdminConfigData d=m.data; b.m_130130_(d.candidateEnergy); b.m_130130_(d.trainingEnergy); b.m_130130_(d.supremeEnergy); b.m_130130_(d.candidateCreation); b.m_130130_(d.candidateRestoration); b.m_130130_(d.candidateBalance); b.m_130130_(d.hp1); b.m_130130_(d.hp2); b.m_130130_(d.hp3); b.writeLong(d.balanceCooldown); b.m_130130_(d.candidateRegen); b.m_130130_(d.trainingRegen); b.m_130130_(d.supremeRegen); b.m_130130_(d.regenInterval); b.m_130130_(d.restorationCost); b.m_130130_(d.balanceTierUnit); b.m_130130_(d.balancePlanetMult); b.m_130130_(d.balanceStarMult); b.m_130130_(d.restorationMasteryMask); b.m_130130_(d.balanceMasteryMask); b.writeBoolean(d.oldKaiFirstSupreme); b.writeBoolean(d.kaiRankNameplates); b.writeBoolean(d.supremeDutiesEnabled); b.m_130130_(d.supremeDutyHours); b.m_130130_(d.supremeDutyCreation); b.m_130130_(d.supremeDutyRestoration); b.m_130130_(d.supremeDutyBalance); b.writeBoolean(d.kaiDestroyerExclusivity); b.writeBoolean(d.divineLinkEnabled); b.writeBoolean(d.lifeLinkEnabled); b.writeBoolean(d.sharedFateDemotion); b.writeBoolean(d.sharedFateBoosts); b.m_130130_(d.divineBondRadius); b.m_130130_(d.sharedFateThreshold); b.m_130130_(d.bondCreation); b.m_130130_(d.bondRestoration); b.m_130130_(d.bondBalance); b.m_130130_(d.bondDestroyerHakai); b.m_130130_(d.sharedEnergyRegenPercent); b.m_130130_(d.sharedEnergyPoolPercent); b.m_130130_(d.maxCandidates); b.writeBoolean(d.creationTpRewards); b.m_130130_(d.creationTpMultiplier); b.writeBoolean(d.kaiKaiEnabled); b.m_130130_(d.kaiKaiRangePerLevel); b.writeBoolean(d.divinePotentialEnabled); b.writeBoolean(d.divinePotentialRequiresPU); b.m_130130_(d.divinePotentialDamage); b.m_130130_(d.divinePotentialReduction); b.m_130130_(d.unboundDamage); b.m_130130_(d.unboundReduction); b.writeBoolean(d.kaiKaiXyzEnabled); b.m_130130_(d.kaiKaiXyzCooldownSeconds); b.writeBoolean(d.kaiKaiPlayerEnabled); b.writeBoolean(d.kaiKaiSavedEnabled); b.m_130130_(d.divinePotentialDrainPerSecond); b.writeBoolean(d.divinePotentialBlockRegen); b.writeBoolean(d.kaiKaiGroupEnabled); b.m_130130_(d.kaiKaiGroupRadius); b.m_130130_(d.kaiKaiXyzMaxRange); b.writeBoolean(d.divineHealEnabled); b.m_130130_(d.divineHealCost); b.m_130130_(d.divineHealCooldownSeconds); b.m_130130_(d.divineHealPercent); b.m_130130_(d.divineHealRegenSeconds); b.writeBoolean(d.ownerPages); b.writeBoolean(d.glindEnabled); b.m_130130_(d.glindCapacity); b.m_130130_(d.glindRegen); b.m_130130_(d.glindSuccess); b.m_130130_(d.hakaiAttack); b.m_130130_(d.hakaiDefense); b.writeBoolean(d.ownerInstantTrials); b.writeBoolean(d.ownerFreeCreation); b.writeBoolean(d.ownerNoHealCooldown); b.writeBoolean(d.ownerMeditationChargeKi); OpenKaiStatusPacket.encodeUniverses(d.universes, b); b.m_130130_(m.initialPage); }
        /**
         * Each read here must match the type of the component at its position; a swapped boolean
         * and number would shift every later value instead of failing. initialPage is read last,
         * after the rosters.
         */
        static OpenAdminConfigPacket decode(FriendlyByteBuf b){ return new OpenAdminConfigPacket(new AdminConfigData(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readLong(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.m_130242_(), b.readBoolean(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), OpenKaiStatusPacket.decodeUniverses(b)), b.m_130242_()); }
        /**
         * Passes the data and the starting page to KaiClient.openAdminConfig.
         */
        static void handle(OpenAdminConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openAdminConfig(m.data,m.initialPage))); c.setPacketHandled(true); }
    }

    /**
     * Routing in handle: "divine." keys go to DivineFormAdmin.setFeature with the prefix removed,
     * then reopen page 15 for owners or 14 otherwise. "glind." keys set clamped values: capacity
     * and regen 0..1000, success 0..100, and enabled when the value is not 0. "hakai_aura.attack"
     * and "hakai_aura.defense" clamp to 0..3100, save, then send SyncHakaiAuraPacket to all
     * players. A key "owner.a.b" is stored as "owner_a_b".
     */
    public record SetAdminConfigPacket(String key, int value) {
        /**
         * The key is capped at 64 characters; the value is a plain int.
         */
        static void encode(SetAdminConfigPacket m, FriendlyByteBuf b){ b.m_130072_(m.key,64); b.writeInt(m.value); }
        static SetAdminConfigPacket decode(FriendlyByteBuf b){ return new SetAdminConfigPacket(b.m_130136_(64), b.readInt()); }
        /**
         * Only senders that pass m_20310_(2) reach any branch, and owner., glind. and hakai_aura.
         * keys also need OwnerConfig.isOwner. An unknown glind or hakai_aura key returns before
         * anything is saved. "reset" calls resetConfig. "open_blacklist" opens the blacklist and
         * returns. "balance_cooldown_minutes" stores max(0, value) * 60000 ms, so 5 becomes
         * 300000. Any other key goes to setConfig unchanged. After "kai_rank_nameplates" or
         * "reset", nameplates are resynced for each online player; the screen then reopens on page
         * 0.
         */
        static void handle(SetAdminConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null && p.m_20310_(2)){ if((m.key.startsWith("owner.")||m.key.startsWith("glind.")||m.key.startsWith("hakai_aura."))&&!OwnerConfig.isOwner(p)) return; if (m.key.startsWith("divine.")) { DivineFormAdmin.setFeature(p, m.key.substring("divine.".length()), m.value); openAdminConfig(p, OwnerConfig.isOwner(p) ? 15 : 14); return; } KaiSavedData d=KaiSavedData.get(p.m_284548_()); if (m.key.startsWith("glind.")) { switch(m.key){case "glind.enabled"->GlindKaiAffinity.ENABLED.set(m.value!=0);case "glind.capacity"->GlindKaiAffinity.CAPACITY_PERCENT.set(Math.max(0,Math.min(1000,m.value)));case "glind.regen"->GlindKaiAffinity.REGEN_PERCENT.set(Math.max(0,Math.min(1000,m.value)));case "glind.success"->GlindKaiAffinity.CREATION_POINTS.set(Math.max(0,Math.min(100,m.value)));default->{return;}}GlindKaiAffinity.SPEC.save();}else if(m.key.startsWith("hakai_aura.")){if(m.key.equals("hakai_aura.attack"))HakaiAuraConfig.ATTACK.set(Math.max(0,Math.min(3100,m.value)));else if(m.key.equals("hakai_aura.defense"))HakaiAuraConfig.DEFENSE.set(Math.max(0,Math.min(3100,m.value)));else return;HakaiAuraConfig.SPEC.save();CHANNEL.send(PacketDistributor.ALL.noArg(),new SyncHakaiAuraPacket(HakaiAuraConfig.ATTACK.get(),HakaiAuraConfig.DEFENSE.get()));}else if(m.key.startsWith("owner.")){d.setConfig("owner_"+m.key.substring("owner.".length()).replace('.', '_'),m.value);}else if(m.key.equals("reset"))d.resetConfig(); else if(m.key.equals("open_blacklist")){openCreationBlacklist(p);return;} else if(m.key.equals("balance_cooldown_minutes"))d.setBalanceCooldownMillis(Math.max(0,m.value)*60_000L); else d.setConfig(m.key,m.value); if(m.key.equals("kai_rank_nameplates")||m.key.equals("reset")) for(ServerPlayer online:p.f_8924_.m_6846_().m_11314_())KaiNameplates.sync(online); openAdminConfig(p); } }); c.setPacketHandled(true); }
    }

    /**
     * No permission check here; openUltraConfig applies the m_20310_(2) gate.
     */
    public static final class RequestUltraConfigPacket { static void handle(RequestUltraConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { if(c.getSender()!=null) openUltraConfig(c.getSender()); }); c.setPacketHandled(true); } }
    /**
     * requireNonNull makes a null decoded tag fail decoding with an exception, so the screen never
     * receives null settings.
     */
    public record OpenUltraConfigPacket(boolean installed, CompoundTag settings) { static void encode(OpenUltraConfigPacket m, FriendlyByteBuf b) { b.writeBoolean(m.installed); b.m_130079_(m.settings); } static OpenUltraConfigPacket decode(FriendlyByteBuf b) { return new OpenUltraConfigPacket(b.readBoolean(), Objects.requireNonNull(b.m_130260_())); } static void handle(OpenUltraConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openUltraConfig(m))); c.setPacketHandled(true); } }
    /**
     * Sends a tag form of the settings for KaiClient.syncUltraConfig to apply.
     */
    public record SyncUltraConfigPacket(CompoundTag settings) { static void encode(SyncUltraConfigPacket m, FriendlyByteBuf b) { b.m_130079_(m.settings); } static SyncUltraConfigPacket decode(FriendlyByteBuf b) { return new SyncUltraConfigPacket(Objects.requireNonNull(b.m_130260_())); } static void handle(SyncUltraConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.syncUltraConfig(m.settings))); c.setPacketHandled(true); } }
    /**
     * before is built from a tag form of the config as it was, for comparison after the change.
     * "reset" works only with universe 0, and "reset_universe" only with 1..12. Any other key goes
     * to set, and a false return ends the handler with nothing saved or synced. resetChangedBonds
     * compares before against the profiles and, if it returns true, the saved data is marked
     * dirty. Each online player then gets the new settings, and the sender's screen reopens.
     */
    public record SetUltraConfigPacket(String key, int universe, int value) { static void encode(SetUltraConfigPacket m, FriendlyByteBuf b) { b.m_130072_(m.key, 64); b.m_130130_(m.universe); b.writeInt(m.value); } static SetUltraConfigPacket decode(FriendlyByteBuf b) { return new SetUltraConfigPacket(b.m_130136_(64), b.m_130242_(), b.readInt()); } static void handle(SetUltraConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null&&p.m_20310_(2)){ UltraCompatConfig ultra=UltraCompatConfig.get(p.m_284548_()); UltraCompatConfig before=UltraCompatConfig.load(ultra.m_7176_(new CompoundTag())); if(m.key.equals("reset")&&m.universe==0)ultra.reset(); else if(m.key.equals("reset_universe")&&m.universe>=1&&m.universe<=12)ultra.resetUniverse(m.universe); else if(!ultra.set(m.key,m.universe,m.value))return; KaiSavedData d=KaiSavedData.get(p.m_284548_()); if(ultra.resetChangedBonds(before,d.profiles()))d.dirty(); for(ServerPlayer online:p.f_8924_.m_6846_().m_11314_())syncUltraConfig(online); openUltraConfig(p); }}); c.setPacketHandled(true); } }
    /**
     * Sends a tag form of the level's UltraCompatConfig to one player.
     */
    public static void syncUltraConfig(ServerPlayer player) { CHANNEL.sendTo(new SyncUltraConfigPacket(UltraCompatConfig.get(player.m_284548_()).m_7176_(new CompoundTag())), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }
    /**
     * Gated twice: first on m_20310_(2), then on UltraCompatConfig.installed(), which returns a
     * chat message instead of the screen. installed is therefore true whenever this packet is
     * sent.
     */
    public static void openUltraConfig(ServerPlayer player) { if (!player.m_20310_(2)) return; if (!UltraCompatConfig.installed()) { KaiService.msg(player, "DMZ Ultra compatibility settings require DMZ Ultra to be installed."); return; } CHANNEL.sendTo(new OpenUltraConfigPacket(UltraCompatConfig.installed(), UltraCompatConfig.get(player.m_284548_()).m_7176_(new CompoundTag())), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }

    public static final class RequestKaiKaiMenuPacket {
        /**
         * Every check lives in openKaiKaiMenu; the handler only guards against a null sender.
         */
        static void handle(RequestKaiKaiMenuPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null) openKaiKaiMenu(p); }); c.setPacketHandled(true); }
    }
    public record OpenKaiKaiMenuPacket(boolean player, boolean saved, boolean xyz, long cooldown, String players, boolean groupAllowed, int groupRadius) {
        /**
         * The player list string is capped at 8192 characters, so a very long newline-joined name
         * list will not fit.
         */
        static void encode(OpenKaiKaiMenuPacket m, FriendlyByteBuf b) { b.writeBoolean(m.player); b.writeBoolean(m.saved); b.writeBoolean(m.xyz); b.writeLong(m.cooldown); b.m_130072_(m.players, 8192); b.writeBoolean(m.groupAllowed); b.m_130130_(m.groupRadius); }
        static OpenKaiKaiMenuPacket decode(FriendlyByteBuf b) { return new OpenKaiKaiMenuPacket(b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readLong(), b.m_130136_(8192), b.readBoolean(), b.m_130242_()); }
        /**
         * Opens the KaiKai screen on the client with the whole record.
         */
        static void handle(OpenKaiKaiMenuPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openKaiKai(m))); c.setPacketHandled(true); }
    }
    public record KaiKaiActionPacket(String action, String value) {
        /**
         * The action is capped at 16 characters and the value at 128.
         */
        static void encode(KaiKaiActionPacket m, FriendlyByteBuf b) { b.m_130072_(m.action, 16); b.m_130072_(m.value, 128); }
        static KaiKaiActionPacket decode(FriendlyByteBuf b) { return new KaiKaiActionPacket(b.m_130136_(16), b.m_130136_(128)); }
        /**
         * Passes both strings to KaiKaiService.guiAction; this handler does not check them.
         */
        static void handle(KaiKaiActionPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null) KaiKaiService.guiAction(p, m.action, m.value); }); c.setPacketHandled(true); }
    }
    public static void openKaiKaiMenu(ServerPlayer player) {
        // Players with KaiKai level 0 or below get nothing, not even a message; the same holds
        // when the feature is disabled in the saved data.
        if (KaiKaiService.level(player) <= 0) return;
        KaiSavedData d = KaiSavedData.get(player.m_284548_());
        if (!d.kaiKaiEnabled()) return;
        // Names of every other online player, one per line
        String names = String.join("\n", player.f_8924_.m_6846_().m_11314_().stream()
                .filter(t -> t != player).map(t -> t.m_36316_().getName()).toList());
        // The three mode flags, group settings and the player's current xyz cooldown all come from
        // the saved data and KaiKaiService at the moment of sending.
        CHANNEL.sendTo(new OpenKaiKaiMenuPacket(d.kaiKaiPlayerEnabled(), d.kaiKaiSavedEnabled(), d.kaiKaiXyzEnabled(),
                KaiKaiService.xyzCooldown(player), names, d.kaiKaiGroupEnabled(), d.kaiKaiGroupRadius()),
                player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void openOffer(ServerPlayer player) {
        // Takes the text after the first nine characters of the pool name and parses it, so
        // "universe_7" gives 7.
        int universe = Integer.parseInt(KaiService.poolFor(player).substring(9));
        // -1 marks the Old Kai offer, so that AcceptKaiPathPacket takes its Old Kai branch.
        CHANNEL.sendTo(new OpenKaiOfferPacket(-1, universe), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void openOffer(ServerPlayer player, KaiMentorEntity mentor) {
        // Sends the mentor's entity id so AcceptKaiPathPacket can find the same entity again; the
        // universe comes from the mentor.
        CHANNEL.sendTo(new OpenKaiOfferPacket(mentor.m_19879_(), mentor.universe()), player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void openStatus(ServerPlayer p) {
        KaiProfile k = KaiService.profile(p);
        boolean corruptKai = CorruptKaiService.earned(k);
        // KaiMenuAccess decides from the rank, the m_11303_ check on the player's profile and the
        // corrupt flag. Refused players get a chat line and no sync packets.
        if (!KaiMenuAccess.allowed(k.rank, p.f_8924_.m_6846_().m_11303_(p.m_36316_()), corruptKai)) {
            KaiService.msg(p, "You are not on this path yet. Speak with a Supreme Kai to learn more.");
            return;
        }
        // The blacklist and uniform state are synced before the status packet is sent.
        syncCreationBlacklist(p);
        syncSupremeUniform(p);
        KaiSavedData saved = KaiSavedData.get(p.m_284548_());
        long dutyRemainingTicks = 0L;
        // The duty timer counts only for a Supreme Kai while duties are enabled; otherwise 0 is
        // sent.
        if (k.rank == KaiRank.SUPREME_KAI && saved.supremeDutiesEnabled()) {
            // Hours below 1 count as 1, so a zero setting still gives a one-hour window of
            // 3,600,000 ms.
            long durationMs = Math.max(1L, saved.supremeDutyHours()) * 60L * 60L * 1000L;
            // An appointedAt of 0 or less starts the timer now, which shows the full window.
            long startMs = k.appointedAt > 0L ? k.appointedAt : System.currentTimeMillis();
            // Remaining duty time, converted from milliseconds to ticks
            dutyRemainingTicks = Math.max(0L, (durationMs - Math.max(0L, System.currentTimeMillis() - startMs)) / 50L);
        }
        // Ranks other than Supreme Kai always show "Unappointed".
        String destroyerName = k.rank == KaiRank.SUPREME_KAI ? DivineLinkService.destroyerName(p) : "Unappointed";
        // The life link counts as active only for a Supreme Kai with both link settings on and a
        // destroyer name other than "Unappointed".
        boolean lifeLinkActive = k.rank == KaiRank.SUPREME_KAI && saved.divineLinkEnabled() && saved.lifeLinkEnabled()
                && !"Unappointed".equals(destroyerName);
        // Shared fate also requires the divine bond to be at least the configured threshold.
        boolean sharedFateActive = lifeLinkActive && k.divineBond >= saved.sharedFateThreshold();
        boolean holdsOffice = k.rank == KaiRank.CANDIDATE || k.rank == KaiRank.TRAINING || k.rank == KaiRank.SUPREME_KAI;
        // Only office-holding ranks whose pool is universe_1 to universe_13 get a number;
        // "universe_12" gives 12, while a null pool, another rank or "universe_14" gives 0.
        int officeUniverse = holdsOffice && k.pool != null && k.pool.matches("universe_([1-9]|1[0-3])")
                ? Integer.parseInt(k.pool.substring(9)) : 0;
        CHANNEL.sendTo(new OpenKaiStatusPacket(new KaiStatusData(k.rank, k.creationEnergy,
                KaiConfig.effectiveCap(p, saved, k.rank), k.creationTrial, k.restorationTrial, k.balanceTrial,
                k.creationMasteryMask, k.restorationMasteryMask, k.balanceMasteryMask,
                DMZProgression.hasCompletedBuuSaga(p), k.selectedCreation, saved.supremeDutiesEnabled(), k.dutyCreation,
                k.dutyRestoration, k.dutyBalance, saved.supremeDutyCreation(), saved.supremeDutyRestoration(),
                saved.supremeDutyBalance(), dutyRemainingTicks, destroyerName, k.divineBond, lifeLinkActive,
                sharedFateActive,
                saved.candidateCount(k.pool != null && !k.pool.isBlank() ? k.pool : KaiService.poolFor(p)),
                saved.maxCandidates(),
                saved.trainingCount(k.pool != null && !k.pool.isBlank() ? k.pool : KaiService.poolFor(p)),
                saved.supremeCount(k.pool != null && !k.pool.isBlank() ? k.pool : KaiService.poolFor(p)),
                k.divinePotentialActive, DivinePotentialService.tier(p), k.supremeUniform, k.supremeUniformHue,
                officeUniverse, KaiPromotionProgress.from(saved), KaiUniverseRoster.collect(saved, p.f_8924_),
                corruptKai)), p.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static final class RequestDivineLinkPacket {
        /**
         * Only a god of destruction gets a linked profile; otherwise the name, rank and bond fall
         * back to "Unappointed" and 0, and the pool to destroyerPool or "Unassigned". The rank
         * name has underscores turned into spaces, so SUPREME_KAI shows as "SUPREME KAI", and
         * "universe_7" becomes "Universe 7". Life needs a destroyer, a linked profile and both
         * link settings; shared fate also needs the threshold bond. The visible flag is the
         * destroyer check itself.
         */
        static void handle(RequestDivineLinkPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p==null)return; boolean destroyer=UltraDestroyerCompat.isGodOfDestruction(p); KaiProfile k=destroyer?DivineLinkService.supremeProfile(p):null; String name=k==null?"Unappointed":DivineLinkService.supremeName(p); String rank=k==null?"Unappointed":k.rank.name().replace('_',' '); String pool=k==null?Objects.requireNonNullElse(DivineLinkService.destroyerPool(p),"Unassigned"):k.pool; String uni=pool.startsWith("universe_")?"Universe "+pool.substring(9):pool; int bond=k==null?0:k.divineBond; boolean life=destroyer&&k!=null&&KaiSavedData.get(p.m_284548_()).divineLinkEnabled()&&KaiSavedData.get(p.m_284548_()).lifeLinkEnabled(); boolean fate=life&&bond>=KaiSavedData.get(p.m_284548_()).sharedFateThreshold(); CHANNEL.sendTo(new SyncDivineLinkPacket(name,rank,uni,bond,life,fate,destroyer),p.f_8906_.f_9742_,NetworkDirection.PLAY_TO_CLIENT); }); c.setPacketHandled(true); }
    }
    public record SyncDivineLinkPacket(String supremeKai, String rank, String universe, int bond, boolean life, boolean shared, boolean visible) {
        /**
         * The name is capped at 128 characters and the rank and universe labels at 64 each.
         */
        static void encode(SyncDivineLinkPacket m, FriendlyByteBuf b){ b.m_130072_(m.supremeKai,128); b.m_130072_(m.rank,64); b.m_130072_(m.universe,64); b.m_130130_(m.bond); b.writeBoolean(m.life); b.writeBoolean(m.shared); b.writeBoolean(m.visible); }
        static SyncDivineLinkPacket decode(FriendlyByteBuf b){ return new SyncDivineLinkPacket(b.m_130136_(128),b.m_130136_(64),b.m_130136_(64),b.m_130242_(),b.readBoolean(),b.readBoolean(),b.readBoolean()); }
        /**
         * Passes all seven values to ClientDivineLinkState.set on the client.
         */
        static void handle(SyncDivineLinkPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDivineLinkState.set(m.supremeKai,m.rank,m.universe,m.bond,m.life,m.shared,m.visible))); c.setPacketHandled(true); }
    }

    public static final class ToggleDivinePotentialPacket {
        /**
         * Toggles through DivinePotentialService and then reopens status so the screen shows the
         * new state and tier.
         */
        static void handle(ToggleDivinePotentialPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null){ DivinePotentialService.toggle(p); openStatus(p);} }); c.setPacketHandled(true); }
    }
    public static final class ToggleSupremeUniformPacket {
        /**
         * Only a Supreme Kai can flip the flag. The change is marked dirty so it persists,
         * broadcast to trackers, and then shown in the refreshed status.
         */
        static void handle(ToggleSupremeUniformPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null&&KaiService.profile(p).rank==KaiRank.SUPREME_KAI){ KaiProfile k=KaiService.profile(p); k.supremeUniform=!k.supremeUniform; KaiSavedData.get(p.m_284548_()).dirty(); syncSupremeUniform(p); openStatus(p); } }); c.setPacketHandled(true); }
    }
    public record ChangeSupremeUniformHuePacket(int delta) {
        static void encode(ChangeSupremeUniformHuePacket m, FriendlyByteBuf b) { b.writeInt(m.delta); }
        static ChangeSupremeUniformHuePacket decode(FriendlyByteBuf b) { return new ChangeSupremeUniformHuePacket(b.readInt()); }
        /**
         * The hue wraps into 0..359 with floorMod: 350 + 20 gives 10, and 5 - 10 gives 355.
         */
        static void handle(ChangeSupremeUniformHuePacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null&&KaiService.profile(p).rank==KaiRank.SUPREME_KAI){ KaiProfile k=KaiService.profile(p); k.supremeUniformHue=Math.floorMod(k.supremeUniformHue+m.delta,360); KaiSavedData.get(p.m_284548_()).dirty(); syncSupremeUniform(p); openStatus(p); } }); c.setPacketHandled(true); }
    }
    /**
     * The rank-only form asks KaiOutfit without the corrupt-Kai standing.
     */
    public static boolean canWearOutfit(KaiRank rank) {
        return KaiOutfit.canWear(rank);
    }
    /**
     * A null profile cannot wear the outfit; otherwise the rank and whether CorruptKaiService
     * counts the profile as earned decide.
     */
    public static boolean canWearOutfit(KaiProfile profile) {
        return profile != null && KaiOutfit.canWear(profile.rank,
                CorruptKaiService.earned(profile));
    }
    /**
     * The client asks to store an outfit, its on flag and the RGB part bits.
     */
    public record SaveKaiOutfitPacket(boolean on, KaiOutfit outfit, int rgbParts) {
        static void encode(SaveKaiOutfitPacket m, FriendlyByteBuf b) {
            b.writeBoolean(m.on);
            m.outfit.encode(b);
            // The part bits travel as one byte and are read back unsigned, so they stay within
            // 0..255 on the wire.
            b.writeByte(m.rgbParts);
        }
        static SaveKaiOutfitPacket decode(FriendlyByteBuf b) {
            return new SaveKaiOutfitPacket(b.readBoolean(), KaiOutfit.decode(b),
                    b.readUnsignedByte());
        }
        static void handle(SaveKaiOutfitPacket m, Supplier<NetworkEvent.Context> s) {
            var c = s.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                KaiProfile k = KaiService.profile(p);
                // Players whose profile cannot wear the outfit are ignored before anything is
                // stored.
                if (!canWearOutfit(k)) return;
                // Only the five low bits, values 0..31, are allowed; any higher bit rejects the
                // whole request.
                if ((m.rgbParts & ~0x1f) != 0) return;
                // Any non-zero RGB bits also require the m_11303_ profile check, the same check
                // syncSupremeUniform uses to zero the bits it sends.
                if (m.rgbParts != 0
                        && !p.f_8924_.m_6846_().m_11303_(p.m_36316_())) return;
                k.outfit = m.outfit;
                k.supremeUniform = m.on;
                k.rgbOutfitParts = m.rgbParts;
                // The profile is changed in place, so the saved data is marked dirty for it to
                // persist.
                KaiSavedData.get(p.m_284548_()).dirty();
                // Trackers get the new outfit first, then the sender's status screen is refreshed.
                syncSupremeUniform(p);
                openStatus(p);
            });
            c.setPacketHandled(true);
        }
    }
    public static void syncSupremeUniform(ServerPlayer player) {
        KaiProfile k = KaiService.profile(player);
        int parts = k.rgbOutfitParts;
        // Players failing the m_11303_ profile check have their RGB bits sent as 0, whatever the
        // profile holds.
        if (!player.f_8924_.m_6846_().m_11303_(player.m_36316_())) parts = 0;
        // Sent to the player and everyone tracking them. The "on" flag is true only when the
        // outfit is allowed and the profile's uniform flag is set.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SyncSupremeUniformPacket(player.m_20148_(),
                        canWearOutfit(k) && k.supremeUniform, k.outfit(), parts));
    }

    public record SyncSupremeUniformPacket(UUID player, boolean on, KaiOutfit outfit,
                                           int rgbParts) {
        static void encode(SyncSupremeUniformPacket m, FriendlyByteBuf b) {
            // Player UUID, on flag, outfit, then the part bits as a single byte; decode reads in
            // this same order.
            b.m_130077_(m.player);
            b.writeBoolean(m.on);
            m.outfit.encode(b);
            b.writeByte(m.rgbParts);
        }
        static SyncSupremeUniformPacket decode(FriendlyByteBuf b) {
            return new SyncSupremeUniformPacket(b.m_130259_(), b.readBoolean(),
                    KaiOutfit.decode(b), b.readUnsignedByte());
        }
        /**
         * Stores the outfit state by player UUID on the client, so one client can hold many
         * players' outfits.
         */
        static void handle(SyncSupremeUniformPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSupremeUniformState.set(m.player,m.on, m.outfit,m.rgbParts))); c.setPacketHandled(true); }
    }
    /**
     * No gate in the handler; openMeditationConfig applies m_20310_(2).
     */
    public static final class RequestMeditationConfigPacket { static void handle(RequestMeditationConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { if(c.getSender()!=null) openMeditationConfig(c.getSender()); }); c.setPacketHandled(true); } }
    /**
     * The key is capped at 32 characters. The handler accepts only senders passing m_20310_(2),
     * finite values (NaN or infinity are dropped) and keys listed in
     * MeditationTrainingCommands.SETTINGS. with(...) returns settings that are stored back, and
     * the screen reopens.
     */
    public record OpenMeditationConfigPacket(CompoundTag settings, boolean available) { static void encode(OpenMeditationConfigPacket m, FriendlyByteBuf b) { b.m_130079_(m.settings); b.writeBoolean(m.available); } static OpenMeditationConfigPacket decode(FriendlyByteBuf b) { return new OpenMeditationConfigPacket(Objects.requireNonNull(b.m_130260_()), b.readBoolean()); } static void handle(OpenMeditationConfigPacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openMeditationConfig(m))); c.setPacketHandled(true); } }
    public record SetMeditationConfigPacket(String key, double value) { static void encode(SetMeditationConfigPacket m, FriendlyByteBuf b) { b.m_130072_(m.key, 32); b.writeDouble(m.value); } static SetMeditationConfigPacket decode(FriendlyByteBuf b) { return new SetMeditationConfigPacket(b.m_130136_(32), b.readDouble()); } static void handle(SetMeditationConfigPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null&&p.m_20310_(2)&&Double.isFinite(m.value)&&MeditationTrainingCommands.SETTINGS.contains(m.key)){ var d=MeditationTrainingData.get(p.m_284548_()); d.settings(d.settings().with(m.key,m.value)); openMeditationConfig(p); } }); c.setPacketHandled(true); } }
    public static void openMeditationConfig(ServerPlayer player) {
        // Only players that pass m_20310_(2) get the screen; others are ignored silently.
        if (!player.m_20310_(2)) return;
        // Sends the saved settings tag together with whether LivingWorldMeditationCompat reports
        // ready.
        CHANNEL.sendTo(new OpenMeditationConfigPacket(MeditationTrainingData.get(
                player.m_284548_()).settings().save(),
                LivingWorldMeditationCompat.ready()),
                player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static final class RequestMeditationGodFormsPacket {
        /**
         * The gate lives in openMeditationGodForms.
         */
        static void handle(RequestMeditationGodFormsPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { if(c.getSender()!=null) openMeditationGodForms(c.getSender()); }); c.setPacketHandled(true); }
    }
    public record OpenMeditationGodFormsPacket(CompoundTag catalogue) {
        static void encode(OpenMeditationGodFormsPacket m, FriendlyByteBuf b) { b.m_130079_(m.catalogue); }
        /**
         * A null catalogue tag fails decoding through requireNonNull.
         */
        static OpenMeditationGodFormsPacket decode(FriendlyByteBuf b) { return new OpenMeditationGodFormsPacket(Objects.requireNonNull(b.m_130260_())); }
        static void handle(OpenMeditationGodFormsPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openMeditationGodForms(m))); c.setPacketHandled(true); }
    }
    public record SetMeditationGodFormPacket(String race, String target) {
        /**
         * The race is capped at 128 characters and the target at 512.
         */
        static void encode(SetMeditationGodFormPacket m, FriendlyByteBuf b) { b.m_130072_(m.race,128); b.m_130072_(m.target,512); }
        static SetMeditationGodFormPacket decode(FriendlyByteBuf b) { return new SetMeditationGodFormPacket(b.m_130136_(128), b.m_130136_(512)); }
        /**
         * The choice is checked against a catalogue rebuilt on the server at that moment, not
         * against what the client showed. The screen reopens even after a refusal, so the client
         * gets the current list along with the chat message.
         */
        static void handle(SetMeditationGodFormPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null&&p.m_20310_(2)){ var d=MeditationTrainingData.get(p.m_284548_()); if(!MeditationGodForms.select(d,MeditationGodForms.serverCatalogue(d),m.race,m.target)) KaiService.msg(p,"That race or God form is no longer available. The list has been refreshed."); openMeditationGodForms(p); } }); c.setPacketHandled(true); }
    }
    public static void openMeditationGodForms(ServerPlayer player) {
        // Only players that pass m_20310_(2) get the catalogue.
        if (!player.m_20310_(2)) return;
        MeditationGodForms.Catalogue c = MeditationGodForms.serverCatalogue(
                MeditationTrainingData.get(player.m_284548_()));
        CHANNEL.sendTo(new OpenMeditationGodFormsPacket(c.save()), player.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Sends the bond view with open=false, which updates client state without opening the screen.
     */
    public static final class RequestAngelBondPacket { static void handle(RequestAngelBondPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> { if(c.getSender()!=null) sendAngelBond(c.getSender(),false); }); c.setPacketHandled(true); } }
    public record SyncAngelBondPacket(AngelBondService.View view, boolean open) {
        /**
         * Writes the partner name (128 characters), status (256), universe, bond and four flags,
         * then the open flag last.
         */
        static void encode(SyncAngelBondPacket m, FriendlyByteBuf b) { var v=m.view; b.m_130072_(v.partner(),128); b.m_130072_(v.status(),256); b.m_130130_(v.universe()); b.m_130130_(v.bond()); b.writeBoolean(v.angelViewer()); b.writeBoolean(v.visible()); b.writeBoolean(v.online()); b.writeBoolean(v.enabled()); b.writeBoolean(m.open); }
        static SyncAngelBondPacket decode(FriendlyByteBuf b) { return new SyncAngelBondPacket(new AngelBondService.View(b.m_130136_(128), b.m_130136_(256), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean()), b.readBoolean()); }
        /**
         * The state is always updated, and the screen opens only when the open flag is set.
         */
        static void handle(SyncAngelBondPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> { ClientAngelBondState.set(m.view); if(m.open) KaiClient.openAngelBond(); })); c.setPacketHandled(true); }
    }
    /**
     * This is the only path here that asks the client to open the bond screen.
     */
    public static void openAngelBond(ServerPlayer player) { sendAngelBond(player,true); }
    private static void sendAngelBond(ServerPlayer player, boolean open) { CHANNEL.sendTo(new SyncAngelBondPacket(AngelBondService.view(player), open), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }

    /**
     * Universes outside 0..12 are ignored. 0 only reopens the screen with an empty message, while
     * 1..12 calls select and shows the message it returns.
     */
    public record AngelUniversePacket(int universe) { static void encode(AngelUniversePacket m, FriendlyByteBuf b) { b.m_130130_(m.universe); } static AngelUniversePacket decode(FriendlyByteBuf b) { return new AngelUniversePacket(b.m_130242_()); } static void handle(AngelUniversePacket m, Supplier<NetworkEvent.Context> s){ var c=s.get(); c.enqueueWork(() -> { ServerPlayer p=c.getSender(); if(p!=null&&m.universe>=0&&m.universe<=12) openAngelUniverses(p,m.universe==0?"":AngelUniverseService.select(p,m.universe)); }); c.setPacketHandled(true); } }
    public record OpenAngelUniversesPacket(AngelUniverseService.View view) {
        /**
         * More than 12 offices throws before anything is written. Each office writes its universe,
         * trainer (64 characters), occupied count, limit and refusal text (256).
         */
        static void encode(OpenAngelUniversesPacket m, FriendlyByteBuf b) { var v=m.view; if(v.offices().size()>12)throw new IllegalArgumentException("Too many Angel offices"); b.m_130130_(v.current()); b.m_130130_(v.stage()); b.m_130130_(v.career()); b.writeBoolean(v.available()); b.m_130072_(v.message(),256); b.m_130130_(v.offices().size()); for(var o:v.offices()){ b.m_130130_(o.universe()); b.m_130072_(o.trainer(),64); b.m_130130_(o.occupied()); b.m_130130_(o.limit()); b.m_130072_(o.refusal(),256); } }
        /**
         * Reads the header fields, then rejects office counts below 0 or above 12 before reading
         * any office.
         */
        static OpenAngelUniversesPacket decode(FriendlyByteBuf b) { int current=b.m_130242_(), stage=b.m_130242_(), career=b.m_130242_(); boolean available=b.readBoolean(); String message=b.m_130136_(256); int n=b.m_130242_(); if(n<0||n>12)throw new IllegalArgumentException("Invalid Angel office count"); List<AngelUniverseService.Office> offices=new ArrayList<>(); for(int i=0;i<n;i++)offices.add(new AngelUniverseService.Office(b.m_130242_(),b.m_130136_(64),b.m_130242_(),b.m_130242_(),b.m_130136_(256))); return new OpenAngelUniversesPacket(new AngelUniverseService.View(current,stage,career,available,message,offices)); }
        /**
         * Passes the rebuilt view to KaiClient.openAngelUniverses.
         */
        static void handle(OpenAngelUniversesPacket m, Supplier<NetworkEvent.Context> s) { var c=s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> KaiClient.openAngelUniverses(m.view))); c.setPacketHandled(true); }
    }
    /**
     * The message is shown with the view and may be empty.
     */
    public static void openAngelUniverses(ServerPlayer player, String message) { CHANNEL.sendTo(new OpenAngelUniversesPacket(AngelUniverseService.view(player,message)), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT); }

    public record SyncCorruptKaiPacket(UUID player, boolean active) {
        static void encode(SyncCorruptKaiPacket m, FriendlyByteBuf b) {
            // The player UUID and the active flag; decode reads them in the same order.
            b.m_130077_(m.player); b.writeBoolean(m.active);
        }
        static SyncCorruptKaiPacket decode(FriendlyByteBuf b) {
            return new SyncCorruptKaiPacket(b.m_130259_(), b.readBoolean());
        }
        static void handle(SyncCorruptKaiPacket m, Supplier<NetworkEvent.Context> s) {
            var c = s.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientCorruptKaiState.set(m.player, m.active)));
            c.setPacketHandled(true);
        }
    }

    public record KaiStatusData(KaiRank rank, long creationEnergy, long creationCap, int creationTrial,
                                int restorationTrial, int balanceTrial, int creationMasteryMask,
                                int restorationMasteryMask, int balanceMasteryMask, boolean buuSagaComplete,
                                String selectedCreation, boolean supremeDutiesEnabled, int dutyCreation,
                                int dutyRestoration, int dutyBalance, int dutyCreationRequired,
                                int dutyRestorationRequired, int dutyBalanceRequired,
                                long dutyRemainingTicks, String destroyerName, int divineBond,
                                boolean lifeLinkActive, boolean sharedFateActive, int candidateCount,
                                int candidateMax, int trainingCount, int supremeCount,
                                boolean divinePotentialActive, int divinePotentialTier,
                                boolean supremeUniform, int supremeUniformHue, int officeUniverse,
                                KaiPromotionProgress promotion, List<KaiUniverseRoster> universes,
                                boolean corruptKai) {
        /**
         * A null roster list becomes empty, and any other list is kept as an unmodifiable copy.
         */
        public KaiStatusData{universes=universes==null?List.of():List.copyOf(universes);}
        /**
         * This constructor is for callers without rosters or a corrupt flag; it passes an empty
         * list and false.
         */
        public KaiStatusData(KaiRank rank,long creationEnergy,long creationCap,int creationTrial,int restorationTrial,int balanceTrial,int creationMasteryMask,int restorationMasteryMask,int balanceMasteryMask,boolean buuSagaComplete,String selectedCreation,boolean supremeDutiesEnabled,int dutyCreation,int dutyRestoration,int dutyBalance,int dutyCreationRequired,int dutyRestorationRequired,int dutyBalanceRequired,long dutyRemainingTicks,String destroyerName,int divineBond,boolean lifeLinkActive,boolean sharedFateActive,int candidateCount,int candidateMax,int trainingCount,int supremeCount,boolean divinePotentialActive,int divinePotentialTier,boolean supremeUniform,int supremeUniformHue,int officeUniverse,KaiPromotionProgress promotion){this(rank,creationEnergy,creationCap,creationTrial,restorationTrial,balanceTrial,creationMasteryMask,restorationMasteryMask,balanceMasteryMask,buuSagaComplete,selectedCreation,supremeDutiesEnabled,dutyCreation,dutyRestoration,dutyBalance,dutyCreationRequired,dutyRestorationRequired,dutyBalanceRequired,dutyRemainingTicks,destroyerName,divineBond,lifeLinkActive,sharedFateActive,candidateCount,candidateMax,trainingCount,supremeCount,divinePotentialActive,divinePotentialTier,supremeUniform,supremeUniformHue,officeUniverse,promotion,List.of(),false);}
        /**
         * Returns the rank's display name.
         */
        public String rankName() { return rank.displayName(); }
        /**
         * Delegates to the promotion thresholds with the three mastery masks; promotion must not
         * be null.
         */
        public boolean masteryComplete() { return promotion.masteryComplete(creationMasteryMask, restorationMasteryMask, balanceMasteryMask); }
    }
    public record PlanetGravityActionPacket(String action, long planet, double value) {
        static void encode(PlanetGravityActionPacket p, FriendlyByteBuf b) {
            // The action is capped at 8 characters, followed by the planet id and a double value.
            b.m_130072_(p.action, 8); b.writeLong(p.planet); b.writeDouble(p.value);
        }
        static PlanetGravityActionPacket decode(FriendlyByteBuf b) {
            return new PlanetGravityActionPacket(b.m_130136_(8), b.readLong(), b.readDouble());
        }
        static void handle(PlanetGravityActionPacket p, Supplier<NetworkEvent.Context> s) {
            var c = s.get(); c.enqueueWork(() -> {
                // PlanetGravityService.menu receives the action, planet and value for any non-null
                // sender.
                if (c.getSender() != null)
                    PlanetGravityService.menu(c.getSender(), p.action, p.planet, p.value);
            }); c.setPacketHandled(true);
        }
    }
    public record PlanetGravityViewPacket(PlanetGravitySnapshot snapshot) {
        /**
         * The layout belongs to PlanetGravitySnapshot's own encode and decode.
         */
        static void encode(PlanetGravityViewPacket p, FriendlyByteBuf b) { p.snapshot.encode(b); }
        static PlanetGravityViewPacket decode(FriendlyByteBuf b) {
            return new PlanetGravityViewPacket(PlanetGravitySnapshot.decode(b));
        }
        static void handle(PlanetGravityViewPacket p, Supplier<NetworkEvent.Context> s) {
            var c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> PlanetGravityScreen.receive(p.snapshot)));
            c.setPacketHandled(true);
        }
    }
    public record RequestKaiLedgerPacket(int universe) {
        static void encode(RequestKaiLedgerPacket m, FriendlyByteBuf b) { b.m_130130_(m.universe); }
        /**
         * The universe number is passed as sent to KaiLedgerService.open.
         */
        static RequestKaiLedgerPacket decode(FriendlyByteBuf b) { return new RequestKaiLedgerPacket(b.m_130242_()); }
        static void handle(RequestKaiLedgerPacket m, Supplier<NetworkEvent.Context> s) {
            var c = s.get(); c.enqueueWork(() -> {
                if (c.getSender() != null)
                    KaiLedgerService.open(c.getSender(), m.universe);
            }); c.setPacketHandled(true);
        }
    }
    public record OpenKaiLedgerPacket(KaiLedgerSnapshot snapshot) {
        /**
         * The snapshot's own encode and decode define the wire layout.
         */
        static void encode(OpenKaiLedgerPacket m, FriendlyByteBuf b) { m.snapshot.encode(b); }
        static OpenKaiLedgerPacket decode(FriendlyByteBuf b) { return new OpenKaiLedgerPacket(KaiLedgerSnapshot.decode(b)); }
        static void handle(OpenKaiLedgerPacket m, Supplier<NetworkEvent.Context> s) {
            var c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> KaiLedgerScreen.receive(m.snapshot)));
            c.setPacketHandled(true);
        }
    }
    public record SubmitKaiAppealPacket(long planet, long decreeAt) {
        /**
         * Two longs, the planet and the decree time, in this order.
         */
        static void encode(SubmitKaiAppealPacket m, FriendlyByteBuf b) { b.writeLong(m.planet); b.writeLong(m.decreeAt); }
        static SubmitKaiAppealPacket decode(FriendlyByteBuf b) { return new SubmitKaiAppealPacket(b.readLong(), b.readLong()); }
        static void handle(SubmitKaiAppealPacket m, Supplier<NetworkEvent.Context> s) {
            var c = s.get(); c.enqueueWork(() -> {
                if (c.getSender() != null)
                    KaiLedgerService.appeal(c.getSender(), m.planet, m.decreeAt);
            }); c.setPacketHandled(true);
        }
    }

    /**
     * The JSON may be up to 128 * 1024 = 131072 characters. Only senders passing m_20310_(2) are
     * served. An empty json string asks the editor to open, and anything else is saved under the
     * given revision.
     */
    public record DivineEditorRequestPacket(int revision,String json){static void encode(DivineEditorRequestPacket m,FriendlyByteBuf b){b.writeInt(m.revision);b.m_130072_(m.json,128*1024);}static DivineEditorRequestPacket decode(FriendlyByteBuf b){return new DivineEditorRequestPacket(b.readInt(),b.m_130136_(128*1024));}static void handle(DivineEditorRequestPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> {ServerPlayer p=c.getSender();if(p==null||!p.m_20310_(2)) return;if(m.json.isEmpty())DivineFormAdmin.open(p,"");else DivineFormAdmin.save(p,m.revision,m.json);});c.setPacketHandled(true);}}
    /**
     * The revision, the JSON (131072 characters), the race list (8192) and a message (4096) go to
     * DivineFormEditorScreen.receive on the client.
     */
    public record DivineEditorDataPacket(int revision,String json,String races,String message){static void encode(DivineEditorDataPacket m,FriendlyByteBuf b){b.writeInt(m.revision);b.m_130072_(m.json,128*1024);b.m_130072_(m.races,8192);b.m_130072_(m.message,4096);}static DivineEditorDataPacket decode(FriendlyByteBuf b){return new DivineEditorDataPacket(b.readInt(),b.m_130136_(128*1024),b.m_130136_(8192),b.m_130136_(4096));}static void handle(DivineEditorDataPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->DivineFormEditorScreen.receive(m)));c.setPacketHandled(true);}}
    /**
     * The same 131072-character cap as the editor, handed to DivinePowerClient.receiveSettings.
     */
    public record SyncDivineSettingsPacket(String json){static void encode(SyncDivineSettingsPacket m,FriendlyByteBuf b){b.m_130072_(m.json,128*1024);}static SyncDivineSettingsPacket decode(FriendlyByteBuf b){return new SyncDivineSettingsPacket(b.m_130136_(128*1024));}static void handle(SyncDivineSettingsPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->DivinePowerClient.receiveSettings(m.json)));c.setPacketHandled(true);}}
    /**
     * The action "menu" only reopens the power screen. Any other action is activated first, and
     * the screen reopens in both cases.
     */
    public record DivinePowerActionPacket(String action){static void encode(DivinePowerActionPacket m,FriendlyByteBuf b){b.m_130072_(m.action,192);}static DivinePowerActionPacket decode(FriendlyByteBuf b){return new DivinePowerActionPacket(b.m_130136_(192));}static void handle(DivinePowerActionPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> {ServerPlayer p=c.getSender();if(p==null)return;if(!m.action.equals("menu"))DivinePowerService.activate(p,m.action);DivinePowerService.open(p);});c.setPacketHandled(true);}}
    /**
     * The status string, up to 8192 characters, is assigned to DivinePowerClient.angelStatus on
     * the client.
     */
    public record AngelCombatStatusPacket(String status){static void encode(AngelCombatStatusPacket m,FriendlyByteBuf b){b.m_130072_(m.status,8192);}static AngelCombatStatusPacket decode(FriendlyByteBuf b){return new AngelCombatStatusPacket(b.m_130136_(8192));}static void handle(AngelCombatStatusPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->DivinePowerClient.angelStatus=m.status));c.setPacketHandled(true);}}
    /**
     * A null data tag fails decoding; otherwise the tag goes to DivinePowerScreen.receive.
     */
    public record OpenDivinePowerPacket(CompoundTag data){static void encode(OpenDivinePowerPacket m,FriendlyByteBuf b){b.m_130079_(m.data);}static OpenDivinePowerPacket decode(FriendlyByteBuf b){return new OpenDivinePowerPacket(Objects.requireNonNull(b.m_130260_()));}static void handle(OpenDivinePowerPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->DivinePowerScreen.receive(m.data)));c.setPacketHandled(true);}}
    /**
     * The target is a UUID, the action is capped at 16 characters and the key at 192. Only senders
     * passing m_20310_(2) reach DivineFormTesting.action.
     */
    public record DivineTestingActionPacket(UUID target,String action,String key){static void encode(DivineTestingActionPacket m,FriendlyByteBuf b){b.m_130077_(m.target);b.m_130072_(m.action,16);b.m_130072_(m.key,192);}static DivineTestingActionPacket decode(FriendlyByteBuf b){return new DivineTestingActionPacket(b.m_130259_(),b.m_130136_(16),b.m_130136_(192));}static void handle(DivineTestingActionPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> {ServerPlayer p=c.getSender();if(p!=null&&p.m_20310_(2))DivineFormTesting.action(p,m.target,m.action,m.key);});c.setPacketHandled(true);}}
    /**
     * The key, up to 192 characters, and the toggle flag go to DivineRadial.request for any
     * non-null sender.
     */
    public record DivineRadialActionPacket(String key,boolean toggle){static void encode(DivineRadialActionPacket m,FriendlyByteBuf b){b.m_130072_(m.key,192);b.writeBoolean(m.toggle);}static DivineRadialActionPacket decode(FriendlyByteBuf b){return new DivineRadialActionPacket(b.m_130136_(192),b.readBoolean());}static void handle(DivineRadialActionPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> {ServerPlayer p=c.getSender();if(p!=null)DivineRadial.request(p,m.key,m.toggle);});c.setPacketHandled(true);}}
    /**
     * Counts below 0 or above 512 throw a DecoderException before allocation, and each key is
     * capped at 192 characters. The decoded list is an unmodifiable copy.
     */
    public record SyncDivineRadialPacket(List<String> keys){static void encode(SyncDivineRadialPacket m,FriendlyByteBuf b){b.m_130130_(m.keys.size());m.keys.forEach(k->b.m_130072_(k,192));}static SyncDivineRadialPacket decode(FriendlyByteBuf b){int n=b.m_130242_();if(n<0||n>512)throw new DecoderException("Invalid divine radial key count");List<String>keys=new ArrayList<>(n);for(int i=0;i<n;i++)keys.add(b.m_130136_(192));return new SyncDivineRadialPacket(List.copyOf(keys));}static void handle(SyncDivineRadialPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ClientDivineRadialState.set(m.keys)));c.setPacketHandled(true);}}
    /**
     * One boolean, stored in ClientSharedFateAbilityState on the client.
     */
    public record SyncSharedFateAbilityPacket(boolean active){static void encode(SyncSharedFateAbilityPacket m,FriendlyByteBuf b){b.writeBoolean(m.active);}static SyncSharedFateAbilityPacket decode(FriendlyByteBuf b){return new SyncSharedFateAbilityPacket(b.readBoolean());}static void handle(SyncSharedFateAbilityPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ClientSharedFateAbilityState.set(m.active)));c.setPacketHandled(true);}}
    /**
     * Carries the attack and defense values that SetAdminConfigPacket clamps to 0..3100 and
     * broadcasts; HakaiAuraConfig.receive applies them on the client.
     */
    public record SyncHakaiAuraPacket(int attack,int defense){static void encode(SyncHakaiAuraPacket m,FriendlyByteBuf b){b.m_130130_(m.attack);b.m_130130_(m.defense);}static SyncHakaiAuraPacket decode(FriendlyByteBuf b){return new SyncHakaiAuraPacket(b.m_130242_(),b.m_130242_());}static void handle(SyncHakaiAuraPacket m,Supplier<NetworkEvent.Context> s){var c=s.get();c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->HakaiAuraConfig.receive(m.attack,m.defense)));c.setPacketHandled(true);}}
}
