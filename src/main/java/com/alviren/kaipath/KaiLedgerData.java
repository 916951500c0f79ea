/*
 * Keeps the Kai ledger as saved data: world records by planet id, one-time action receipts, a
 * per-universe event history, destruction appeals and a per-universe balance. Each mutator calls
 * m_77762_ so the data gets written out, and readers return tags through m_6426_. m_7176_ and
 * load() mirror each other, and load rebuilds map keys from each tag's own fields.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class KaiLedgerData extends SavedData {
    private final Map<Long,CompoundTag> worlds=new LinkedHashMap<>(); private final Set<String> receipts=new HashSet<>(); private final List<CompoundTag> history=new ArrayList<>(); private final Map<String,CompoundTag> appeals=new LinkedHashMap<>(); private final Map<Integer,Double> localBalance=new HashMap<>();
    /**
     * Stored as kaipath_ledger in the data storage of the level from m_129783_. Universes run from
     * 1 to 12.
     */
    public static KaiLedgerData get(MinecraftServer s){return s.m_129783_().m_8895_().m_164861_(KaiLedgerData::load,KaiLedgerData::new,"kaipath_ledger");} public static boolean validUniverse(int u){return u>=1&&u<=12;}
    /**
     * Returns true only the first time an action and planet pair is claimed, and marks dirty only
     * then, so a caller can grant something once.
     */
    public boolean claim(String action,long planet){boolean fresh=receipts.add(action+':'+planet);if(fresh)m_77762_();return fresh;}
    /**
     * Storing a record replaces any earlier one with the same Planet id.
     */
    public CompoundTag world(long id){return worlds.containsKey(id)?worlds.get(id).m_6426_():null;} public List<CompoundTag> worlds(){return worlds.values().stream().map(CompoundTag::m_6426_).toList();} public List<CompoundTag> worlds(int u){return worlds.values().stream().filter(t->t.m_128451_("Universe")==u).map(CompoundTag::m_6426_).toList();} public void world(CompoundTag tag){worlds.put(tag.m_128454_("Planet"),tag.m_6426_());m_77762_();}
    /**
     * Balance defaults to 50 and is clamped to 0 to 100. addLocal returns the change actually
     * applied, so 95 plus 10 stores 100 and returns 5.
     */
    public double localBalance(int universe){return localBalance.getOrDefault(universe,50.0);} public double addLocal(int universe,double amount){double before=localBalance(universe),after=Math.max(0,Math.min(100,before+amount));localBalance.put(universe,after);m_77762_();return after-before;}
    // Keeps at most 100 history entries per universe, dropping the oldest first.
    public void event(int universe,String action,long planet,String who,String detail,double delta){CompoundTag t=new CompoundTag();t.m_128405_("Universe",universe);t.m_128356_("At",System.currentTimeMillis());t.m_128359_("Action",action);t.m_128356_("Planet",planet);t.m_128359_("Who",who);t.m_128359_("Detail",detail);t.m_128347_("Delta",delta);history.add(t);while(history.stream().filter(e->e.m_128451_("Universe")==universe).count()>100)for(int i=0;i<history.size();i++)if(history.get(i).m_128451_("Universe")==universe){history.remove(i);break;}m_77762_();}
    public List<CompoundTag> history(int universe){return history.stream().filter(t->t.m_128451_("Universe")==universe).map(CompoundTag::m_6426_).toList();}
    /**
     * Appeals are keyed by planet and decree time, so one planet can hold several appeals, and a
     * repeated pair overwrites the earlier appeal.
     */
    public static String appealKey(long planet,long at){return planet+":"+at;} public CompoundTag appeal(long planet,long at){CompoundTag t=appeals.get(appealKey(planet,at));return t==null?null:t.m_6426_();} public List<CompoundTag> appeals(){return appeals.values().stream().map(CompoundTag::m_6426_).toList();} public void appeal(CompoundTag tag){appeals.put(appealKey(tag.m_128454_("Planet"),tag.m_128454_("DecreeAt")),tag.m_6426_());m_77762_();}
    /**
     * Receipts are written sorted, so the saved order does not depend on set iteration.
     */
    @Override public CompoundTag m_7176_(CompoundTag root){ListTag w=new ListTag();worlds.values().forEach(t->w.add(t.m_6426_()));root.m_128365_("Worlds",w);ListTag r=new ListTag();receipts.stream().sorted().forEach(s->r.add(StringTag.m_129297_(s)));root.m_128365_("Receipts",r);ListTag h=new ListTag();history.forEach(t->h.add(t.m_6426_()));root.m_128365_("History",h);ListTag a=new ListTag();appeals.values().forEach(t->a.add(t.m_6426_()));root.m_128365_("Appeals",a);CompoundTag b=new CompoundTag();localBalance.forEach((u,v)->b.m_128347_(u.toString(),v));root.m_128365_("LocalBalance",b);return root;}
    /**
     * List type 10 reads compound tags and type 8 reads string tags. Balances are read only for
     * universes 1 to 12 and clamped, and a missing key keeps the default of 50.
     */
    public static KaiLedgerData load(CompoundTag root){KaiLedgerData d=new KaiLedgerData();for(Tag t:root.m_128437_("Worlds",10)){CompoundTag c=(CompoundTag)t;d.worlds.put(c.m_128454_("Planet"),c.m_6426_());}for(Tag t:root.m_128437_("Receipts",8))d.receipts.add(t.m_7916_());for(Tag t:root.m_128437_("History",10))d.history.add(((CompoundTag)t).m_6426_());for(Tag t:root.m_128437_("Appeals",10)){CompoundTag c=(CompoundTag)t;d.appeals.put(appealKey(c.m_128454_("Planet"),c.m_128454_("DecreeAt")),c.m_6426_());}CompoundTag b=root.m_128469_("LocalBalance");for(int u=1;u<=12;u++)if(b.m_128441_(""+u))d.localBalance.put(u,Math.max(0,Math.min(100,b.m_128459_(""+u))));return d;}
}
