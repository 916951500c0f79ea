// Stand-in for Minecraft 1.20.1: DefaultAttributes, the attribute supplier of each living entity type (vanilla here, modded from Forge's attribute creation event).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SimpleMob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModLoader;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20532_, Player.createAttributes().m_22265_());
        SUPPLIERS.putAll(SimpleMob.ATTRIBUTES);
    }

    private DefaultAttributes() {}

    /** The vanilla supplier of the type, else the one a mod gave in Forge's EntityAttributeCreationEvent. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier vanilla = SUPPLIERS.get(type);
        return vanilla != null ? vanilla : ModLoader.ENTITY_ATTRIBUTES.get(type);
    }
}
