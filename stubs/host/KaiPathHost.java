// Example host for kaipath (not Minecraft or Forge code): it does the host's part only. It loads the mod like
// Forge, starts the stand-in integrated server with one client, and reads a player's actions from standard input.
package host;

import com.alviren.kaipath.KaiApi;
import com.alviren.kaipath.KaiPath;
import com.alviren.kaipath.ultra.consumers.UltraGuiAnnounce;
import com.alviren.kaipath.ultra.consumers.UltraGuiConsumerRegistry;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiActionPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiFeaturesPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiModelSyncPacket;
import com.alviren.kaipath.ultra.consumers.legacymechanics.GuiOpenPacket;
import com.dmzlivingworld.compat.MeditationCompat;
import com.dmzultra.angelpath.AngelNpcs;
import com.dmzultra.divine.DestroyerDecrees;
import com.dmzultra.divine.DestroyerLedger;
import com.dmzultra.divine.path.DestroyerProgress;
import com.dmzultra.item.UltraItems;
import com.dmzultra.slots.api.Slots;
import com.dmzultra.space.catalogue.DeepSpaceEvents;
import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.entity.DeepSpaceEntities;
import com.dmzultra.space.entity.DeepSpacePlanetEntity;
import com.dmzultra.space.surface.DeepSpacePlanetBuilder;
import com.dmzultra.space.surface.PlanetRegionData;
import com.dragonminez.client.events.LockOnEvent;
import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.MainEffects;
import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.MainSounds;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.character.Status;
import com.dragonminez.common.stats.skills.Skills;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.server.world.data.PartySavedData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.lwjgl.glfw.GLFW;

public final class KaiPathHost {
    /** The mods the example reports loaded besides kaipath, Minecraft and Forge. */
    public static final Set<String> ALL_MODS = Set.of("dragonminez", "dmzlivingworld", "dmzultra", "noeabosses");
    /** The mods reported loaded with --no-ultra. */
    public static final Set<String> NO_ULTRA_MODS = Set.of("dragonminez", "dmzlivingworld");

    public final MinecraftServer server;
    public final Minecraft client = Minecraft.m_91087_();
    /** The player whose commands and actions run, and whom the client shows. */
    public ServerPlayer player;
    private final PrintStream out;
    private final Map<Object, Integer> printed = new HashMap<>();
    private BlockPos lastPlaced;

