// Stand-in for Forge 1.20.1: FMLClientSetupEvent, posted on the mod bus during client setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
