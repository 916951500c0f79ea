// Stand-in for Forge 1.20.1: IEnergyStorage, an energy buffer exposed through ForgeCapabilities.ENERGY.
package net.minecraftforge.energy;

public interface IEnergyStorage {
    /** Returns how much was (or, when simulating, would be) accepted. */
    int receiveEnergy(int maxReceive, boolean simulate);

    /** Returns how much was (or, when simulating, would be) removed. */
    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
