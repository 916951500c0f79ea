/*
 * Builds the server config for the divine systems as one ForgeConfigSpec with sections features,
 * kai, destroyer, angel, angelSparring, angelOffices and corruptKai. Every value field is assigned
 * in the static block, and SPEC is built after all of them. Each pop().push() closes one section
 * before opening the next, so keys such as enabled and forms can repeat across sections. The
 * accessors at the end combine the features master switch with section switches.
 */
package com.alviren.kaipath;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;

/** Server-side configuration for the Divine systems. */
public final class DivinePowerConfig {
    /** Default Rose form seed. */
    static final String DEFAULT_ROSE = "{\"id\":\"rose\",\"race\":\"*\",\"name\":\"Divine Sovereign\",\"rank\":\"SUPREME_KAI\",\"completedMastery\":true,\"activationCost\":50,\"drain\":4,\"multiplier\":2.0,\"masteredMultiplier\":2.5,\"masterySeconds\":7200,\"aura\":\"FF80BB\",\"eyes\":\"DD5588\",\"hair\":\"\"}";
    /**
     * Value reads through the fields below depend on this spec being loaded.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Master switch read by enabled(); corruptionEnabled requires it as well.
     */
    public static final BooleanValue FEATURES_ENABLED;
    public static final BooleanValue OFFICES_ENABLED;
    public static final ConfigValue<List<? extends String>> KAI_FORMS;
    public static final ConfigValue<List<? extends String>> DESTROYER_FORMS;
    public static final BooleanValue KAI_ENABLED, DESTROYER_ENABLED, DESTROYER_LEGACY,
            POTENTIAL_STACKING, STACK_FORMS, ANGEL_ENABLED, ANGEL_WITH_FORMS,
            STAFF_ENABLED, STAFF_WITH_FORMS;
    public static final DoubleValue ANGEL_STAGE, ANGEL_CAREER, STAFF_STAGE,
            STAFF_CAREER, STAFF_GUARD;
    public static final IntValue DESTROYER_DRAIN, DESTROYER_COST, STAFF_MIN_STAGE, STAFF_MIN_CAREER,
            SPAR_MIN_STAGE, SPAR_MIN_CAREER, SPAR_COOLDOWN;
    public static final BooleanValue SPAR_ENABLED;
    public static final DoubleValue DESTROYER_MULTIPLIER, STAFF_DAMAGE, STAFF_SPEED,
            SPAR_MASTERY_CAP, SPAR_MASTERY, SPAR_STAGE, SPAR_CAREER, SPAR_MAX;
    public static final IntValue ANGEL_GLOBAL_LIMIT, ANGEL_UNIVERSE_LIMIT, ANGEL_SLOT_STAGE,
            ANGEL_BOND_GAIN, ANGEL_BOND_COOLDOWN, ANGEL_BOND_RADIUS;
    /**
     * One entry per career rank 0 to 3, matching the 0 to 3 range of the career rank minimums.
     */
    public static final ConfigValue<List<? extends Integer>> ANGEL_CAREER_LIMITS;
    public static final BooleanValue CORRUPT_ENABLED;
    public static final IntValue CORRUPT_KILLS, CORRUPT_CAP, CORRUPT_REGEN;
    public static final DoubleValue CORRUPT_BONUS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("features");
        FEATURES_ENABLED = b.comment(
                "Master switch for the new Divine systems. Defaults ON for new installations; operators can disable it here.",
                "Toggle features in Kai Server Configuration > Divine Systems or this server config.",
                "Forms and editors remain available for configuration while gameplay is disabled.")
                .define("enabled", true);
        b.pop();

