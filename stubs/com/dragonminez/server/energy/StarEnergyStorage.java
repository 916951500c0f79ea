// Stand-in for DragonMineZ: StarEnergyStorage, a block's store of star energy.
package com.dragonminez.server.energy;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.energy.IEnergyStorage;

public class StarEnergyStorage implements IEnergyStorage {
    private final int capacity;
    private final int maxTransfer;
    private int energy;

    public StarEnergyStorage(int capacity, int maxTransfer) {
        this.capacity = Math.max(0, capacity);
        this.maxTransfer = Math.max(0, maxTransfer);
    }

    public int receiveEnergy(int toReceive, boolean simulate) {
        int accepted = Math.max(0, Math.min(Math.min(maxTransfer, toReceive), getMaxEnergyStored() - energy));
        if (!simulate) energy += accepted;
        return accepted;
    }

    public int extractEnergy(int toExtract, boolean simulate) {
        int extracted = Math.max(0, Math.min(Math.min(maxTransfer, toExtract), energy));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    public int getEnergyStored() { return energy; }

    public int getMaxEnergyStored() { return capacity; }

    public boolean canExtract() { return maxTransfer > 0; }

    public boolean canReceive() { return maxTransfer > 0; }

    /** Sets the stored energy, kept within 0 and the capacity. */
    public void setEnergy(int value) {
        energy = Math.max(0, Math.min(getMaxEnergyStored(), value));
    }

    /** Loads the stored energy as saved; negative values load as 0. */
    public void loadNBT(CompoundTag tag) {
        energy = Math.max(0, tag.m_128451_("StarEnergy"));
    }

    public void saveNBT(CompoundTag tag) {
        tag.m_128405_("StarEnergy", energy);
    }
}
