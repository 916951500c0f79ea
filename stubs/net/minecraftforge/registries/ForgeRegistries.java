// Stand-in for Forge 1.20.1: ForgeRegistries, the game registries kaipath looks things up in.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SimpleMob;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    /** Items and sound events share BuiltInRegistries' stores; the others have their own. */
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("minecraft", "block"), new Registry<>());
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"), BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(new ResourceLocation("minecraft", "sound_event"), BuiltInRegistries.f_256894_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"), new Registry<>());
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>(new ResourceLocation("minecraft", "block_entity_type"), new Registry<>());
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>(new ResourceLocation("minecraft", "mob_effect"), new Registry<>());

    static {
        // Only these entity types, air and stone are preloaded here, while Forge's block and
        // entity type registries hold every vanilla entry.
        SimpleMob.TYPES.forEach(ENTITY_TYPES::register);
        BLOCKS.register(new ResourceLocation("minecraft", "air"), Blocks.f_50016_);
        BLOCKS.register(new ResourceLocation("minecraft", "stone"), Blocks.STONE);
    }

    /** In the order their register events fire: blocks before the items that name them. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(BLOCKS, ITEMS, SOUND_EVENTS, ENTITY_TYPES, BLOCK_ENTITY_TYPES, MOB_EFFECTS);
    }

    private ForgeRegistries() {}
}
