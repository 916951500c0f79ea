// Stand-in for Forge 1.20.1: FMLCommonSetupEvent, posted on the mod bus during common setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
