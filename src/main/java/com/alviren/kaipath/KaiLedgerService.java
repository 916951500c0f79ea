/*
 * Keeps a per-universe ledger of Kai planet creations and restorations, credits each one to a
 * universe balance, and handles Kai appeals against destruction decrees. created and restored work
 * out a universe and pass to complete, which writes the world record, credits either
 * UltraLedgerCompat (when installed) or KaiLedgerData's local balance, and logs an event. open
 * checks access, imports legacy records from KaiSavedData, refreshes appeals, then sends a
 * KaiLedgerSnapshot to the client. Appeals go from appeal (Pending) to decide (approved, denied or
 * expired); refreshAppeals, called from the tick handler and before views, expires stale appeals
 * and announces new decrees. World records, appeals, claims and events all live in KaiLedgerData.
 */
package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DeepSpaceSavedData;
import com.butterjaffa.noeabosses.DeepSpaceTravel;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.DestroyerRoleSavedData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered on the mod event bus so the static tick and login handlers below receive server
 * events.
 */
@Mod.EventBusSubscriber(modid = "kaipath")
public final class KaiLedgerService {
    private static final Logger LOG=LoggerFactory.getLogger("KaiLedger");

    private KaiLedgerService(){}

    /**
     * Parses the pool text from index 9 onward as an integer: a pool with "11" from index 9 gives
     * office 11. No pool gives 0.
     */
    public static int office(KaiProfile k){
        String pool=DivineLinkService.universePool(k.pool);
        return pool==null?0:Integer.parseInt(pool.substring(9));
    }

    /**
     * Serves as the operator flag that widens viewing (mayView) and deciding (pending, decide)
     * rights.
     */
    public static boolean operator(ServerPlayer p){
        return p.f_8924_.m_6846_().m_11303_(p.m_36316_());
    }

    /** Operators can view every universe; others only the universe of their own office. */
    public static boolean mayView(KaiRank rank, boolean op, int office, int requested){
        return KaiMenuAccess.allowed(rank,op)
            && KaiLedgerData.validUniverse(requested)
            && (op||office==requested);
    }

    /**
     * No operator bypass here, unlike mayView and mayDecide: only a SUPREME_KAI whose office
     * equals the universe may appeal.
     */
    public static boolean mayAppeal(KaiRank rank, int office, int universe){
        return rank==KaiRank.SUPREME_KAI&&office==universe&&KaiLedgerData.validUniverse(universe);
    }

    /**
     * Operators may decide for any valid universe; anyone else must hold DESTROYER rank with an
     * office matching the universe.
     */
    public static boolean mayDecide(boolean op, DestroyerRank rank, int office, int universe){
        return KaiLedgerData.validUniverse(universe) && (op
            || rank==DestroyerRank.DESTROYER && office==universe);
    }

    /**
     * Logs only the exception text; each caller picks its own fallback value or message
     * afterwards.
     */
    private static void unavailable(Exception ex){ LOG.warn("Kai Ledger could not access DMZ Ultra: {}", ex.toString()); }

    /**
     * The universe comes from the body's x and z; if the lookup throws, u stays 0 and complete
     * still records the world.
     */
    public static void created(ServerPlayer p, BalancePlanetRecord body, int faction){
        int u=0;
        try{ u=UltraLedgerCompat.universeAt(p.f_8924_,body.x(),body.z()); }catch(ReflectiveOperationException ex){ unavailable(ex); }
        complete(p,body.id(),u,"Created",body.bodyKind(),faction,body);
    }