        b.push("kai");
        KAI_ENABLED = b.define("enabled", true);
        POTENTIAL_STACKING = b.comment("Allow Divine Potential / Unbound together with Kai forms.")
                .define("potentialStacking", true);
        STACK_FORMS = b.comment("Allow native stack forms (including Ultra Ego) with addon divine forms.")
                .define("stackForms", true);
        // The default list holds an inline Divine Awakening seed at TRAINING rank followed by
        // DEFAULT_ROSE. An empty list is allowed, and each entry must be a String that
        // DivineForms.valid accepts.
        KAI_FORMS = b.comment("Legacy seed definitions for missing config/dragonminez/forms/kaipath_*.json files (shared across races).",
                        "Existing DMZ divine form JSON files take precedence. Edit native fields and each form's _kaipath metadata there; /divinepower reload applies edits.",
                        "Race '*' seeds every installed race. See DIVINE-FORMS-CONFIG.md.")
                .defineListAllowEmpty("forms", List.of(
                        "{\"id\":\"divine\",\"race\":\"*\",\"name\":\"Divine Awakening\",\"rank\":\"TRAINING\",\"completedMastery\":true,\"activationCost\":25,\"drain\":2,\"multiplier\":1.5,\"masteredMultiplier\":2.0,\"masterySeconds\":3600,\"aura\":\"FFD7E7\",\"eyes\":\"E880AA\",\"hair\":\"\"}",
                        DEFAULT_ROSE), value -> value instanceof String s && DivineForms.valid(s));
        b.pop().push("destroyer");
        // Destroyer defaults off while the legacy fallback below defaults on. By the fallback's
        // own text, it only matters while hakaishinEnabled is true.
        DESTROYER_ENABLED = b.define("hakaishinEnabled", false);
        DESTROYER_LEGACY = b.comment("Legacy migration: synthesize Hakaishin when forms is empty. The editor materializes that preset and turns this off so deleting the last form removes it.")
                .define("legacyHakaishinWhenEmpty", true);
        // Destroyer seeds start empty and are checked with the destroyer variant of
        // DivineForms.valid.
        DESTROYER_FORMS = b.comment("Legacy seeds using the kai.forms schema. Existing DMZ divine JSON files take precedence.",
                        "An empty seed list uses Hakaishin only when legacyHakaishinWhenEmpty is true. hakaishinEnabled is the global switch.")
                .defineListAllowEmpty("forms", List.of(), value -> value instanceof String s && DivineForms.valid(s, "destroyer"));
        // Cost and drain accept 0 to 1,000,000, and the stat multiplier is kept between 1.0 and
        // 100.0.
        DESTROYER_COST = b.defineInRange("activationCost", 25, 0, 1_000_000);
        DESTROYER_DRAIN = b.defineInRange("energyPerSecond", 2, 0, 1_000_000);
        DESTROYER_MULTIPLIER = b.defineInRange("statMultiplier", 2.0D, 1.0D, 100.0D);
        b.pop().push("angel");
        // Angel stat progression and staff combat default off, each as its own switch in this
        // section.
        ANGEL_ENABLED = b.define("statProgression", false);
        ANGEL_WITH_FORMS = b.comment("Apply Angel path stats while a native form or stack form is active.")
                .define("stackWithForms", false);
        ANGEL_STAGE = b.defineInRange("percentPerStage", 5.0D, 0.0D, 100.0D);
        ANGEL_CAREER = b.defineInRange("percentPerCareerRank", 10.0D, 0.0D, 100.0D);
        STAFF_ENABLED = b.define("staffCombat", false);
        STAFF_WITH_FORMS = b.comment("Allow conditional staff melee/guard bonuses with native transformations.")
                .define("staffStackWithForms", true);
        // Stage settings reach up to 7 and career rank settings up to 3. The staff minimums start
        // at 0, while the sparring and slot stage minimums start at 1.
        STAFF_MIN_STAGE = b.defineInRange("staffMinimumStage", 1, 0, 7);
        STAFF_MIN_CAREER = b.defineInRange("staffMinimumCareerRank", 0, 0, 3);
        STAFF_DAMAGE = b.defineInRange("staffBaseAttackDamage", 5.0D, 0.0D, 1000.0D);
        // The default -2.6 lies within -3.9 to 10.0; this is the only range here with a negative
        // bound.
        STAFF_SPEED = b.defineInRange("staffAttackSpeedModifier", -2.6D, -3.9D, 10.0D);
        STAFF_STAGE = b.defineInRange("staffMeleePercentPerStage", 3.0D, 0.0D, 100.0D);
        STAFF_CAREER = b.defineInRange("staffMeleePercentPerCareerRank", 5.0D, 0.0D, 100.0D);
        // By the rule in its own text: at the default 2.0, stage 7 plus career rank 3 gives 10
        // steps, or 20%. At the 25.0 maximum those 10 steps would reach 250%, which the stated 75%
        // cap limits.
        STAFF_GUARD = b.comment("Incoming combat damage reduction per stage + career rank, capped at 75%.")
                .defineInRange("staffGuardPercentPerStep", 2.0D, 0.0D, 25.0D);
        b.pop().push("angelSparring");
        SPAR_ENABLED = b.comment("Multiply normal combat-hit TP during an active Ultra PVP match with an eligible Angel. No flat TP payout or staff hit is required.")
                .define("enabled", false);
        // Sparring eligibility defaults to the top of both ranges, stage 7 and career rank 3.
        SPAR_MIN_STAGE = b.defineInRange("minimumStage", 7, 1, 7);
        SPAR_MIN_CAREER = b.defineInRange("minimumCareerRank", 3, 0, 3);
        // Staff-hit mastery gain defaults to 0.0, within 0.0 to 1.0.
        SPAR_MASTERY = b.defineInRange("activeFormMasteryPerStaffHit", 0.0D, 0.0D, 1.0D);
        SPAR_MASTERY_CAP = b.comment("Per-player game-day cap shared by main and stack form instruction gains; independent of TP.")
                .defineInRange("formMasteryCapPerPlayerPerGameDay", 10.0D, 0.0D, 100.0D);
        SPAR_STAGE = b.defineInRange("bonusPercentPerStage", 5.0D, 0.0D, 100.0D);
        SPAR_CAREER = b.defineInRange("bonusPercentPerCareerRank", 10.0D, 0.0D, 100.0D);
        // The reward multiplier is bounded between 1.0 and 10.0 and defaults to 2.0.
        SPAR_MAX = b.defineInRange("maximumRewardMultiplier", 2.0D, 1.0D, 10.0D);
        SPAR_COOLDOWN = b.comment("Cooldown for optional staff-hit mastery instruction only; normal TP multiplication has no extra cooldown.")
                .defineInRange("pairRewardCooldownTicks", 20, 1, 1_200);
        b.pop().push("angelOffices");
        OFFICES_ENABLED = b.comment("Enforce addon Angel office limits only after operators enable them and the master switch.")
                .define("enabled", false);
        ANGEL_BOND_GAIN = b.comment("Shared Angel/Destroyer bond per successful hit together in an active Ultra 1v1 match; 0 disables gains.")
                .defineInRange("bondPerTrainingHit", 1, 0, 100);
        // The minimum of 1 tick means the cooldown can never be configured as zero.
        ANGEL_BOND_COOLDOWN = b.comment("Ticks between bond gains, shared by both hit directions. Bond is capped at 100.")
                .defineInRange("bondCooldownTicks", 200, 1, 72_000);
        ANGEL_BOND_RADIUS = b.comment("Maximum distance between appointed partners for sparring bond gains.")
                .defineInRange("bondTrainingRadius", 48, 1, 256);
        // Defaults allow 12 holders server-wide and 1 per universe; by the text, 0 in either lifts
        // that limit.
        ANGEL_GLOBAL_LIMIT = b.comment("0 means unlimited. Existing holders are grandfathered when lowering a limit.")
                .defineInRange("globalLimit", 12, 0, 10_000);
        ANGEL_UNIVERSE_LIMIT = b.defineInRange("perUniverseLimit", 1, 0, 1_000);
        ANGEL_SLOT_STAGE = b.comment("Stages at or above this value consume a membership slot; any career rank also consumes one.")
                .defineInRange("minimumStageForSlot", 1, 1, 7);
        // The default [0, 0, 0, 1] leaves ranks 0 to 2 unlimited and allows one holder of rank 3.
        // Each element must be an Integer from 0 to 10,000. This list uses defineList rather than
        // the allow-empty variant used by the forms lists.
        ANGEL_CAREER_LIMITS = b.comment("Global limits for career ranks 0, 1, 2, 3; 0 means unlimited. Emissary defaults to one server-wide.")
                .defineList("careerRankLimits", List.of(0, 0, 0, 1),
                        value -> value instanceof Integer i && i >= 0 && i <= 10_000);
        b.pop().push("corruptKai");
        // Corrupt Kai defaults on, like the features and kai switches; corruptionEnabled still
        // requires the master switch.
        CORRUPT_ENABLED = b.comment("Corrupt Kai progression and powers; also requires the Divine master switch.")
                .define("enabled", true);
        // At least 1 kill is required, and the default is 5.
        CORRUPT_KILLS = b.comment("Disqualified players must kill this many player Kais in Training/Supreme Kais. Consecutive counted victims must differ; arena/sparring is excluded.")
                .defineInRange("requiredKills", 5, 1, 1_000_000);
        CORRUPT_CAP = b.defineInRange("energyCapacity", 2_000, 0, 1_000_000);
        CORRUPT_REGEN = b.comment("Energy per existing Kai regeneration interval; no legitimate Kai powers or bond bonuses.")
                .defineInRange("energyRegen", 5, 0, 1_000_000);
        // Multiplicative per its text: a base stat of 100 at the default 25.0 becomes 125.
        CORRUPT_BONUS = b.comment("Percent added multiplicatively to eligible Rose STR/SKP/PWR/DEF after mastery.")
                .defineInRange("roseBonusPercent", 25.0D, 0.0D, 1_000.0D);
        b.pop();
        SPEC = b.build();
    }

    /**
     * Returns false before the spec is loaded instead of reading FEATURES_ENABLED.
     */
    public static boolean enabled() { return SPEC.isLoaded() && FEATURES_ENABLED.get(); }
    // Angel sparring is always off.
    public static boolean sparringEnabled() { return false; }
    // Addon Angel office limits are always off.
    public static boolean officesEnabled() { return false; }
    /**
     * Both the master switch and the corruptKai switch must be true.
     */
    public static boolean corruptionEnabled() { return enabled() && CORRUPT_ENABLED.get(); }
    private DivinePowerConfig() {}
}
