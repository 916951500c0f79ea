/*
 * A GeckoLib mob that stands for one universe's Supreme Kai mentor. Its universe number lives in
 * synched entity data with a default of 7, and KaiMentorModel reads that number to choose assets.
 * A main-hand interaction on the server always sends a greeting, and opens KaiMentorDialogue only
 * when canTalk allows it. The universe and home position are written to and read from a
 * CompoundTag under KaiUniverse and KaiHome.
 */
package com.alviren.kaipath;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class KaiMentorEntity extends Mob implements GeoEntity {
    /**
     * The home is written to the tag only after it has been set.
     */
    private BlockPos home; public void setHome(BlockPos pos){ this.home = pos.m_7949_(); }
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final EntityDataAccessor<Integer> KAI_UNIVERSE = SynchedEntityData.m_135353_(KaiMentorEntity.class, EntityDataSerializers.f_135028_);
    /**
     * This default of 7 is what universe() returns until setUniverse stores another value.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(KAI_UNIVERSE, 7); }
    public KaiMentorEntity(EntityType<? extends Mob> type, Level level) {
        super(type,level);
        m_21530_(); m_20331_(true); m_21557_(true);
    }
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_,100.0).m_22268_(Attributes.f_22279_,0.0).m_22268_(Attributes.f_22277_,16.0);
    }
    /**
     * No animation controllers are registered.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    @Override public MobType m_6336_(){ return MobType.f_21640_; } @Override public boolean m_6785_(double distance){ return false; } public int universe(){ return f_19804_.m_135370_(KAI_UNIVERSE); }
    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) { KaiService.msg(serverPlayer, m_7755_().getString() + ": Let us discuss your Kai training."); if (KaiMentorDialogue.canTalk(serverPlayer, this)) KaiMentorDialogue.open(serverPlayer, this); }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }
    /**
     * Index 0 is empty so that a universe number indexes the array directly. setUniverse stores
     * only 1..12 and the default is 7, so mentorName stays inside the array for values set here.
     */
    private static final String[] NAMES={"","Anato","Pell","Eyre","Kuru","Ogma","Fuwa","Shin","Iru","Roh","Gowasu","Khai","Agu"};
    public String mentorName(){ return NAMES[universe()]; }
    /**
     * Out-of-range values such as 13 are ignored and the previous universe and name are kept.
     * Valid values also rebuild the label from NAMES and the universe number.
     */
    public void setUniverse(int universe) { if (universe < 1 || universe > 12) return; f_19804_.m_135381_(KAI_UNIVERSE, universe); m_6593_(Component.m_237113_(NAMES[universe]+" - Supreme Kai (Universe "+universe+")")); m_20340_(true); }
    @Override public void m_7380_(CompoundTag tag){ super.m_7380_(tag); tag.m_128405_("KaiUniverse", universe()); if (home != null) tag.m_128356_("KaiHome", home.m_121878_()); }
    /**
     * Loading goes through setUniverse, so a saved value outside 1..12 is dropped and the label is
     * rebuilt from the stored number.
     */
    @Override public void m_7378_(CompoundTag tag){ super.m_7378_(tag); if (tag.m_128441_("KaiUniverse")) setUniverse(tag.m_128451_("KaiUniverse")); if (tag.m_128441_("KaiHome")) home = BlockPos.m_122022_(tag.m_128454_("KaiHome")); }
}
