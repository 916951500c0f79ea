// Stand-in for Minecraft 1.20.1: Attributes, with only the constants kaipath calls.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** Max health. */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    /** Follow range. */
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    /** Movement speed. */
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    /** Attack damage. */
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    /** Attack speed. */
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);

    private Attributes() {}
}