    private KaiPathHost(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    /** Loads the mod, starts the server in runDir/world and logs in one operator, "Dev". */
    public static KaiPathHost start(Path runDir, boolean ultra, PrintStream out) {
        // The other mods' own registrations, which their constructors would make.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        MainEffects.register(modBus);
        MainEntities.register(modBus);
        MainSounds.register(modBus);
        if (ultra) {
            DeepSpaceEntities.register(modBus);
            AngelNpcs.register(modBus);
            UltraItems.register(modBus);
        }
        ModLoader.load(KaiPath.class, ultra ? ALL_MODS : NO_ULTRA_MODS, runDir);

        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        server.addLevel(Level.NETHER);
        server.addLevel(Level.END);
        if (ultra) {
            // Ultra's sanctuaries stand at y 100 in the divine realms, Beerus' platform at y 40, a planet's ground at y 64.
            server.addLevel(dimension("dmzultra:beerus_planet"), 40);
            server.addLevel(dimension("dmzultra:divine_realms"), 100);
            server.addLevel(dimension("dmzultra:planet_surface"), 64);
            for (String id : List.of("dmzultra:deep_space", "noeabosses:planet_surface"))
                server.addLevel(dimension(id));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        KaiPathHost host = new KaiPathHost(server, out);
        host.join("Dev", true);
        return host;
    }

    /**
     * Runs the host in run/ on standard input until its end. With --no-ultra, dmzultra and noeabosses are left out of
     * the mod list; their classes stay on the class path, as the mod cannot load without them.
     */
    public static void main(String[] args) throws IOException {
        boolean ultra = !Arrays.asList(args).contains("--no-ultra");
        KaiPathHost host = start(Path.of("run"), ultra, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.run(line.trim());
            } catch (RuntimeException e) {
                host.out.println("! " + e);
            }
        }
        host.stop();
    }

    /** Runs one input line and prints what it caused. */
    public void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split(" ");
        String rest = words.length > 1 ? line.substring(words[0].length() + 1) : "";
        switch (line.startsWith("/") ? "/" : words[0]) {
            case "/" -> command(line);
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "screen" -> printScreen();
            case "click" -> click(rest);
            case "type" -> type(Integer.parseInt(words[1]), rest.substring(words[1].length()).trim());
            case "key" -> key(rest);
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "as" -> switchTo(online(words[1]));
            case "cast" -> cast(rest);
            case "use" -> nearest(rest).interact(player, InteractionHand.MAIN_HAND);
            case "hurt" -> hurt(words[1], Float.parseFloat(words[2]));
            case "spawn" -> spawn(rest);
            case "place" -> place(rest);
            case "break" -> breakBlock();
            case "block" -> block(rest);
            case "item" -> item(rest);
            case "loot" -> loot(rest);
            case "land" -> ultra().land(Long.parseLong(words[1]));
            case "destroy" -> ultra().destroy(Long.parseLong(words[1]));
            case "slot" -> ultra().slot(Integer.parseInt(words[1]));
            case "saga" -> saga(words[1]);
            case "meditate" -> meditate(rest);
            case "racial" -> racial(rest);
            case "skill" -> skill(words[1], Integer.parseInt(words[2]));
            case "lock" -> lock(rest);
            case "party" -> party(online(rest));
            case "charge" -> charge(words.length > 1 ? Integer.parseInt(words[1]) : 20);
            case "hakai" -> ultra().hakai(rest);
            case "hold" -> hold(rest);
            case "decree" -> ultra().decree(Long.parseLong(words[1]), Integer.parseInt(words[2]),
                    String.join(" ", Arrays.asList(words).subList(3, words.length)));
            case "partner" -> partner(words[1], words[2], String.join(" ", Arrays.asList(words).subList(3, words.length)));
            case "reload" -> ModLoader.reloadConfigs();
            case "go" -> go(words);
            case "leave" -> leave(online(rest));
            case "respawn" -> respawn();
            case "api" -> api(online(rest));
            default -> out.println("? unknown: " + words[0]);
        }
        flush();
    }

