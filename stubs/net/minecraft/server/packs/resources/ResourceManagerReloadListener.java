// Stand-in for Minecraft 1.20.1: ResourceManagerReloadListener, told when resources are (re)loaded.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
