// Stand-in for Minecraft 1.20.1: AttributeModifier, an id'd change to an attribute value (only the members kaipath calls).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }

    public Operation m_22217_() { return operation; }

    public double m_22218_() { return amount; }

    @Override
    public String toString() { return "AttributeModifier{" + name + ", " + operation + " " + amount + ", id=" + id + "}"; }

    public enum Operation {
        /** Added to the base value. */
        ADDITION,
        /** Summed, then the base value is multiplied by 1 + sum. */
        MULTIPLY_BASE,
        /** Each multiplies the result by 1 + amount. */
        MULTIPLY_TOTAL
    }
}