    /** A chat command typed by the current player. */
    public void command(String line) {
        server.m_129892_().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** One server tick each: server, level and player tick events, start and end, around the engine's tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (client.f_91080_ != null) client.f_91080_.m_86600_();
            for (ServerLevel level : server.getAllLevels())
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            List<ServerPlayer> players = List.copyOf(server.m_6846_().m_11314_());
            players.forEach(p -> MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p)));
            server.tickServer();
            players.forEach(p -> MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p)));
            for (ServerLevel level : server.getAllLevels())
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
    }

    /** Logs a player in as the client's player, so what the server sends at login reaches the client. */
    public ServerPlayer join(String name, boolean op) {
        ServerPlayer joined = server.m_6846_().join(name, op ? 4 : 0);
        switchTo(joined);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    /** Points the client at another online player, as if it had logged in as them. */
    public void switchTo(ServerPlayer next) {
        if (client.f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = next;
        follow();
        client.connection = new ClientPacketListener(next.f_8906_.f_9742_, command -> command("/" + command));
        server.m_6846_().m_11314_().forEach(p -> client.connection.addPlayer(p.m_36316_()));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }

    private static Item registeredItem(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }

    public ServerPlayer online(String name) {
        ServerPlayer found = server.m_6846_().m_11255_(name);
        if (found == null) throw new IllegalArgumentException("No player named " + name);
        return found;
    }

    /** The player casts one of their techniques, as DragonMineZ posts it when a charge is released. */
    public void cast(String id) {
        StatsData stats = StatsProvider.of(player);
        KiAttackData attack = stats.getTechniques().getUnlockedTechniques().get(id);
        if (attack == null) {
            out.println("! " + name() + " has not learned " + id);
            return;
        }
        MinecraftForge.EVENT_BUS.post(new DMZEvent.KiAttackCastEvent(player, stats, attack));
    }

    /** The nearest living entity of a type (an id such as minecraft:pig) or the online player of that name. */
    public LivingEntity nearest(String target) {
        ServerPlayer named = server.m_6846_().m_11255_(target);
        if (named != null) return named;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(target));
        return player.m_284548_().getAllEntities().stream()
                .filter(e -> e.m_6095_() == type && e instanceof LivingEntity && e != player)
                .map(e -> (LivingEntity) e)
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElseThrow(() -> new IllegalArgumentException("No " + target + " nearby"));
    }

    /** The player attacks a target: attack, hurt, damage and death events as the engine posts them. */
    public void hurt(String target, float amount) {
        LivingEntity victim = nearest(target);
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, victim))) return;
        victim.hurt(new DamageSource("player", player, player), amount);
    }

    /** Spawns an entity two blocks in front of the player. */
    public Entity spawn(String id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        if (type == null) throw new IllegalArgumentException("Unknown entity type " + id);
        Entity entity = type.m_20615_(player.m_284548_());
        BlockPos at = front();
        entity.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_284548_().m_7967_(entity);
        out.println("Spawned " + id + " #" + entity.m_19879_() + " at " + at.m_123341_() + " " + at.m_123342_() + " " + at.m_123343_());
        return entity;
    }

    /** Places a block item two blocks in front of the player. */
    public void place(String id) {
        Item item = registeredItem(id);
        if (!(item instanceof BlockItem block)) throw new IllegalArgumentException(id + " is not a block item");
        lastPlaced = front();
        out.println(block.place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, new ItemStack(item), lastPlaced))
                + " placing " + id + " at " + lastPlaced.m_123341_() + " " + lastPlaced.m_123342_() + " " + lastPlaced.m_123343_());
    }

    /** Breaks the block last placed, and prints what it dropped. */
    public void breakBlock() {
        if (lastPlaced == null) throw new IllegalStateException("Nothing placed");
        List<Entity> before = player.m_284548_().getAllEntities();
        out.println("Broken: " + player.m_284548_().destroyBlockByPlayer(player, lastPlaced));
        for (Entity entity : player.m_284548_().getAllEntities())
            if (entity instanceof ItemEntity drop && !before.contains(entity)) out.println("Dropped " + drop.getItem());
    }

    private BlockPos front() {
        return player.m_20183_().m_5484_(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, player.m_20183_()).m_8125_(), 2);
    }

    /** A key mapping (by name, e.g. key.kaipath.open_status or open_status) pressed while playing. */
    public void key(String name) {
        KeyMapping mapping = ModLoader.KEY_MAPPINGS.stream()
                .filter(k -> k.getName().equals(name) || k.getName().endsWith("." + name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No key mapping " + name));
        mapping.press();
        if (client.f_91080_ != null) client.f_91080_.m_7933_(mapping.keyCode(), 0, 0);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(mapping.keyCode(), 0, GLFW.GLFW_PRESS, 0));
        mapping.release();
    }

    /** The block at the last placed position (or at x y z) and its block entity's saved data. */
    public void block(String at) {
        String[] xyz = at.split(" ");
        BlockPos pos = at.isEmpty() ? lastPlaced : new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        if (pos == null) throw new IllegalStateException("Nothing placed");
        BlockEntity blockEntity = player.m_284548_().m_7702_(pos);
        out.println("Block at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + player.m_284548_().m_8055_(pos)
                + (blockEntity == null ? "" : " " + blockEntity.saveWithoutMetadata()));
    }

    /** An item's name, its tooltip lines and the creative tabs that list it once the game has built them. */
    public void item(String id) {
        Item item = registeredItem(id);
        out.println(id + ": " + Component.m_237115_(item.getDescriptionId()).getString());
        List<Component> tooltip = new ArrayList<>();
        item.m_7373_(new ItemStack(item), client.f_91073_, tooltip, TooltipFlag.NORMAL);
        tooltip.forEach(line -> out.println("  " + line.getString()));
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.f_256869_))
            if (ModLoader.buildCreativeTab(tab).contains(item)) out.println("  Creative tab: " + tab.m_135782_());
    }

    /** Rolls a loot table as a chest does when it is first opened. */
    public void loot(String id) {
        List<ItemStack> stacks = server.lootTable(new ResourceLocation(id)).roll(player.m_217043_(), null);
        out.println("Loot " + id + ": " + (stacks.isEmpty() ? "nothing" : stacks.stream().map(ItemStack::toString).collect(Collectors.joining(", "))));
    }

    // ---- The other mods' player actions ----

    private String name() { return player.m_36316_().getName(); }

    /** "on" or "off"; with no word the current state flips. */
    private static boolean onOff(String word, boolean current) {
        if (word.isEmpty()) return !current;
        if (!word.equals("on") && !word.equals("off")) throw new IllegalArgumentException("Expected on or off, not " + word);
        return word.equals("on");
    }

    /** The verbs that need DMZ Ultra; their class is loaded only when Ultra is loaded. */
    private UltraVerbs ultra() {
        if (!ModList.get().isLoaded("dmzultra")) throw new IllegalStateException("DMZ Ultra is not loaded (--no-ultra)");
        return new UltraVerbs();
    }

    private final class UltraVerbs {
        /** Lands on a body as deep-space travel does: the body's surface region is made first (home bodies stay charted). */
        void land(long planet) {
            ServerLevel space = server.m_129880_(DeepSpaceTravel.SPACE);
            ServerLevel surface = server.m_129880_(DeepSpaceTravel.PLANET_SURFACE);
            DeepSpaceEvents.ensureHomeSystem(space);
            if (PlanetRegionData.get(surface).get(planet) == null) DeepSpacePlanetBuilder.ensureGenerated(surface, body(space, planet));
            if (!DeepSpaceTravel.land(player, planet)) throw new IllegalStateException("Could not land on " + planet);
            out.println(name() + " landed on " + SpaceSavedData.get(surface).getPlanetName(planet) + " (" + planet + ") at "
                    + player.m_20183_().m_123341_() + " " + player.m_20183_().m_123342_() + " " + player.m_20183_().m_123343_());
        }

        /** Destroys a body as Ultra's planet destruction does: marked destroyed in the space catalogue, its body removed. */
        void destroy(long planet) {
            ServerLevel space = server.m_129880_(DeepSpaceTravel.SPACE);
            DeepSpaceEvents.ensureHomeSystem(space);
            DeepSpacePlanetEntity body = body(space, planet);
            SpaceSavedData data = SpaceSavedData.get(space);
            data.markPlanetDestroyed(planet);
            body.m_146870_();
            out.println(data.getPlanetName(planet) + " (" + planet + ") was destroyed");
        }

        private DeepSpacePlanetEntity body(ServerLevel space, long planet) {
            return space.getAllEntities().stream()
                    .filter(e -> e instanceof DeepSpacePlanetEntity b && b.getPlanetId() == planet && !e.isRemoved())
                    .map(e -> (DeepSpacePlanetEntity) e).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No body " + planet + " in deep space"));
        }

        /** Switches to character slot n, as Ultra's character menu does. */
        void slot(int n) {
            Slots.select(player, n, null);
            out.println(name() + " now plays slot " + n + ": " + Slots.displayName(server, Slots.key(player)));
        }

        /** Switches the player's Hakai aura, as Ultra holds it for a Destroyer. */
        void hakai(String word) {
            DestroyerProgress progress = DestroyerProgress.of(player);
            progress.setHakai(onOff(word, progress.holdsHakai()));
            out.println(name() + "'s Hakai aura is " + (progress.holdsHakai() ? "on" : "off"));
        }

        /** Announces a destruction decree, due in 30 minutes, in the player's name. */
        void decree(long planet, int universe, String world) {
            DestroyerLedger.Decree decree = DestroyerDecrees.announce(server, planet, universe, world, name(), 30 * 60_000L);
            out.println("Decree by " + decree.by() + ": " + decree.world() + " (planet " + decree.planet() + ", universe "
                    + decree.universe() + ", decreed at " + decree.at() + ")");
        }
    }

    /** Completes a DragonMineZ saga (e.g. buu_saga) for the player; DragonMineZ then syncs the stats. */
    public void saga(String id) {
        int quests = StatsProvider.of(player).getPlayerQuestData().completeSaga(id);
        if (quests == 0) throw new IllegalArgumentException("Unknown saga " + id);
        NetworkHandler.sendToPlayer(new S2C.StatsSyncS2C(player), player);
        out.println(name() + " completed " + id + " (" + quests + " quests)");
    }

    /** The player starts or stops meditating (Living World). */
    public void meditate(String word) {
        MeditationCompat.setMeditating(player, onOff(word, MeditationCompat.isPlayerMeditating(player)));
        out.println(name() + (MeditationCompat.isPlayerMeditating(player) ? " meditates" : " does not meditate"));
    }

    /** Switches the player's DragonMineZ racial skill; DragonMineZ then syncs the stats. */
    public void racial(String word) {
        Status status = StatsProvider.of(player).getStatus();
        status.setRacialSkillActive(onOff(word, status.isRacialSkillActive()));
        NetworkHandler.sendToPlayer(new S2C.StatsSyncS2C(player), player);
        out.println(name() + "'s racial skill is " + (status.isRacialSkillActive() ? "on" : "off"));
    }

    /** Sets one of the player's DragonMineZ skills (e.g. potentialunlock) within its configured levels; DragonMineZ syncs. */
    public void skill(String id, int level) {
        Skills skills = StatsProvider.of(player).getSkills();
        SkillsConfig.SkillCosts costs = ConfigManager.getSkillsConfig().getSkillCosts(id);
        if (costs == null) throw new IllegalArgumentException("Unknown skill " + id);
        skills.registerDefaultSkill(id, costs.getCosts().size());
        skills.setSkillLevel(id, level);
        NetworkHandler.sendToPlayer(new S2C.ProgressionSyncS2C(player), player);
        out.println(name() + "'s " + id + " is at level " + skills.getSkillLevel(id));
    }

    /** The client locks on to a player by name or the nearest entity of a type, as DragonMineZ's lock-on; none releases it. */
    public void lock(String target) {
        LockOnEvent.lockedTarget = target.isEmpty() ? null : nearest(target);
        out.println(name() + " locks on to " + (target.isEmpty() ? "nothing" : target + " #" + LockOnEvent.lockedTarget.m_19879_()));
    }

    /** Another player accepts the player's DragonMineZ party invitation. */
    public void party(ServerPlayer member) {
        PartySavedData parties = PartySavedData.get(server);
        parties.join(player.m_20148_(), member.m_20148_());
        out.println(member.m_36316_().getName() + " joined " + name() + "'s party ("
                + parties.getPartyOf(player.m_20148_()).getMembers().size() + " members)");
    }

    /** The player holds the ki charge for that many ticks: each tick DragonMineZ posts its KiChargeEvent, then the tick runs. */
    public void charge(int ticks) {
        StatsData stats = StatsProvider.of(player);
        int cancelled = 0;
        stats.getStatus().setChargingKi(true);
        for (int i = 0; i < ticks; i++) {
            if (MinecraftForge.EVENT_BUS.post(new DMZEvent.KiChargeEvent(player, stats))) cancelled++;
            tick(1);
        }
        stats.getStatus().setChargingKi(false);
        out.println(name() + " charged ki for " + ticks + " ticks; the charge was cancelled on " + cancelled);
    }

    /** Puts an item (e.g. dmzultra:angel_staff) in the player's main hand. */
    public void hold(String id) {
        Item item = registeredItem(id);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
        out.println(name() + " holds " + id);
    }

    /**
     * A partner mod's server: "announce" names the partner on kaipath:partners; "open", "model" or "features"
     * sends that frame on <ns>:gui, its fields given as a JSON object (open: screenId, title, pageId, tabs,
     * activeTab, lines, buttons, layout, inputs; model: parts, reason; features: features). The partner's
     * server side of a registered channel prints the actions and features the client sends it.
     */
    public void partner(String ns, String kind, String json) {
        ResourceLocation gui = new ResourceLocation(ns, UltraGuiConsumerRegistry.CHANNEL_PATH);
        if (UltraGuiConsumerRegistry.isRegistered(gui.toString()))
            UltraGuiConsumerRegistry.linkServer(ns, (sender, action) -> out.println("[" + gui + "] client action " + String.join(" ", action)),
                    (sender, features) -> out.println("[" + gui + "] client features " + features));
        JsonObject o = JsonParser.parseString(json.isEmpty() ? "{}" : json).getAsJsonObject();
        FriendlyByteBuf frame = new FriendlyByteBuf(Unpooled.buffer());
        switch (kind) {
            case "announce" -> frame.m_130070_(ns);
            case "open" -> GuiOpenPacket.encode(new GuiOpenPacket(text(o, "screenId"), text(o, "title"), text(o, "pageId"),
                    text(o, "tabs"), text(o, "activeTab"), text(o, "lines"), text(o, "buttons"), 0, 0, text(o, "layout"),
                    text(o, "inputs")), frame.writeByte(0));
            case "model" -> GuiModelSyncPacket.encode(new GuiModelSyncPacket(text(o, "parts"), text(o, "reason")), frame.writeByte(3));
            case "features" -> GuiFeaturesPacket.encode(new GuiFeaturesPacket(text(o, "features")), frame.writeByte(2));
            default -> throw new IllegalArgumentException("Frames: announce, open, model, features");
        }
        ResourceLocation channel = kind.equals("announce") ? UltraGuiAnnounce.CHANNEL : gui;
        if (!NetworkRegistry.receiveOnClient(channel, frame)) out.println("The client has no channel " + channel);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The raw partner frames the client sent since the last call: index byte 1 is an action, 2 features. */
    private void printPayloads(ClientPacketListener connection) {
        List<ServerboundCustomPayloadPacket> sent = connection.sentPayloads;
        for (int i = printed.getOrDefault(connection, 0); i < sent.size(); i++) {
            FriendlyByteBuf data = sent.get(i).data();
            int index = data.readUnsignedByte();
            out.println("[" + sent.get(i).identifier() + "] client sent " + (index == 1 ? GuiActionPacket.decode(data)
                    : index == 2 ? GuiFeaturesPacket.decode(data) : "frame " + index));
        }
        printed.put(connection, sent.size());
    }

    /** Moves the player to a dimension (e.g. dmzultra:deep_space), at x y z or else at the same coordinates. */
    public void go(String[] words) {
        ServerLevel level = server.m_129880_(dimension(words[1]));
        if (level == null) throw new IllegalArgumentException("No dimension " + words[1]);
        boolean at = words.length > 4;
        player.m_8999_(level, at ? Double.parseDouble(words[2]) : player.m_20185_(), at ? Double.parseDouble(words[3]) : player.m_20186_(),
                at ? Double.parseDouble(words[4]) : player.m_20189_(), player.m_146908_(), player.m_146909_());
        follow();
        out.println(name() + " is in " + words[1] + " at " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_());
    }

    /** Logs a player out: the logout event, then the player is saved and removed; the client stays with another player. */
    public void leave(ServerPlayer leaving) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
        server.m_6846_().remove(leaving);
        out.println(leaving.m_36316_().getName() + " left the game");
        if (leaving != player) return;
        List<ServerPlayer> online = server.m_6846_().m_11314_();
        if (online.isEmpty()) throw new IllegalStateException("Nobody is online; join someone");
        switchTo(online.get(0));
        out.println("Now playing as " + name());
    }

    /** The dead player respawns: a new player entity (PlayerEvent.Clone), then the respawn event. */
    public void respawn() {
        if (!player.isDeadOrDying()) throw new IllegalStateException(name() + " is not dead");
        ServerPlayer old = player;
        player = server.m_6846_().respawn(old);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        follow();
        out.println(name() + " respawned at " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_());
    }

    /** What KaiApi, the mod's API for other mods, answers for a player. */
    public void api(ServerPlayer target) {
        out.println("KaiApi for " + target.m_36316_().getName() + ":");
        for (Method query : Arrays.stream(KaiApi.class.getMethods()).sorted(Comparator.comparing(Method::getName)).toList()) {
            if (!Modifier.isStatic(query.getModifiers()) || query.getParameterCount() != 1) continue;
            try {
                out.println("  " + query.getName() + ": " + query.invoke(null, target));
            } catch (ReflectiveOperationException e) {
                out.println("  " + query.getName() + ": ! " + (e.getCause() == null ? e : e.getCause()));
            }
        }
    }

    /** The client follows its player into a new level or entity (as after the respawn packet); open screens close. */
    private void follow() {
        client.m_91152_(null);
        LockOnEvent.lockedTarget = null;
        ClientLevel level = new ClientLevel(player.m_9236_().m_46472_());
        LocalPlayer local = new LocalPlayer(level, player.m_36316_());
        local.permissionLevel = player.getPermissionLevel();
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        client.f_91073_ = level;
        client.f_91074_ = local;
    }

    /** The open screen: class, title, the text it draws and its widgets. */
    public List<String> screenLines() {
        Screen screen = client.f_91080_;
        if (screen == null) return List.of("No screen open.");
        List<String> lines = new ArrayList<>();
        lines.add("Screen " + screen.getClass().getSimpleName() + ": " + screen.hostTitle().getString());
        screen.hostText().forEach(text -> lines.add("  " + text));
        for (AbstractWidget widget : screen.hostWidgets())
            lines.add("  [" + widget.m_6035_().getString() + "]" + (widget.f_93623_ ? "" : " (inactive)"));
        return lines;
    }

    private void printScreen() {
        screenLines().forEach(out::println);
    }

    /**
     * Presses the widget whose label matches, exactly or else by its start. A trailing number n picks the n-th widget
     * labelled with the rest, unless a widget bears the whole label: "click Set 2" presses the second "Set".
     */
    public void click(String label) {
        Screen screen = client.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen open");
        Matcher numbered = Pattern.compile("(.*\\S) +(\\d+)").matcher(label);
        for (boolean exact : new boolean[] {true, false}) {
            List<AbstractWidget> found = labelled(screen, label, exact);
            int n = 1;
            if (found.isEmpty() && numbered.matches()) {
                found = labelled(screen, numbered.group(1), exact);
                n = Integer.parseInt(numbered.group(2));
            }
            if (found.isEmpty()) continue;
            if (n < 1 || n > found.size()) throw new IllegalArgumentException("Only " + found.size() + " widgets " + numbered.group(1));
            if (!screen.hostClick(found.get(n - 1))) out.println("[" + label + "] did not take the click");
            return;
        }
        throw new IllegalArgumentException("No widget " + label);
    }

    private static List<AbstractWidget> labelled(Screen screen, String label, boolean exact) {
        return screen.hostWidgets().stream().filter(w -> exact ? w.m_6035_().getString().equalsIgnoreCase(label)
                : w.m_6035_().getString().toLowerCase().startsWith(label.toLowerCase())).toList();
    }

    /** Types into the n-th edit box of the open screen, counting from 1; with no text the box is emptied. */
    public void type(int n, String text) {
        Screen screen = client.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen open");
        List<AbstractWidget> boxes = screen.hostEditBoxes();
        if (n < 1 || n > boxes.size()) throw new IllegalArgumentException("The screen has " + boxes.size() + " edit boxes");
        screen.hostType(boxes.get(n - 1), text);
    }

    /** Prints every message received since the last call, with the receiving player's name, and the client's raw payloads. */
    public void flush() {
        for (ServerPlayer p : server.m_6846_().m_11314_()) print(p, p.m_36316_().getName(), p.received);
        if (client.f_91074_ != null) print(client.f_91074_, client.f_91074_.m_36316_().getName() + " (client)", client.f_91074_.received);
        if (client.connection != null) printPayloads(client.connection);
    }

    private void print(Object owner, String name, List<Component> messages) {
        int from = printed.getOrDefault(owner, 0);
        for (int i = from; i < messages.size(); i++) out.println("[" + name + "] " + messages.get(i).getString());
        printed.put(owner, messages.size());
    }

    /** Logs everyone out, saves the world and stops. */
    public void stop() {
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_()))
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.stopServer();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        out.println("World saved; stopped.");
    }
}