    /**
     * Resolves the universe in three steps, each tried only while the previous result is not a
     * valid universe: the stored record, then a lookup by planet id, then the player's saved
     * return coordinates. A null body means no coordinates are written.
     */
    public static void restored(ServerPlayer p, long planet, int kind, int faction){
        int u=0;
        CompoundTag known=KaiLedgerData.get(p.f_8924_).world(planet);
        if(known!=null) u=known.m_128451_("Universe");
        if(!KaiLedgerData.validUniverse(u)){
            try{ u=UltraLedgerCompat.universeOf(p.f_8924_,planet); }catch(ReflectiveOperationException ex){ unavailable(ex); }
        }
        CompoundTag tag=p.getPersistentData();
        // The return coordinates are used only when the player is on the planet-surface dimension
        // and the saved deep-space planet id is this planet, so a return point from another planet
        // is never used.
        if(!KaiLedgerData.validUniverse(u)
            && p.m_284548_().m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)
            && tag.m_128454_("NoeaDeepSpacePlanetId")==planet
            && tag.m_128441_("NoeaDeepSpaceReturnX")&&tag.m_128441_("NoeaDeepSpaceReturnZ")){
            try{ u=UltraLedgerCompat.universeAt(p.f_8924_,tag.m_128459_("NoeaDeepSpaceReturnX"),tag.m_128459_("NoeaDeepSpaceReturnZ")); }
            catch(ReflectiveOperationException ex){ unavailable(ex); }
        }
        complete(p,planet,u,"Restored",kind,faction,null);
    }

    /**
     * Writes the world record, credits the balance and logs the event, once for each action and
     * planet pair.
     */
    private static void complete(ServerPlayer p,long planet,int u,String action,int kind,int faction,BalancePlanetRecord body){
        KaiLedgerData data=KaiLedgerData.get(p.f_8924_);
        // claim returns false once this action is already recorded for the planet; nothing is
        // written or credited a second time.
        if(!data.claim(action,planet)) return;
        // Fields are merged into the existing record, so a Created timestamp or coordinates from
        // an earlier action survive a restoration.
        CompoundTag w=data.world(planet); if(w==null) w=new CompoundTag();
        w.m_128356_("Planet",planet); w.m_128405_("Universe",u); w.m_128359_("Name",worldName(p.f_8924_,planet));
        w.m_128405_("Kind",kind); w.m_128405_("Faction",faction); w.m_128359_("LastAction",action);
        w.m_128362_("Actor",p.m_20148_()); w.m_128359_("Who",p.m_36316_().getName());
        w.m_128356_("Updated",System.currentTimeMillis());
        // Only creation sets Created, so a later restoration keeps the original creation time.
        if(action.equals("Created")) w.m_128356_("Created",System.currentTimeMillis());
        // Coordinates are stored only on the created path; restored passes a null body.
        if(body!=null){ w.m_128379_("Coordinates",true); w.m_128347_("X",body.x()); w.m_128347_("Y",body.y()); w.m_128347_("Z",body.z()); }
        data.world(w);
        double delta=0; String status;
        // With no valid universe, the world is still saved and the event is logged with a delta of
        // 0.
        if(!KaiLedgerData.validUniverse(u)) status="Universe unresolved; no balance credited.";
        else{
            double gain=action.equals("Created")?KaiLedgerConfig.CREATED.get():KaiLedgerConfig.RESTORED.get();
            try{
                // Uses the shared balance when installed, with a reason such as "Kai planet
                // restored"; otherwise the local balance. delta is whatever the chosen call
                // returns. Universe 7 with delta 5 in standalone mode gives "Universe 7 balance
                // +5.00 (standalone)".
                delta=UltraLedgerCompat.installed()
                    ?UltraLedgerCompat.add(p.f_8924_,u,gain,"Kai planet "+action.toLowerCase(Locale.ROOT),p.m_36316_().getName())
                    :data.addLocal(u,gain);
                status=String.format(Locale.ROOT,"Universe %d balance %+.2f%s",u,delta,UltraLedgerCompat.installed()?"":" (standalone)");
            }catch(ReflectiveOperationException ex){ unavailable(ex); status="Ultra balance unavailable; no reward retry scheduled."; }
        }
        // The event is logged on every path that passed the claim, including unresolved and failed
        // credits, so the history shows why no balance moved.
        data.event(u,action,planet,p.m_36316_().getName(),BalanceService.bodyLabel(kind)+"; "+status,delta);
        KaiService.msg(p,status);
    }

    /**
     * Uses the planet name from DeepSpaceSavedData and falls back to "World 42" for planet 42 when
     * the name is blank.
     */
    private static String worldName(net.minecraft.server.MinecraftServer server,long id){
        String name=DeepSpaceSavedData.get(server.m_129783_()).getPlanetName(id);
        return name.isBlank()?"World "+id:name;
    }

    /**
     * Adds an "Office" history entry with planet 0 and delta 0. It is dropped silently when the
     * player has no valid office.
     */
    public static void officeEvent(ServerPlayer p,String detail){
        KaiProfile k=KaiService.profile(p); int u=office(k);
        if(KaiLedgerData.validUniverse(u))
            KaiLedgerData.get(p.f_8924_).event(u,"Office",0,p.m_36316_().getName(),detail,0);
    }

    /**
     * Backfills ledger records for planets that KaiSavedData knows but the ledger lacks. Imports
     * carry no Updated or Who, so snapshot shows their date and last Kai as Unknown.
     */
    private static void importLegacy(ServerPlayer p){
        KaiSavedData saved=KaiSavedData.get(p.m_284548_());
        KaiLedgerData ledger=KaiLedgerData.get(p.f_8924_);
        for(BalancePlanetRecord body:saved.balancePlanets()){
            // Planets with an existing record are skipped; if the universe lookup throws, the
            // planet is skipped unclaimed, so a later open tries it again.
            if(ledger.world(body.id())!=null) continue; int u=0;
            try{u=UltraLedgerCompat.universeAt(p.f_8924_,body.x(),body.z());}catch(ReflectiveOperationException ex){continue;}
            CompoundTag w=new CompoundTag(); w.m_128356_("Planet",body.id()); w.m_128405_("Universe",u);
            w.m_128359_("Name",worldName(p.f_8924_,body.id())); w.m_128405_("Kind",body.bodyKind());
            // A missing restored faction becomes 0, which snapshot displays as Uninhabited.
            w.m_128405_("Faction",Optional.ofNullable(saved.restoredFaction(body.id())).orElse(0));
            w.m_128379_("Coordinates",true); w.m_128347_("X",body.x()); w.m_128347_("Y",body.y()); w.m_128347_("Z",body.z());
            // Claiming Created here stops a later created call for the same planet from crediting
            // the balance again.
            w.m_128359_("LastAction","Legacy creation; date/creator unknown"); ledger.world(w); ledger.claim("Created",body.id());
        }
        for(long id:saved.restoredPlanets()){
            // Restored is claimed before the record check, so every legacy restoration stays
            // uncredited, even one whose universe lookup then fails and leaves no record.
            ledger.claim("Restored",id); CompoundTag w=ledger.world(id); if(w!=null) continue; int u=0;
            try{u=UltraLedgerCompat.universeOf(p.f_8924_,id);}catch(ReflectiveOperationException ex){continue;}
            w=new CompoundTag(); w.m_128356_("Planet",id); w.m_128405_("Universe",u);
            w.m_128359_("Name",worldName(p.f_8924_,id)); w.m_128405_("Faction",Optional.ofNullable(saved.restoredFaction(id)).orElse(0));
            w.m_128359_("LastAction","Legacy restoration; date/creator unknown"); ledger.world(w);
        }
    }

    public static void open(ServerPlayer p,int requested){
        KaiProfile k=KaiService.profile(p); boolean op=operator(p);
        // A request of 0 means the player's own office, or universe 7 when office is 0; a player
        // with no office then needs operator rights, since office 0 never equals 7.
        int u=requested==0?(office(k)>0?office(k):7):requested;
        // Access is checked before any import or refresh, so a refused player causes no ledger
        // writes.
        if(!mayView(k.rank,op,office(k),u)){KaiService.msg(p,"You are not on this path yet. Speak with a Supreme Kai to learn more."); return;}
        importLegacy(p); refreshAppeals(p.f_8924_);
        // The snapshot is built after refreshAppeals, so expired appeals already show their closed
        // status.
        KaiNetwork.CHANNEL.sendTo(new KaiNetwork.OpenKaiLedgerPacket(snapshot(p,u,op)),p.f_8906_.f_9742_,net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Plain rows carry planet 0, time 0 and no appeal button; titles are clipped to 256 characters
     * and details to 8192.
     */
    private static KaiLedgerSnapshot.Row row(int tab,String title,String detail){
        return new KaiLedgerSnapshot.Row(tab,clip(title,256),clip(detail,8192),0,0,false);
    }

    /**
     * Keeps max-3 characters plus "...", so a 300-character string with max 256 becomes exactly
     * 256. Strings at or under max are returned unchanged.
     */
    private static String clip(String s,int max){return s.length()>max?s.substring(0,max-3)+"...":s;}

    /**
     * Tabs are numbered 0 summary, 1 worlds, 2 decrees and appeals, 3 Kai roster, 4 history. The
     * full list is cut to 320 rows at the end, so the history tab loses rows first.
     */
    public static KaiLedgerSnapshot snapshot(ServerPlayer p,int u,boolean op){
        KaiProfile k=KaiService.profile(p); KaiSavedData saved=KaiSavedData.get(p.m_284548_()); KaiLedgerData data=KaiLedgerData.get(p.f_8924_);
        // Starts from the local balance; when the shared ledger is installed, that balance
        // replaces it, or a failure shows 0 with an "unavailable" source.
        List<KaiLedgerSnapshot.Row> rows=new ArrayList<>(); double balance=data.localBalance(u); String source="Standalone balance";
        if(UltraLedgerCompat.installed()){
            try{
                balance=UltraLedgerCompat.balance(p.f_8924_,u);
                source="DMZ Ultra shared universe balance";
            }catch(ReflectiveOperationException ex){ source="Ultra balance unavailable"; balance=0; }
        }
        // The roster list is indexed from zero, so universe 1 is element 0; u must lie between 1
        // and the roster's size.
        KaiUniverseRoster roster=KaiUniverseRoster.collect(saved,p.f_8924_).get(u-1);
        rows.add(row(0,"Universe "+u,String.join("\n",roster.tooltipLines())+
            "\n\nYour rank: "+k.rank.displayName()+"\nYour Creation Energy: "+k.creationEnergy+
            "\n\nPlanet creation gain: +"+KaiLedgerConfig.CREATED.get()+"\nRestoration gain: +"+KaiLedgerConfig.RESTORED.get()+
            "\nAppeal cost: "+KaiLedgerConfig.APPEAL_COST.get()+" Creation Energy\n"+source));
        // Duty and partnership details appear only when the viewer is looking at their own office
        // universe.
        if(office(k)==u) rows.add(row(0,"Divine partnership & duties",
            "Destroyer: "+DivineLinkService.destroyerName(p)+"\nDivine Bond: "+k.divineBond+"/100\n"+
            "Creation duty: "+k.dutyCreation+"/"+saved.supremeDutyCreation()+"\nRestoration duty: "+k.dutyRestoration+"/"+saved.supremeDutyRestoration()+
            "\nBalance duty: "+k.dutyBalance+"/"+saved.supremeDutyBalance()));
        if(UltraLedgerCompat.installed()){
            try{rows.add(row(0,"Shared balance history",String.join("\n",UltraLedgerCompat.balanceHistory(p.f_8924_,u))));}
            catch(ReflectiveOperationException ignored){}
        }
        // World records are shown newest Updated first, at most 80 of them.
        data.worlds(u).stream().sorted(Comparator.comparingLong((CompoundTag t)->t.m_128454_("Updated")).reversed()).limit(80).forEach(w->{
            String info="Planet ID: "+w.m_128454_("Planet")+"\nUniverse: "+u+"\nType: "+
                (w.m_128441_("Kind")?BalanceService.bodyLabel(w.m_128451_("Kind")):"Unknown")+"\nPopulation: "+
                (w.m_128451_("Faction")==0?"Uninhabited":RestorationService.restorationLabel(w.m_128451_("Faction")))+"\nRecord: "+w.m_128461_("LastAction")+
                "\nLast Kai: "+(w.m_128441_("Who")?w.m_128461_("Who"):"Unknown")+"\nDate: "+date(w.m_128454_("Updated"));
            // Coordinates are rounded to whole numbers for display.
            if(w.m_128471_("Coordinates")) info+=String.format(Locale.ROOT,"\nSpace coordinates: %.0f, %.0f, %.0f",w.m_128459_("X"),w.m_128459_("Y"),w.m_128459_("Z"));
            rows.add(row(1,w.m_128461_("Name"),info));
        });
        try{
            // Shows at most 40 decrees for this universe. The row keeps the planet and decree time
            // so the client can send them back to appeal; the button shows only when no appeal
            // exists, the viewer may appeal and the decree is appealable now.
            for(UltraLedgerCompat.Decree d:UltraLedgerCompat.decrees(p.f_8924_).stream().filter(d->d.universe()==u).limit(40).toList()){
                CompoundTag a=data.appeal(d.planet(),d.at());
                String state=a==null?"Not submitted":a.m_128461_("Status");
                rows.add(new KaiLedgerSnapshot.Row(2,clip(d.world().isBlank()?"World "+d.planet():d.world(),256),
                    "Planet ID: "+d.planet()+"\nDestroyer: "+d.by()+"\nAnnounced: "+date(d.at())+"\nDeadline: "+date(d.until())+
                    "\nDecree: "+(d.state()==0?"Announced":"Standing")+
                    "\nAppeal: "+state+"\n\nA successful appeal requires the assigned Destroyer's approval.",
                    d.planet(),d.at(),a==null&&mayAppeal(k.rank,office(k),u)&&d.appealable(System.currentTimeMillis())));
            }
        }catch(ReflectiveOperationException ex){ rows.add(row(2,"Ultra connection unavailable","Destruction decrees could not be read.")); }
        if(!UltraLedgerCompat.installed()) rows.add(row(2,"DMZ Ultra not installed","Destruction decrees and appeals require DMZ Ultra 0.2.9."));
        // Recorded appeals for this universe, newest submission first, at most 30.
        data.appeals().stream().filter(a->a.m_128451_("Universe")==u).sorted(Comparator.comparingLong((CompoundTag t)->t.m_128454_("At")).reversed()).limit(30).forEach(a->rows.add(row(2,"Appeal: "+a.m_128461_("Status"),
            "World: "+a.m_128461_("World")+"\nPlanet ID: "+a.m_128454_("Planet")+"\nKai: "+a.m_128461_("Who")+
            "\nSubmitted: "+date(a.m_128454_("At"))+"\nStatus: "+a.m_128461_("Status"))));
        // Lists at most 60 profiles whose office is this universe and whose rank passes
        // KaiOutfit.canWear.
        saved.profiles().stream().filter(x->office(x)==u&&KaiOutfit.canWear(x.rank)).limit(60).forEach(x->{
            String name=DivineCharacters.name(p.f_8924_,x.player); boolean online=DivineCharacters.online(p.f_8924_,x.player);
            rows.add(row(3,name,x.rank.displayName()+"\nUniverse "+u+"\n"+(online?"Online":"Offline")+
                "\nCreation trial: "+x.creationTrial+"\nRestoration trial: "+x.restorationTrial+"\nBalance trial: "+x.balanceTrial));
        });
        // The copy is reversed so the last entry of history(u) is shown first.
        List<CompoundTag> events=new ArrayList<>(data.history(u)); Collections.reverse(events);
        for(CompoundTag e:events) rows.add(row(4,e.m_128461_("Action")+" - "+e.m_128461_("Who"),date(e.m_128454_("At"))+
            "\nPlanet ID: "+e.m_128454_("Planet")+"\n"+e.m_128461_("Detail")+String.format(Locale.ROOT,"\nBalance change: %+.2f",e.m_128459_("Delta"))));
        return new KaiLedgerSnapshot(u,balance,source,op,KaiLedgerConfig.APPEAL_COST.get(),rows.stream().limit(320).toList());
    }

    /**
     * Non-positive timestamps show "Unknown"; others are formatted in the JVM's default time zone.
     */
    private static String date(long at){return at<=0?"Unknown":new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(at));}

    /**
     * Prefers the online player's name, then the server's profile cache, and finally the UUID as
     * text.
     */
    private static String playerName(net.minecraft.server.MinecraftServer s,UUID id){
        ServerPlayer online=s.m_6846_().m_11259_(id); if(online!=null) return online.m_36316_().getName();
        return s.m_129927_().m_11002_(id).map(g->g.getName()).orElse(id.toString());
    }

    /**
     * Checks run in order: a decree matching both planet and time, appealable now, planet not
     * destroyed, and the caller allowed to appeal in that universe. Then come the one-appeal check
     * and the energy check, and only after these is anything written.
     */
    public static void appeal(ServerPlayer p,long planet,long at){
        KaiProfile k=KaiService.profile(p); KaiLedgerData data=KaiLedgerData.get(p.f_8924_);
        try{
            UltraLedgerCompat.Decree d=UltraLedgerCompat.decrees(p.f_8924_).stream().filter(x->x.planet()==planet&&x.at()==at).findFirst().orElse(null);
            if(d==null||!d.appealable(System.currentTimeMillis())||isDestroyed(p.f_8924_,planet)||!mayAppeal(k.rank,office(k),d.universe())){
                KaiService.msg(p,"Only the assigned Supreme Kai may appeal an active, announced decree before its deadline."); return;
            }
            // Appeals are keyed by planet and decree time, so each decree takes one appeal,
            // whatever its outcome.
            if(data.appeal(planet,at)!=null){KaiService.msg(p,"An appeal has already been submitted for this decree.");return;}
            int cost=KaiLedgerConfig.APPEAL_COST.get();
            if(k.creationEnergy<cost){KaiService.msg(p,"An appeal requires "+cost+" Creation Energy."); return;}
            CompoundTag a=new CompoundTag(); a.m_128356_("Planet",planet); a.m_128356_("DecreeAt",at); a.m_128405_("Universe",d.universe());
            a.m_128362_("Kai",p.m_20148_()); a.m_128359_("Who",p.m_36316_().getName()); a.m_128359_("World",d.world());
            a.m_128359_("Status","Pending"); a.m_128356_("At",System.currentTimeMillis()); data.appeal(a);
            // Energy is deducted only after the appeal is stored; with 50 energy and a cost of 20
            // the Kai keeps 30. dirty() makes KaiSavedData save the change.
            k.creationEnergy-=cost; KaiSavedData.get(p.m_284548_()).dirty();
            data.event(d.universe(),"Appeal submitted",planet,p.m_36316_().getName(),d.world(),0);
            KaiService.msg(p,"Your appeal has been recorded. The assigned Destroyer must approve it; the destruction deadline is unchanged.");
            // Only online players who pass canDecide are notified; operators without a Destroyer
            // assignment see the appeal through pending.
            for(ServerPlayer god:p.f_8924_.m_6846_().m_11314_()) if(canDecide(god,d.universe())) notifyAppeal(god,a);
        }catch(ReflectiveOperationException ex){ unavailable(ex); KaiService.msg(p,"The Destroyer Ledger is unavailable. No Creation Energy was spent."); }
        // Reopens the ledger at the player's office on every path, so the client view refreshes
        // after success or refusal.
        open(p,office(k));
    }

    /**
     * Works out the Destroyer's office from its assignment's pool in the same way as office, and
     * always passes op=false. No assignment means false.
     */
    private static boolean canDecide(ServerPlayer p,int universe){
        DestroyerRoleSavedData.Assignment assignment=DestroyerRoleSavedData.get(p.m_284548_()).assignment(p.m_20148_());
        String pool=assignment==null?null:UltraUniverseCompat.destroyerPoolFor(assignment.poolId());
        int office=pool==null?0:Integer.parseInt(pool.substring(9));
        return assignment!=null&&mayDecide(false,assignment.rank(),office,universe);
    }

    /**
     * The buttons run "/kai appeal accept|deny <planet> <decreeAt>", the same planet and time key
     * that decide looks up.
     */
    private static void notifyAppeal(ServerPlayer god,CompoundTag a){
        long id=a.m_128454_("Planet");
        KaiService.msg(god,"Kai appeal from "+a.m_128461_("Who")+" for "+a.m_128461_("World")+" (Universe "+a.m_128451_("Universe")+").");
        god.m_213846_(net.minecraft.network.chat.Component.m_237113_("[Approve appeal] ")
            .m_130938_(s->s.m_178520_(0xFFA6C9).m_131142_(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,"/kai appeal accept "+id+" "+a.m_128454_("DecreeAt"))))
            .m_7220_(net.minecraft.network.chat.Component.m_237113_("[Deny appeal]")
            .m_130938_(s->s.m_178520_(0xFF8888).m_131142_(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,"/kai appeal deny "+id+" "+a.m_128454_("DecreeAt"))))));
    }

    /**
     * Explicit requests report when nothing is pending.
     */
    public static void pending(ServerPlayer p){pending(p,true);}

    /**
     * Refreshes first so expired appeals are not offered; the login path passes false to stay
     * quiet when there are none.
     */
    private static void pending(ServerPlayer p,boolean reportEmpty){
        refreshAppeals(p.f_8924_); int found=0;
        for(CompoundTag a:KaiLedgerData.get(p.f_8924_).appeals()) if(a.m_128461_("Status").equals("Pending")&&(canDecide(p,a.m_128451_("Universe"))||operator(p))){notifyAppeal(p,a);found++;}
        if(found==0&&reportEmpty) KaiService.msg(p,"No pending Kai appeals for your office.");
    }

    /**
     * Rechecks that the appeal is still Pending and that the caller may decide it, then checks
     * that the live decree is still open before changing anything.
     */
    public static void decide(ServerPlayer p,long planet,long at,boolean accept){
        KaiLedgerData data=KaiLedgerData.get(p.f_8924_); CompoundTag a=data.appeal(planet,at);
        if(a==null||!a.m_128461_("Status").equals("Pending")||!(canDecide(p,a.m_128451_("Universe"))||operator(p))){KaiService.msg(p,"No pending appeal you can decide was found.");return;}
        try{
            UltraLedgerCompat.Decree d=UltraLedgerCompat.decrees(p.f_8924_).stream().filter(x->x.planet()==planet&&x.at()==at).findFirst().orElse(null);
            // A vanished, closed or already-destroyed decree turns the appeal into "Expired /
            // decree closed", whether it was accepted or denied.
            if(d==null||!d.appealable(System.currentTimeMillis())||isDestroyed(p.f_8924_,planet)){
                a.m_128359_("Status","Expired / decree closed"); data.appeal(a); KaiService.msg(p,"This decree is no longer open for appeal."); return;
            }
            // If the pardon is refused, the appeal keeps its Pending status so it can be decided
            // again after a refresh. Denial makes no shared-ledger call.
            if(accept&&!UltraLedgerCompat.pardon(p.f_8924_,planet,at,p.m_36316_().getName())){KaiService.msg(p,"The decree changed. Refresh and try again.");return;}
            a.m_128359_("Status",accept?"Approved - pardoned":"Denied"); data.appeal(a);
            data.event(d.universe(),accept?"Appeal approved":"Appeal denied",planet,p.m_36316_().getName(),d.world(),0);
            KaiService.msg(p,a.m_128461_("Status")+": "+d.world());
            // The submitting Kai is looked up by the UUID stored in the appeal and is told only
            // when online.
            ServerPlayer kai=p.f_8924_.m_6846_().m_11259_(a.m_128342_("Kai")); if(kai!=null) KaiService.msg(kai,"Your appeal for "+d.world()+": "+a.m_128461_("Status"));
        }catch(ReflectiveOperationException ex){ unavailable(ex); KaiService.msg(p,"The decree could not be updated. The appeal remains pending."); }
    }

    private static boolean isDestroyed(net.minecraft.server.MinecraftServer server,long planet){return DeepSpaceSavedData.get(server.m_129783_()).isPlanetDestroyed(planet);}

    /**
     * Does nothing without the shared ledger. It first closes Pending appeals whose decree is gone
     * or no longer appealable, logging "Appeal closed", then announces any live decree it has not
     * seen before.
     */
    private static void refreshAppeals(net.minecraft.server.MinecraftServer server){
        if(!UltraLedgerCompat.installed()) return;
        try{
            List<UltraLedgerCompat.Decree> live=UltraLedgerCompat.decrees(server); KaiLedgerData data=KaiLedgerData.get(server);
            long now=System.currentTimeMillis();
            for(CompoundTag a:data.appeals()) if(a.m_128461_("Status").equals("Pending")){
                UltraLedgerCompat.Decree d=live.stream().filter(x->x.planet()==a.m_128454_("Planet")&&x.at()==a.m_128454_("DecreeAt")).findFirst().orElse(null);
                if(d==null||!d.appealable(now)){a.m_128359_("Status","Expired / decree closed");data.appeal(a);data.event(a.m_128451_("Universe"),"Appeal closed",a.m_128454_("Planet"),a.m_128461_("Who"),a.m_128461_("World"),0);}
            }
            // The claim key includes the decree time, so each decree is logged and announced once,
            // and a new decree on the same planet counts as new.
            for(UltraLedgerCompat.Decree d:live) if(data.claim("Decree "+d.at(),d.planet())){
                data.event(d.universe(),"Destruction decree",d.planet(),d.by(),d.world()+"; deadline "+date(d.until()),0);
                // Only online Supreme Kai whose office matches the decree's universe receive the
                // announcement.
                for(ServerPlayer kai:server.m_6846_().m_11314_()) if(mayAppeal(KaiService.profile(kai).rank,office(KaiService.profile(kai)),d.universe()))
                    KaiService.msg(kai,"Destruction announced for "+d.world()+" in Universe "+d.universe()+". Open your Kai Ledger to review it.");
            }
        }catch(ReflectiveOperationException ex){unavailable(ex);}
    }

    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ServerTickEvent e){
        // At the END phase, refreshes appeals whenever the server's m_129921_() value is a
        // multiple of 100; it skips when no server is running.
        if(e.phase==net.minecraftforge.event.TickEvent.Phase.END){var server=net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();if(server!=null&&server.m_129921_()%100==0)refreshAppeals(server);}
    }

    @SubscribeEvent
    public static void login(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e){
        // Only server players are handled; pending appeals are re-sent quietly on login, with no
        // message when there are none.
        if(e.getEntity() instanceof ServerPlayer p)pending(p,false);
    }
}
