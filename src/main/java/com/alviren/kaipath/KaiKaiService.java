/*
 * Runs the Kai Kai teleport for players. It offers a request and accept handshake that moves the
 * requester beside another player, plus menu actions that jump to a saved spot or to typed
 * coordinates. Per-player state sits in static maps keyed by UUID: pending requests and their
 * group flag (keyed by target), saved spots, and the time of the last coordinate jump. Every path
 * checks the KaiSavedData settings and level(), which sets the range. A successful move then pulls
 * nearby companions along through companions() and teleportCompanions().
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class KaiKaiService {
    /**
     * A request waiting on its target: who asked, and the millisecond time after which accept()
     * treats it as gone.
     */
    private record Pending(UUID requester,long expires){}
    /**
     * Both maps are keyed by the target's UUID, so a target holds one request at a time, and a
     * newer request replaces the older one and its group flag.
     */
    private static final Map<UUID,Boolean> GROUP_PENDING=new HashMap<>(); private static final Map<UUID,Pending> PENDING=new HashMap<>();
    /**
     * reset drops every request where the player is target or requester, plus the group flag
     * stored under that target, then clears the player's own flag, saved spot and coordinate
     * cooldown.
     */
    private KaiKaiService(){} static void reset(UUID player){PENDING.entrySet().removeIf(e->{boolean hit=e.getKey().equals(player)||e.getValue().requester().equals(player);if(hit)GROUP_PENDING.remove(e.getKey());return hit;});GROUP_PENDING.remove(player);SAVED.remove(player);XYZ_LAST.remove(player);}
    /**
     * A Kai in Training counts the low three bits of each mastery mask (m from 0 to 9) and gets
     * 1+m/3, capped at 4. So m=0 gives 1, m=5 gives 2 and m=9 gives 4.
     */
    public static int level(ServerPlayer p){KaiProfile profile=KaiService.profile(p);if(profile.rank==KaiRank.SUPREME_KAI)return 5;if(profile.rank!=KaiRank.TRAINING)return 0;int m=Integer.bitCount(profile.creationMasteryMask&7)+Integer.bitCount(profile.restorationMasteryMask&7)+Integer.bitCount(profile.balanceMasteryMask&7);return Math.min(4,1+m/3);}
    public static void request(ServerPlayer from,ServerPlayer to){request(from,to,false);}
    /**
     * Each failed check returns with a message before anything is stored. Range is level times the
     * per-level setting, compared as a squared distance, and level 5 skips it; at 100 per level,
     * level 2 allows 200 blocks. The request lives for 30 seconds.
     */
    public static void request(ServerPlayer from,ServerPlayer to,boolean group){KaiSavedData cfg=KaiSavedData.get(from.m_284548_());if(!cfg.kaiKaiEnabled()||!cfg.kaiKaiPlayerEnabled()){msg(from,"Kai Kai is disabled by the server.");return;}int lv=level(from);if(lv<=0){msg(from,"Kai Kai is learned after becoming a Kai in Training.");return;}if(from==to){msg(from,"You are already there.");return;}if(from.m_9236_()!=to.m_9236_()){msg(from,"Kai Kai cannot travel between dimensions.");return;}if(lv<5){double r=(double)cfg.kaiKaiRangePerLevel()*lv;if(from.m_20280_(to)>r*r){msg(from,"That player is beyond your Kai Kai range ("+(int)r+" blocks).");return;}}GROUP_PENDING.put(to.m_20148_(),group&&cfg.kaiKaiGroupEnabled());PENDING.put(to.m_20148_(),new Pending(from.m_20148_(),System.currentTimeMillis()+30000));MutableComponent accept=Component.m_237113_("[Accept]").m_130938_(s->s.m_131140_(ChatFormatting.GREEN).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,"/kai accept"))),decline=Component.m_237113_("[Decline]").m_130938_(s->s.m_131140_(ChatFormatting.RED).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,"/kai decline")));to.m_213846_(Component.m_237113_((KaiService.profile(from).rank==KaiRank.SUPREME_KAI?"The Supreme Kai ":"Kai in Training ")+from.m_36316_().getName()+" would like to teleport to you. ").m_7220_(accept).m_7220_(Component.m_237113_(" ")).m_7220_(decline));msg(from,"Kai Kai request sent to "+to.m_36316_().getName()+".");}
    /**
     * Both entries are removed before the expiry test, so an expired request is cleared too.
     * Settings, level, dimension and range are checked again because they may have changed.
     * Companions are gathered before the requester moves, which places the requester one block off
     * the target on X and Z.
     */
    public static void accept(ServerPlayer target){Pending p=PENDING.remove(target.m_20148_());boolean group=Boolean.TRUE.equals(GROUP_PENDING.remove(target.m_20148_()));if(p==null||p.expires<System.currentTimeMillis()){msg(target,"There is no active Kai Kai request.");return;}ServerPlayer from=target.f_8924_.m_6846_().m_11259_(p.requester);if(from==null){msg(target,"That Kai is no longer online.");return;}KaiSavedData cfg=KaiSavedData.get(from.m_284548_());if(!cfg.kaiKaiEnabled()||!cfg.kaiKaiPlayerEnabled())return;int lv=level(from);if(lv<=0)return;if(from.m_9236_()!=target.m_9236_()){msg(from,"Kai Kai failed: cross-dimensional travel is disabled.");return;}if(lv<5){double r=(double)cfg.kaiKaiRangePerLevel()*lv;if(from.m_20280_(target)>r*r){msg(from,"Kai Kai failed: the target moved beyond range.");return;}}ServerLevel dst=(ServerLevel)target.m_9236_();List<ServerPlayer> companions=companions(from,group);from.m_8999_(dst,target.m_20185_()+1.0,target.m_20186_(),target.m_20189_()+1.0,from.m_146908_(),from.m_146909_());teleportCompanions(from,companions,dst);dst.m_8767_(ParticleTypes.f_123810_,from.m_20185_(),from.m_20186_()+1.0,from.m_20189_(),45,.5,1.0,.5,.08);msg(from,"Kai Kai complete.");msg(target,"The Kai has arrived.");}
    /**
     * Removes the request without checking expiry, and tells the requester only if they are still
     * online.
     */
    public static void decline(ServerPlayer target){GROUP_PENDING.remove(target.m_20148_());Pending p=PENDING.remove(target.m_20148_());if(p==null){msg(target,"There is no active Kai Kai request.");return;}ServerPlayer from=target.f_8924_.m_6846_().m_11259_(p.requester);if(from!=null)msg(from,target.m_36316_().getName()+" declined your Kai Kai request.");}

    private static final Map<UUID,Long> XYZ_LAST=new HashMap<>(); private static final Map<UUID,BlockPos> SAVED=new HashMap<>();
    private static final Map<UUID,ServerLevel> SAVED_LEVEL=new HashMap<>();
    /**
     * Remaining cooldown in milliseconds, never below zero. A player with no recorded jump counts
     * as last jumping at time 0.
     */
    public static long xyzCooldown(ServerPlayer p){long ms=KaiSavedData.get(p.m_284548_()).kaiKaiXyzCooldownSeconds()*1000L;return Math.max(0,XYZ_LAST.getOrDefault(p.m_20148_(),0L)+ms-System.currentTimeMillis());}
    // The value carries a "1|" (group) or "0|" (solo) prefix set by the client screen.
    public static void guiAction(ServerPlayer p,String action,String value){boolean group=value.startsWith("1|");value=value.startsWith("1|")||value.startsWith("0|")?value.substring(2):value;KaiSavedData cfg=KaiSavedData.get(p.m_284548_());group=group&&cfg.kaiKaiGroupEnabled();int lv=level(p);if(lv<=0||!cfg.kaiKaiEnabled()){msg(p,"Technique unavailable.");return;}
        if("player".equals(action)){if(!cfg.kaiKaiPlayerEnabled())return;ServerPlayer t=p.f_8924_.m_6846_().m_11255_(value);if(t==null){msg(p,"Player is offline.");return;}request(p,t,group);return;}
        if("save".equals(action)){if(!cfg.kaiKaiSavedEnabled())return;SAVED.put(p.m_20148_(),p.m_20183_());SAVED_LEVEL.put(p.m_20148_(),p.m_284548_());msg(p,"Location saved for this server session.");return;}
        // The destination is the saved block's centre (+0.5 on X and Z), and it uses the
        // level-based range.
        if("saved".equals(action)){if(!cfg.kaiKaiSavedEnabled())return;BlockPos s=SAVED.get(p.m_20148_());if(s==null){msg(p,"Save a location first.");return;}if(SAVED_LEVEL.get(p.m_20148_())!=p.m_284548_()){msg(p,"Kai Kai cannot travel between dimensions.");return;}teleportCoords(p,s.m_123341_()+.5,s.m_123342_(),s.m_123343_()+.5,false,group);return;}
        // Shown seconds round up, so 1500 ms left gives (1500+999)/1000 = 2. The cooldown is set
        // only when teleportCoords succeeds, so rejected input costs nothing.
        if("xyz".equals(action)){if(!cfg.kaiKaiXyzEnabled())return;if(xyzCooldown(p)>0){msg(p,"XYZ cooldown: "+((xyzCooldown(p)+999)/1000)+"s remaining.");return;}String[] q=value.trim().split(",");if(q.length!=3){msg(p,"Enter X, Y, Z.");return;}try{double x=Double.parseDouble(q[0].trim()),y=Double.parseDouble(q[1].trim()),z=Double.parseDouble(q[2].trim());if(teleportCoords(p,x,y,z,true,group))XYZ_LAST.put(p.m_20148_(),System.currentTimeMillis());}catch(NumberFormatException e){msg(p,"Invalid coordinates.");}}
    }
    /**
     * Range here is level times the per-level setting even at level 5, or the XYZ maximum for
     * typed coordinates. The destination must lie inside the world border, with empty collision
     * shapes at the feet block and the block above.
     */
    private static boolean teleportCoords(ServerPlayer p,double x,double y,double z,boolean xyz,boolean group){if(!Double.isFinite(x)||!Double.isFinite(y)||!Double.isFinite(z)||Math.abs(x)>29999984||Math.abs(z)>29999984||y<p.m_284548_().m_141937_()||y>p.m_284548_().m_151558_()-2){msg(p,"Coordinates outside world bounds.");return false;}int lv=level(p);double r=(double)KaiSavedData.get(p.m_284548_()).kaiKaiRangePerLevel()*lv;if(xyz)r=KaiSavedData.get(p.m_284548_()).kaiKaiXyzMaxRange();if(p.m_20275_(x,y,z)>r*r){msg(p,xyz?"XYZ destination exceeds the "+(int)r+" block limit.":"Destination beyond Kai Kai range.");return false;}BlockPos dst=BlockPos.m_274561_(x,y,z);ServerLevel w=p.m_284548_();if(!w.m_6857_().m_61937_(dst)||!w.m_8055_(dst).m_60812_(w,dst).m_83281_()||!w.m_8055_(dst.m_7494_()).m_60812_(w,dst.m_7494_()).m_83281_()){msg(p,"Destination is blocked or outside the border.");return false;}List<ServerPlayer> companions=companions(p,group);p.m_8999_(w,x,y,z,p.m_146908_(),p.m_146909_());teleportCompanions(p,companions,w);w.m_8767_(ParticleTypes.f_123810_,x,y+1,z,45,.5,1,.5,.08);msg(p,"Kai Kai complete.");return true;}
    private static List<ServerPlayer> companions(ServerPlayer leader,boolean group){
        if(!group) return List.of(); KaiSavedData cfg=KaiSavedData.get(leader.m_284548_()); if(!cfg.kaiKaiGroupEnabled()) return List.of();
        double r=cfg.kaiKaiGroupRadius();
        // Candidates are other players in the leader's level that pass both state checks and lie
        // within the group radius, compared squared.
        return leader.m_284548_().m_6907_().stream().filter(p->p!=leader).filter(p->p.m_6084_()&&!p.m_5833_()&&p.m_20280_(leader)<=r*r).toList();
    }
    // Companions are spread over a 5x5 grid around the leader, each on a free spot with solid ground below.
    private static void teleportCompanions(ServerPlayer leader,List<ServerPlayer> companions,ServerLevel w){
        int index=0;
        for(ServerPlayer p:companions){
            boolean moved=false;
            for(int attempt=0;attempt<25&&!moved;attempt++){
                // Cell n maps to dx = n%5-2 and dz = n/5-2. So n=0 is (-2,-2), n=24 is (2,2), and
                // n=12 is (0,0), the leader's own cell.
                int n=(index+attempt)%25,dx=n%5-2,dz=n/5-2;
                if(n==12)continue;
                BlockPos dst=BlockPos.m_274561_(leader.m_20185_()+dx,leader.m_20186_(),leader.m_20189_()+dz);
                // The block below must have a sturdy top face.
                if(w.m_6857_().m_61937_(dst)&&w.m_8055_(dst).m_60812_(w,dst).m_83281_()&&w.m_8055_(dst.m_7494_()).m_60812_(w,dst.m_7494_()).m_83281_()&&w.m_8055_(dst.m_7495_()).m_60783_(w,dst.m_7495_(),Direction.UP)){
                    // The next companion resumes the scan after this cell, and the modulo wraps
                    // past 24 back to 0.
                    p.m_8999_(w,dst.m_123341_()+.5,dst.m_123342_(),dst.m_123343_()+.5,p.m_146908_(),p.m_146909_()); moved=true; index=n+1;
                }
            }
            // A companion with no valid cell stays behind, and only the leader is told.
            if(!moved)msg(leader,"No safe arrival position for "+p.m_36316_().getName()+".");
        }
    }
    private static void msg(ServerPlayer p,String s){p.m_213846_(Component.m_237113_("[Kai Kai] "+s).m_130940_(ChatFormatting.LIGHT_PURPLE));}
}
