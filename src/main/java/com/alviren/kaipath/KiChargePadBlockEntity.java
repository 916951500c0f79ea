/*
 * Holds Ki absorbed by a pad anchor and, every five ticks on the server, converts it into star
 * energy and pushes that energy to adjacent blocks exposing the Forge energy capability. The inner
 * storage refuses incoming energy, reads its capacity from config on each query, and marks the
 * entity changed whenever it truly gives energy out. Stored Ki and energy are both written to and
 * read from NBT.
 */
package com.alviren.kaipath;

import com.dragonminez.server.energy.StarEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

public class KiChargePadBlockEntity extends BlockEntity {

    /**
     * All timing assumes 20 ticks per second, so one pulse is a quarter second.
     */
    public static final int PULSE_TICKS = 5;
    private final StarEnergyStorage energy = new StarEnergyStorage(0, Integer.MAX_VALUE) {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return 0; // the pad only generates star energy; nothing pushes into it
        }

        @Override
        public int getMaxEnergyStored() {
            // Config capacity is clamped into the int range. For example, a negative value gives
            // 0, and 3e9 gives 2147483647.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0.0, KaiChargePadConfig.starCapacity()));
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            int extracted = super.extractEnergy(toExtract, simulate);
            // Only a real, non-simulated extraction of at least one unit marks the entity for
            // saving.
            if (!simulate && extracted > 0) KiChargePadBlockEntity.this.m_6596_();
            return extracted;
        }
    };
    /**
     * Stays empty until onLoad, so capability queries before loading get nothing.
     */
    private LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.empty();
    /**
     * Ki waiting for conversion, kept between 0 and storageCap by every writer here.
     */
    private float storedKi;

    public KiChargePadBlockEntity(BlockPos pos, BlockState state) {
        super(KaiChargePads.PAD_TYPE.get(), pos, state);
    }

    public float storedKi() {
        return this.storedKi;
    }

    public int starEnergy() {
        return this.energy.getEnergyStored();
    }

    /** Sets the stored Ki, clamped to the configured capacity. */
    public void setStoredKi(float value) {
        this.storedKi = Math.max(0.0F, Math.min(storageCap(), value));
        this.m_6596_();
    }

    /**
     * Absorbs Ki, clamped to remaining capacity. Returns whether anything was stored.
     */
    public boolean addKi(float amount) {
        // addKi never overfills: a full pad returns false and leaves storedKi untouched.
        float accepted = acceptedHarvest(amount, storedKi, storageCap());
        if (accepted <= 0.0F) return false;
        this.storedKi += accepted;
        this.m_6596_();
        return true;
    }

    /** Capacity-clamped harvest arithmetic (testable): how much of {@code requested} lands. */
    static float acceptedHarvest(float requested, float stored, float cap) {
        // Negative stored or requested amounts count as zero. For example, with cap 100, stored 90
        // and requested 25, space is 10, so 10 is accepted.
        float space = Math.max(0.0F, cap - Math.max(0.0F, stored));
        return Math.min(Math.max(0.0F, requested), space);
    }

    /** Ki harvested over {@code ticksSinceLast} ticks (capped at 20) at the configured
     *  per-second rate (testable): 20 ticks = one second. */
    static float harvestAmount(long ticksSinceLast) {
        // Elapsed ticks are clamped to 0-20. With 8 per second, 10 ticks yield 4, and 50 ticks are
        // capped to 20 and yield 8.
        return (float) (KaiChargePadConfig.harvestPerSecond()
                * Math.max(0.0F, Math.min(20.0F, ticksSinceLast)) / 20.0);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, KiChargePadBlockEntity pad) {
        if (!(level instanceof ServerLevel server)) return;
        if (!KaiChargePadConfig.enabled()) return;
        // Convert and push once per 5-tick pulse.
        if (server.m_46467_() % PULSE_TICKS != 0L) return;
        // Conversion runs before distribution, so energy produced this pulse can be pushed out in
        // the same pulse.
        pad.convert();
        pad.distribute(server, pos);
    }

    /** stored Ki -> star energy. */
    private void convert() {
        // The ratio is at least 1, which keeps the later division safe. Less than one whole energy
        // unit's worth of Ki is left to accumulate.
        int ratio = Math.max(1, KaiChargePadConfig.starEnergyPerKi());
        if (this.storedKi * ratio < 1.0F) return;
        int room = this.energy.getMaxEnergyStored() - this.energy.getEnergyStored();
        int convertible = (int) Math.min(Integer.MAX_VALUE, (double) this.storedKi * ratio);
        // Conversion is limited by free room. With ratio 10, 2.5 Ki and room 7, 7 energy is added
        // and Ki drops to 1.8. With room 100, all 25 is added and Ki reaches 0.
        int converted = Math.min(convertible, Math.max(0, room));
        if (converted <= 0) return;
        this.energy.setEnergy(this.energy.getEnergyStored() + converted);
        this.storedKi = Math.max(0.0F, this.storedKi - converted / (float) ratio);
        this.m_6596_();
    }

    /** Pushes star energy to the six neighbors, at the configured pushPerSecond. */
    private void distribute(ServerLevel level, BlockPos pos) {
        // pushPerSecond is per second; this runs every 5 ticks (4/s), so pay out a quarter.
        int pushable = Math.min(pushPerPulse(), this.energy.getEnergyStored());
        if (pushable <= 0) return;
        // Visits all six directions and stops once the pulse quota is spent.
        for (Direction dir : Direction.values()) {
            if (pushable <= 0) break;
            BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));
            if (neighbor == null || neighbor.m_58901_()) continue;
            // The neighbor is asked for the side facing back toward the pad.
            IEnergyStorage grid = neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).orElse(null);
            if (grid == null || !grid.canReceive()) continue;
            int accepted = grid.receiveEnergy(pushable, false);
            if (accepted > 0) {
                // Only what the neighbor actually accepted is taken out of storage.
                this.energy.extractEnergy(accepted, false);
                pushable -= accepted;
                this.m_6596_();
            }
        }
    }

    /** Extracts star energy from the pad. */
    public int extractStarEnergy(int requested) {
        // A negative request is treated as zero.
        return this.energy.extractEnergy(Math.max(0, requested), false);
    }

    /** Configured Ki capacity. */
    static float storageCap() {
        return (float) KaiChargePadConfig.storageCap();
    }

    /** Star-energy push quota for one 5-tick pulse, derived from the per-second rate. */
    static int pushPerPulse() {
        // Integer division. 400 per second gives 100 per pulse, while rates below 4 per second
        // give 0 and push nothing.
        return KaiChargePadConfig.pushPerSecond() * PULSE_TICKS / 20;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The capability is created here and invalidated in invalidateCaps, so its lifetime
        // follows the entity's.
        this.lazyEnergy = LazyOptional.of(() -> this.energy);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.lazyEnergy.invalidate();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The same energy storage is offered on every side, including null.
        if (cap == ForgeCapabilities.ENERGY) return this.lazyEnergy.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A negative saved Ki value loads as zero.
        this.storedKi = Math.max(0.0F, tag.m_128457_("StoredKi"));
        this.energy.loadNBT(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("StoredKi", this.storedKi);
        this.energy.saveNBT(tag);
    }
}
