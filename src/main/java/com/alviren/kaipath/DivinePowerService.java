/*
 * Runs divine form sessions for players on the server. It checks whether a form may be activated,
 * charges its activation cost and writes the form into the player's DMZ stats, then records a
 * session in ACTIVE. On each player tick, validate re-checks that session, clears managed forms
 * that no session backs, drains the form's resource for each elapsed second and raises mastery.
 * formMultiplier grants stat multipliers only while the session still matches the live stats.
 * Lifecycle events stop forms and clear the per-player maps, and the command tree and snapshot
 * feed the client screens.
 */
package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.divine.path.DestroyerProgress;
import com.dmzultra.host.DestroyerHost;
import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.init.MainEffects;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class DivinePowerService {
    /**
     * The session keeps the exact StatsData instance and race from activation, so a replaced stats
     * object or a race change invalidates it by identity and equality checks. previousGroup and
     * previousForm hold the selection that was overwritten, for restoreSelection.
     */
    private record Active(DivineForms.Definition definition, String race, StatsData stats, DivineFormTiming timing,
                          String previousGroup, String previousForm) {
        /**
         * The group is resolved per race, so one definition can map to different group names for
         * different races.
         */
        String group() { return definition.groupFor(race); }
        String form() { return definition.id(); }
    }
    /**
     * Holds at most one session per player UUID. It is only changed by activate, stop, validate
     * and the server-stopped handler.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();
    // server tick of each player's last form request, used to debounce repeated requests
    private static final Map<UUID, Integer> LAST_ACTION = new HashMap<>();
    /**
     * Last set of radial keys sent to each player, compared so that an unchanged set is not sent
     * again.
     */
    private static final Map<UUID, Set<String>> RADIAL_VISIBILITY = new HashMap<>();
    private DivinePowerService(){}

    /**
     * Returns null when the capability is absent, and callers treat null as having no character
     * and return early.
     */
    public static StatsData stats(ServerPlayer p){ return StatsProvider.get(StatsCapability.INSTANCE,p).orElse(null); }
    static void sync(ServerPlayer p){ NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(p),p); }
    static String group(StatsData s, boolean stack){ return stack ? s.getCharacter().getActiveStackFormGroup() : s.getCharacter().getActiveFormGroup(); }
    static String form(StatsData s, boolean stack){ return stack ? s.getCharacter().getActiveStackForm() : s.getCharacter().getActiveForm(); }
    /**
     * A definition that cannot be found is passed on as null and yields the "disabled or
     * unavailable" message.
     */
    public static String requirement(ServerPlayer p, String group, String id) {
        StatsData s=stats(p); if(s==null)return "DMZ character unavailable.";
        DivineForms.Definition d=DivineForms.find(s.getCharacter().getRace(),group,id); return requirement(p,d);
    }
    /**
     * A testing unlock becomes the ignore flag, which skips the rank, path-lock and
     * requirement-list checks.
     */
    public static String requirement(ServerPlayer p, DivineForms.Definition d){
        return requirement(p,d,DivineFormTesting.unlocked(p,d));
    }
    /**
     * Returns an empty string when the form is allowed, otherwise only the first failing reason,
     * so the order of checks decides which message the player sees. With ignore set, the life,
     * character, availability, Hakai and compatibility checks still apply.
     */
    static String requirement(ServerPlayer p, DivineForms.Definition d, boolean ignore){
        if(!p.m_6084_()||p.m_5833_()) return "Requires a living, non-spectator player.";
        StatsData s=stats(p);
        if(s==null||!s.getStatus().isHasCreatedCharacter()) return "Create your DMZ character first.";
        if(!s.getStatus().isAlive()) return "Return to life before activating a divine form.";
        if(d==null||!DivineForms.available(d)||!d.accepts(s.getCharacter().getRace())) return "Form disabled or unavailable for your race.";
        // Rosé access bypasses the Kai rank, mastery and trial checks below, but not the Destroyer
        // rank or the path lock.
        boolean rose=CorruptKaiService.roseAccess(KaiService.profile(p),d);
        if(!ignore){
            // Kai ranks NONE and DISQUALIFIED always fail whatever their ordinal. Otherwise ranks
            // are compared by enum ordinal, and valueOf throws IllegalArgumentException if
            // d.rank() names no constant.
            if(d.path().equals("kai")){ var k=KaiService.profile(p); if(!rose && (k.rank==KaiRank.NONE||k.rank==KaiRank.DISQUALIFIED||k.rank.ordinal()<KaiRank.valueOf(d.rank()).ordinal()))return "Requires Kai rank "+d.rank()+" or eligible Corrupt Kai Ros\u00e9 access."; if(!rose && d.completedMastery() && !k.masteryComplete(KaiSavedData.get(p.m_284548_())))return "Complete all Kai mastery trials."; }
            else if(DestroyerPath.INSTANCE.rank(p).ordinal()<DestroyerHost.Rank.valueOf(d.rank()).ordinal())return "Requires Destroyer rank "+d.rank()+".";
            if(DivinePathLock.blocks(p,d.path().equals("kai")?DivinePathLock.Path.KAI:DivinePathLock.Path.DESTROYER))return "Another divine path prevents this form.";
        }
        if(!d.hakaiStacking()&&DestroyerProgress.of(p).holdsHakai())return"Disable Hakai aura before using this form.";
        // Each requirement object may carry trial, skill and group keys, and every key present is
        // checked. An unrecognised trial name counts balance trials, and count defaults to 1. For
        // example, {"trial":"creation","count":3} with creationTrial 2 returns "Requires 3
        // completed creation trials."
        if(!ignore)for(JsonElement e:d.requirements()){JsonObject r=e.getAsJsonObject(); if(r.has("trial")&&!rose){var k=KaiService.profile(p);int count=switch(r.get("trial").getAsString()){case"creation"->k.creationTrial;case"restoration"->k.restorationTrial;default->k.balanceTrial;};if(count<DivineForms.number(r,"count",1.0))return"Requires "+(int)DivineForms.number(r,"count",1.0)+" completed "+r.get("trial").getAsString()+" trials.";}
            if(r.has("skill")&&s.getSkills().getSkillLevel(r.get("skill").getAsString())<DivineForms.number(r,"level",1.0))return"Requires skill "+r.get("skill").getAsString()+" level "+DivineForms.number(r,"level",1.0);
            // For stack prerequisites, the JSON group is mapped to the race-specific group of a
            // matching stack definition when one exists; otherwise the raw group is used. The
            // mastery threshold defaults to 100.
            if(r.has("group")){String prerequisiteGroup=r.get("group").getAsString();if(DivineForms.flag(r,"stack",false)){var target=DivineForms.definitions(s.getCharacter().getRace()).stream().filter(v->v.stack()&&v.group().equals(r.get("group").getAsString())&&v.id().equals(r.get("form").getAsString())).findFirst();if(target.isPresent())prerequisiteGroup=target.get().groupFor(s.getCharacter().getRace());}double mastery=(DivineForms.flag(r,"stack",false)?s.getCharacter().getStackFormMasteries():s.getCharacter().getFormMasteries()).getMastery(prerequisiteGroup,r.get("form").getAsString());if(mastery<DivineForms.number(r,"mastery",100.0))return"Requires mastery of "+r.get("group").getAsString()+":"+r.get("form").getAsString();}
        }
        FormConfig.FormData nativeData=d.nativeData(s.getCharacter().getRace());
        // Incompatibility with the active main form is ignored when that form is in the target's
        // own group, so switching within a group is not blocked.
        if(s.getCharacter().hasActiveForm()&&!group(s,false).equals(d.groupFor(s.getCharacter().getRace()))&&nativeData.isIncompatibleWith(group(s,false),form(s,false)))return"Incompatible active main form.";
        if(s.getCharacter().hasActiveStackForm()&&nativeData.isIncompatibleWith(group(s,true),form(s,true)))return"Incompatible active stack form.";
        FormConfig.FormData main=s.getCharacter().getActiveFormData(),stack=s.getCharacter().getActiveStackFormData();String targetGroup=d.groupFor(s.getCharacter().getRace());
        // A stack form needs the active main form to be stackable and compatible. With no main
        // form active, this check passes.
        if(d.stack()&&main!=null&&(!main.getFormStackable()||main.isIncompatibleWith(targetGroup,d.id())))return"Active main form does not permit this stack form.";
        // Only main forms that keep stacks check the current stack form, because activate clears
        // the stack for the others.
        if(!d.stack()&&d.allowStacks()&&stack!=null&&stack.isIncompatibleWith(targetGroup,d.id()))return"Active stack form is incompatible with this form.";
        return"";}
    /**
     * "off" stops the session. Every request stores its tick, and one arriving fewer than 10 ticks
     * after the previous request is dropped, so rapid repeats keep being dropped. A negative
     * difference is not debounced. validate runs first so a stale session is cleared before the
     * toggle comparison, and requesting the form already active turns it off.
     */
    public static void activate(ServerPlayer p,String key){if(key.equals("off")){stop(p);return;}if(p.m_21023_(MainEffects.STUN.get())){KaiService.msg(p,"Cannot transform while stunned.");return;}int now=p.f_8924_.m_129921_();var last=LAST_ACTION.put(p.m_20148_(),now);if(last!=null&&now-last>=0&&now-last<10)return;StatsData s=stats(p);if(s==null)return;validate(p);var d=DivineForms.find(s.getCharacter().getRace(),key);String error=requirement(p,d);if(!error.isEmpty()){KaiService.msg(p,error);return;}Active old=ACTIVE.get(p.m_20148_());if(old!=null&&old.definition.key(old.race).equals(d.key(old.race))){stop(p);return;}
        // The cost is charged before stop, so a failed charge leaves the current form in place.
        // Testing-unlocked forms cost nothing.
        if(!DivineFormTesting.unlocked(p,d)&&!spend(p,d.resource(),d.activationCost())){KaiService.msg(p,"Requires "+d.activationCost()+" "+d.resource()+" energy.");return;}stop(p);var c=s.getCharacter();boolean stack=d.stack();
        // The current selection is captured before it is overwritten, so restoreSelection can put
        // it back when the form ends.
        String previousGroup=stack?c.getSelectedStackFormGroup():c.getSelectedFormGroup(),previousForm=stack?c.getSelectedStackForm():c.getSelectedForm();
        // A main form that does not allow stacks removes any active stack form.
        if(!stack&&!d.allowStacks())c.clearActiveStackForm(p);
        // Kai forms without potential stacking switch divine potential off and call dirty() on the
        // saved data.
        if(d.path().equals("kai") && !d.potentialStacking()){ KaiService.profile(p).divinePotentialActive=false; KaiSavedData.get(p.m_284548_()).dirty(); }
        String g=d.groupFor(c.getRace());if(stack){c.setActiveStackForm(g,d.id());c.setSelectedStackFormGroup(g);c.setSelectedStackForm(d.id());}else{c.setActiveForm(g,d.id());c.setSelectedFormGroup(g);c.setSelectedForm(d.id());}
        // The session's timing starts at the activation tick. sync sends the updated stats to the
        // player and to those tracking them.
        ACTIVE.put(p.m_20148_(),new Active(d,c.getRace(),s,DivineFormTiming.start(now),previousGroup,previousForm));sync(p);KaiService.msg(p,"Divine form active: "+DivineForms.title(c.getRace(),d));}
    /**
     * Returns true only when the amount was deducted. Zero is always free and negative amounts are
     * refused. Health needs strictly more than the amount, so the remaining health stays above
     * zero. Creation energy goes through CorruptKaiService while Corrupt Kai is active.
     * Destruction amounts above Integer.MAX_VALUE are refused before the int cast, and an unknown
     * resource is refused.
     */
    private static boolean spend(ServerPlayer p,String resource,long amount){if(amount==0)return true;StatsData s=stats(p);if(s==null||amount<0)return false;switch(resource){case"stamina":if(s.getResources().getCurrentStamina()<amount)return false;s.getResources().removeStamina(amount);break;case"ki":if(s.getResources().getCurrentEnergy()<amount)return false;s.getResources().removeEnergy(amount);break;case"health":if(p.m_21223_()<=amount)return false;p.m_21153_(p.m_21223_()-amount);break;case"creation":{var k=KaiService.profile(p);if(CorruptKaiService.active(k))return CorruptKaiService.spend(p,amount);if(k.creationEnergy<amount)return false;k.creationEnergy-=amount;KaiSavedData.get(p.m_284548_()).dirty();break;}case"destruction":if(amount>Integer.MAX_VALUE||!DestroyerPath.INSTANCE.spendEnergy(p,(int)amount))return false;break;default:return false;}return true;}
    /**
     * Only slots whose group DivineForms manages are cleared, so native DMZ forms are left alone.
     * A sync is sent only if something was cleared, but the selection is restored either way.
     */
    public static void stop(ServerPlayer p){Active a=ACTIVE.remove(p.m_20148_());StatsData s=stats(p);if(s==null)return;boolean changed=false;for(boolean b:List.of(false,true)){if(!DivineForms.managed(group(s,b)))continue;if(b)s.getCharacter().clearActiveStackForm(p);else s.getCharacter().clearActiveForm(p);changed=true;}restoreSelection(s,a);if(changed)sync(p);}
    /**
     * The selection is restored only if it is still on a managed group. When the stats object or
     * the race changed since activation, it is blanked instead.
     */
    private static void restoreSelection(StatsData s,Active a){if(a==null)return;var c=s.getCharacter();boolean stack=a.definition.stack();if(!DivineForms.managed(stack?c.getSelectedStackFormGroup():c.getSelectedFormGroup()))return;boolean same=a.stats==s&&a.race.equals(c.getRace());if(stack){c.setSelectedStackFormGroup(same?a.previousGroup:"");c.setSelectedStackForm(same?a.previousForm:"");}else{c.setSelectedFormGroup(same?a.previousGroup:"");c.setSelectedForm(same?a.previousForm:"");}}
    /**
     * True only for an authorized Kai-path session whose form does not allow potential stacking.
     */
    public static boolean kaiFormActive(ServerPlayer p){Active a=ACTIVE.get(p.m_20148_());return a!=null&&a.definition.path().equals("kai")&&!a.definition.potentialStacking()&&authorized(p,a.stats);}
    /**
     * Every condition must hold: the same stats instance, the same race, the active group and form
     * matching the session in its slot, and requirements still met. requirement is re-run on every
     * call.
     */
    public static boolean authorized(ServerPlayer p,StatsData s){Active a=ACTIVE.get(p.m_20148_());return a!=null&&a.stats==s&&a.race.equals(s.getCharacter().getRace())&&a.group().equals(group(s,a.definition.stack()))&&a.form().equals(form(s,a.definition.stack()))&&requirement(p,a.definition).isEmpty();}
    /**
     * Returns 1 unless an available definition matches the current form. On the server, a matching
     * authorized session for that slot is also needed. Elsewhere the session checks are skipped,
     * and corruption is read from ClientCorruptKaiState, gated by config. The mastery value feeds
     * d.stat, and the result is then passed through CorruptKaiService.boost.
     */
    public static double formMultiplier(StatsData s,String stat){return formMultiplier(s,stat,false);}public static double formMultiplier(StatsData s,String stat,boolean stack){var d=DivineForms.find(s.getCharacter().getRace(),group(s,stack),form(s,stack));if(d==null||!DivineForms.available(d)||(s.getPlayer() instanceof ServerPlayer sp&&!authorized(sp,s)))return 1;if(s.getPlayer() instanceof ServerPlayer p1){Active session=ACTIVE.get(p1.m_20148_());if(session==null||session.definition.stack()!=stack||!session.group().equals(group(s,stack))||!session.form().equals(form(s,stack)))return 1;}double m=(stack?s.getCharacter().getStackFormMasteries():s.getCharacter().getFormMasteries()).getMastery(group(s,stack),form(s,stack));boolean corrupt=s.getPlayer() instanceof ServerPlayer player?CorruptKaiService.active(player):DivinePowerConfig.corruptionEnabled()&&s.getPlayer()!=null&&ClientCorruptKaiState.active(s.getPlayer().m_20148_());return CorruptKaiService.boost(d.stat(stat,m),stat,corrupt,d);} 
    /**
     * With no session, any managed form is stopped. The session ends if the stats were replaced,
     * the race changed, the definition vanished or changed options, or authorization fails. The
     * other slot's managed form is cleared because one session covers one slot. When ticks elapse,
     * drain × seconds is charged (drain 5 over 2 seconds costs 10). Mastery is capped at 100, and
     * the refreshed definition is stored back into the session.
     */
    public static void validate(ServerPlayer p){StatsData s=stats(p);if(s==null)return;Active a=ACTIVE.get(p.m_20148_());if(a==null){if(DivineForms.managed(group(s,false))||DivineForms.managed(group(s,true)))stop(p);return;}var d=DivineForms.find(s.getCharacter().getRace(),a.group(),a.form());if(a.stats!=s||!a.race.equals(s.getCharacter().getRace())||d==null||!d.options().equals(a.definition.options())||!authorized(p,s)){stop(p);return;}var c=s.getCharacter();boolean otherStack=!a.definition.stack();if(DivineForms.managed(group(s,otherStack))){if(otherStack)c.clearActiveStackForm(p);else c.clearActiveForm(p);sync(p);}if(!a.definition.stack()&&!a.definition.allowStacks()&&c.hasActiveStackForm()){c.clearActiveStackForm(p);sync(p);}if(a.definition.path().equals("kai") && !a.definition.potentialStacking() && KaiService.profile(p).divinePotentialActive){KaiService.profile(p).divinePotentialActive=false;KaiSavedData.get(p.m_284548_()).dirty();}DivineFormTiming.Step step=a.timing.advance(p.f_8924_.m_129921_());if(step.next().equals(a.timing))return;if(!DivineFormTesting.unlocked(p,a.definition)&&!spend(p,a.definition.resource(),(long)a.definition.drain()*step.seconds())){stop(p);KaiService.msg(p,"Divine form ended: energy depleted.");return;}if(step.masteryPeriods()>0){var mastery=a.definition.stack()?c.getStackFormMasteries():c.getFormMasteries();double before=mastery.getMastery(a.group(),a.form());mastery.setMastery(a.group(),a.form(),DivineFormTiming.masteryAfter(before,step.masteryPeriods(),a.definition.masterySeconds()),100.0);if(mastery.getMastery(a.group(),a.form())!=before)sync(p);}ACTIVE.put(p.m_20148_(),new Active(d,a.race,s,step.next(),a.previousGroup,a.previousForm));}
    /**
     * Runs only in the START phase and only for server players. validate runs first so the radial
     * reflects the state after validation.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase==TickEvent.Phase.START&&e.player instanceof ServerPlayer p){validate(p);syncRadialVisibility(p);}}
    /**
     * Without a character, an empty set is stored, and a packet is sent only if the previous set
     * was non-empty. Keys cover only Kai definitions that currently pass requirement. Set equality
     * decides resends, so a change in order alone sends nothing.
     */
    private static void syncRadialVisibility(ServerPlayer p){StatsData s=stats(p);if(s==null||!s.getStatus().isHasCreatedCharacter()){var previous=RADIAL_VISIBILITY.put(p.m_20148_(),Set.of());if(previous!=null&&!previous.isEmpty())KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new KaiNetwork.SyncDivineRadialPacket(List.of()));return;}LinkedHashSet<String> keys=new LinkedHashSet<>();String race=s.getCharacter().getRace();for(var d:DivineForms.definitions(race))if(d.path().equals("kai")&&requirement(p,d).isEmpty())keys.add(d.key(race));var previous=RADIAL_VISIBILITY.put(p.m_20148_(),Set.copyOf(keys));if(!keys.equals(previous))KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new KaiNetwork.SyncDivineRadialPacket(List.copyOf(keys)));}
    /**
     * A load failure is logged and the existing definitions are kept. validateLive runs in either
     * case.
     */
    @SubscribeEvent public static void started(ServerStartedEvent e){try{DivineFormFiles.start(FMLPaths.CONFIGDIR.get().resolve("dragonminez"),ConfigManager.getAllRaceCharacters().keySet(),DivineFormAdmin.snapshot());}catch(IOException|RuntimeException error){LoggerFactory.getLogger(DivinePowerService.class).error("Could not load DMZ divine form files; existing definitions retained: {}",error.getMessage());}DivineFormAdmin.validateLive();}
    /**
     * Stopping on login clears managed forms left in stored stats, since ACTIVE has no session for
     * the player yet.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){if(e.getEntity() instanceof ServerPlayer p){stop(p);DivineFormAdmin.sendSettings(p);}}
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e){if(e.getEntity() instanceof ServerPlayer p)stop(p);}
    /**
     * Removing the per-player entries keeps the maps from growing with players who have left.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(e.getEntity() instanceof ServerPlayer p){stop(p);LAST_ACTION.remove(p.m_20148_());RADIAL_VISIBILITY.remove(p.m_20148_());AngelPowerService.clear(p);}}
    /**
     * Clearing every map keeps sessions and debounce ticks from carrying into a later server start
     * in the same process.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e){ACTIVE.clear();LAST_ACTION.clear();RADIAL_VISIBILITY.clear();DivineFormFiles.clear();}
    @SubscribeEvent public static void death(LivingDeathEvent e){if(e.getEntity() instanceof ServerPlayer p){stop(p);AngelPowerService.clear(p);}}
    /**
     * admin, reload and testing are gated by a requires check at level 2. "form <id>" routes to
     * activate and always returns 1, because activate reports refusals by message. reload returns
     * 0 and shows the message on IOException.
     */
    @SubscribeEvent public static void commands(RegisterCommandsEvent e){e.getDispatcher().register(Commands.m_82127_("divinepower").executes(c->{open(c.getSource().m_81375_());return 1;}).then(Commands.m_82127_("off").executes(c->{stop(c.getSource().m_81375_());return 1;})).then(Commands.m_82127_("admin").requires(c->c.m_6761_(2)).executes(c->{DivineFormAdmin.open(c.getSource().m_81375_(),"");return 1;})).then(Commands.m_82127_("reload").requires(c->c.m_6761_(2)).executes(c->{try{DivineFormFiles.reload();DivineFormAdmin.reloaded(c.getSource().m_81377_());c.getSource().m_288197_(()->Component.m_237113_("Reloaded divine forms from config/dragonminez."),false);return 1;}catch(IOException error){c.getSource().m_81352_(Component.m_237113_(error.getMessage()));return 0;}})).then(Commands.m_82127_("testing").requires(c->c.m_6761_(2)).executes(c->{ServerPlayer self=c.getSource().m_81375_();DivineFormTesting.open(self,self,"");return 1;}).then(Commands.m_82129_("player",EntityArgument.m_91466_()).executes(c->{DivineFormTesting.open(c.getSource().m_81375_(),EntityArgument.m_91474_(c,"player"),"");return 1;}))).then(Commands.m_82127_("form").then(Commands.m_82129_("id",StringArgumentType.string()).executes(c->{activate(c.getSource().m_81375_(),StringArgumentType.getString(c,"id"));return 1;}))));}
    public static void open(ServerPlayer p){if(stats(p)==null)return;KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new KaiNetwork.OpenDivinePowerPacket(snapshot(p)));}
    /**
     * Kai forms that fail requirement are left out, while other paths are listed with their
     * reason. Reason honours testing unlocks, but NormalReason is computed with ignore false.
     * Detail shows base multipliers, plus Corrupt Kai boosted values when Rosé access applies.
     */
    static CompoundTag snapshot(ServerPlayer p){CompoundTag root=new CompoundTag();ListTag list=new ListTag();StatsData s=stats(p);if(s==null)return root;String race=s.getCharacter().getRace();for(var d:DivineForms.definitions(race)){String reason=requirement(p,d);if(d.path().equals("kai")&&!reason.isEmpty())continue;CompoundTag t=new CompoundTag();t.m_128359_("Id",d.id());t.m_128359_("Key",d.key(race));t.m_128359_("Group",d.groupFor(race));t.m_128359_("Name",DivineForms.title(race,d));t.m_128359_("Reason",reason);double mastery=(d.stack()?s.getCharacter().getStackFormMasteries():s.getCharacter().getFormMasteries()).getMastery(d.groupFor(race),d.id());t.m_128379_("TestUnlocked",DivineFormTesting.unlocked(p,d));t.m_128359_("Path",d.path());t.m_128347_("Mastery",mastery);t.m_128379_("Enabled",DivineForms.available(d));t.m_128359_("NormalReason",requirement(p,d,false));boolean corrupt=CorruptKaiService.roseAccess(KaiService.profile(p),d);t.m_128359_("Detail",d.description()+"\n"+d.path()+" / "+d.groupName()+(d.stack()?" (stack)":"")+"\nSTR "+d.stat("STR",mastery)+"x, DEF "+d.stat("DEF",mastery)+"x, PWR "+d.stat("PWR",mastery)+"x\nMastery "+String.format(Locale.ROOT,"%.1f",mastery)+"/100; "+d.masterySeconds()+" active seconds\nCost "+d.activationCost()+" "+d.resource()+" + "+d.drain()+"/s; rank "+d.rank()+(corrupt?"\nCorrupt Kai: +"+d.corruptKaiBonusPercent()+"% after mastery. Effective STR "+CorruptKaiService.boost(d.stat("STR",mastery),"STR",true,d)+"x, SKP "+CorruptKaiService.boost(d.stat("SKP",mastery),"SKP",true,d)+"x, PWR "+CorruptKaiService.boost(d.stat("PWR",mastery),"PWR",true,d)+"x, DEF "+CorruptKaiService.boost(d.stat("DEF",mastery),"DEF",true,d)+"x":""));list.add(t);} 
        // Without a session, Active and ActiveName fall back to the stats' main active form. When
        // Corrupt Kai is earned, the energy line shows corrupt energy against its cap instead of
        // the creation and destruction totals.
        var active=ACTIVE.get(p.m_20148_());root.m_128359_("Active",active==null?s.getCharacter().getActiveForm():active.form());root.m_128359_("ActiveGroup",active==null?s.getCharacter().getActiveFormGroup():active.group());root.m_128359_("ActiveName",active==null?s.getCharacter().getActiveForm():DivineForms.title(race,active.definition));root.m_128365_("Forms",list);String energy="Creation "+KaiService.profile(p).creationEnergy+" | Destruction "+DestroyerPath.INSTANCE.energy(p);boolean corruptKai=CorruptKaiService.earned(KaiService.profile(p));root.m_128379_("CorruptKai",corruptKai);if(corruptKai){energy="Corrupt Energy "+CorruptKaiService.energy(p)+"/"+DivinePowerConfig.CORRUPT_CAP.get();root.m_128359_("Corruption",CorruptKaiService.status(p));}root.m_128359_("Energy",energy);
        root.m_128359_("Stacking","Each form's stacking rules are configured by the server.");
        root.m_128379_("Admin",p.m_20310_(2));
        return root;}
}
