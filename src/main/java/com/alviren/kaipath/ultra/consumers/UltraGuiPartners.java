package com.alviren.kaipath.ultra.consumers;

import com.alviren.kaipath.ultra.UltraUiBridge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Resolves the Ultra GUI partners and registers their channels.
 *
 * <p>Partner ids come from the built-in defaults, a config file, and jars carrying the
 * {@code META-INF/kaipath-ultra.txt} marker. Discovery reads metadata only; no partner class
 * is loaded.
 */
public final class UltraGuiPartners {
    public static final String MARKER_ENTRY = "META-INF/kaipath-ultra.txt";
    public static final String CONFIG_FILE_NAME = "kaipath-ultra-partners.txt";
    public static final String[] DEFAULT_PARTNERS = {"legacymechanics", "dmz_combinedtools"};
    private UltraGuiPartners() {}

    /** Registers the known partner defaults. Safe to call more than once. */
    public static void registerDefaults() {
        register(DEFAULT_PARTNERS);
    }

    /** Resolves config ids and partner metadata, registers them, then announces. */
    public static List<String> discoverAndRegister() {
        // Insertion order is kept: defaults, config, jars in sorted order, then loaded mods.
        // Duplicates collapse to the first position.
        Set<String> ids = new LinkedHashSet<>(discoverIds(
                FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE_NAME),
                FMLPaths.MODSDIR.get()));
        scanLoadedMods(ids);
        List<String> result = List.copyOf(ids);
        // Partners loaded in this launch are registered later by registerLocalPartners().
        for (String id : result) {
            if (isLoadedLocally(id)) LOCAL.add(id);
            else register(id);
        }
        // Announcement is set up only after non-local partners are registered.
        UltraGuiAnnounce.register();
        return result;
    }

    /** Partners whose mod is loaded on this side. */
    private static final Set<String> LOCAL = new LinkedHashSet<>();

    /** Registers every locally loaded partner whose channel is not registered yet. */
    public static void registerLocalPartners() {
        for (String id : List.copyOf(LOCAL)) {
            // Already registered partners are skipped, so repeated calls are no-ops.
            if (!UltraGuiConsumerRegistry.isRegistered(id + ":" + UltraGuiConsumerRegistry.CHANNEL_PATH)) {
                register(id);
            }
        }
    }

    /** Whether the partner's mod is loaded in this launch, looked up reflectively. */
    static boolean isLoadedLocally(String modId) {
        try {
            // Looked up reflectively so this check yields false instead of failing without Forge.
            Class<?> ml = Class.forName("net.minecraftforge.fml.ModList");
            Object list = ml.getMethod("get").invoke(null);
            return list != null && (boolean) ml.getMethod("isLoaded", String.class).invoke(list, modId);
        } catch (Throwable t) {
            return false; // no Forge or query failed -> not local
        }
    }

    /** Adds the id of every loaded mod file that contains the {@code META-INF/kaipath-ultra.txt}
     * marker: the marker's first id, or the file's first mod id when the marker is empty.
     * Any failure leaves the set as it is. */
    static void scanLoadedMods(Set<String> ids) {
        try {
            Class<?> modList = Class.forName("net.minecraftforge.fml.ModList");
            Object list = modList.getMethod("get").invoke(null);
            if (list == null) return;
            for (Object info : (List<?>) modList.getMethod("getModFiles").invoke(list)) {
                Object file = info.getClass().getMethod("getFile").invoke(info);
                Object res = file.getClass().getMethod("findResource", String[].class)
                        .invoke(file, (Object) new String[]{"META-INF", "kaipath-ultra.txt"});
                if (res instanceof Path marker && Files.isRegularFile(marker)) {
                    String id = firstModIdLine(Files.readString(marker, StandardCharsets.UTF_8));
                    // Unlike jar scanning, an invalid first marker line also falls back to the
                    // mod's own id here.
                    if (id.isEmpty()) { // no id in the marker: take the mod file's first mod id
                        List<?> mods = (List<?>) info.getClass().getMethod("getMods").invoke(info);
                        if (!mods.isEmpty()) {
                            id = sanitizeModId(String.valueOf(mods.get(0).getClass().getMethod("getModId").invoke(mods.get(0))));
                        }
                    }
                    addId(ids, id);
                }
            }
        } catch (Throwable ignored) {
            // best-effort: no Forge or an unexpected shape leaves discovery as it is
        }
    }

    /** Returns the deterministic union of defaults, explicit config ids, and marker-bearing jars. */
    public static List<String> discoverIds(Path config, Path mods) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : DEFAULT_PARTNERS) addId(ids, id);
        if (config != null && Files.isRegularFile(config)) {
            try {
                for (String line : Files.readAllLines(config, StandardCharsets.UTF_8)) {
                    // "foo # note" becomes "foo". Blank and comment-only lines become "" and addId
                    // drops them.
                    addId(ids, uncomment(line));
                }
            } catch (IOException ex) {
                logSkipped(config, ex);
            }
        }
        if (mods != null && Files.isDirectory(mods)) {
            try (Stream<Path> files = Files.list(mods)) {
                files.filter(Files::isRegularFile)
                        .filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar"))
                        .sorted()
                        .forEach(path -> readPartnerJar(path, ids));
            } catch (IOException ex) {
                logSkipped(mods, ex);
            }
        }
        return List.copyOf(ids);
    }

    /** Validates one mod id; invalid values become an empty string. */
    public static String sanitizeModId(String raw) {
        String id = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        // Valid ids have 2 to 64 chars and start with a letter. " Legacy_X " becomes "legacy_x",
        // while "a" and "1abc" become "".
        return id.matches("[a-z][a-z0-9_-]{1,63}") ? id : "";
    }

    private static String uncomment(String line) {
        return line.split("#", 2)[0].trim();
    }

    public static String firstModIdLine(String text) {
        // The first non-blank, uncommented line decides. If that line is invalid the result is "",
        // and later lines are not tried.
        for (String line : text.split("\\R")) {
            if (!uncomment(line).isEmpty()) return sanitizeModId(uncomment(line));
        }
        return "";
    }

    private static void addId(Set<String> ids, String mod) {
        String id = sanitizeModId(mod);
        if (!id.isEmpty()) ids.add(id);
    }

    private static String readEntry(ZipFile zip,
                                    String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) return "";
        try (InputStream input = zip.getInputStream(entry)) {
            // Reads one byte past the limit, so an entry of exactly 65,536 bytes passes and a
            // larger one is detected without reading it whole.
            byte[] bytes = input.readNBytes(65_537);
            if (bytes.length > 65_536) {
                throw new IOException("Partner metadata exceeds 64 KiB");
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static void readPartnerJar(Path jarPath, Set<String> ids) {
        try (ZipFile jar = new ZipFile(jarPath.toFile())) {
            if (jar.getEntry(MARKER_ENTRY) == null) return;
            String markerValue = readEntry(jar, MARKER_ENTRY);
            String markerId = firstModIdLine(markerValue);
            boolean empty = markerValue.lines()
                    .allMatch(line -> uncomment(line).isEmpty());
            // Falls back only when every marker line is blank or a comment. A marker whose first
            // real line is an invalid id adds nothing and does not consult mods.toml.
            if (markerId.isEmpty() && empty) {
                // Empty marker: fall back to the first modId in mods.toml.
                Matcher matcher = Pattern.compile("(?m)^\\s*modId\\s*=\\s*[\"']([a-zA-Z0-9_-]+)[\"']\\s*(?:#.*)?$")
                        .matcher(readEntry(jar, "META-INF/mods.toml"));
                if (matcher.find()) markerId = sanitizeModId(matcher.group(1));
            }
            addId(ids, markerId);
        } catch (IOException ex) {
            logSkipped(jarPath, ex);
        }
    }

    private static void logSkipped(Path path, IOException ex) {
        UltraUiBridge.LOGGER.debug("[kaipath] Skipping Ultra partner metadata {}", path, ex);
    }

    /** Registers the {@code <id>:gui} channel, except for legacymechanics when
     * legacymechanicsultra is loaded. */
    private static void registerAvailable(String id) {
        if (id.equals("legacymechanics") && ModList.get().isLoaded("legacymechanicsultra")) {
            return;
        }
        UltraGuiConsumerRegistry.registerClientChannel(id);
    }

    /** Registers channels for the given partner mod ids; invalid ids are skipped. */
    public static void register(String... modIds) {
        // A null array is a no-op. Null elements sanitize to "" and are skipped.
        if (modIds == null) return;
        for (String modId : modIds) {
            String id = sanitizeModId(modId);
            if (!id.isEmpty()) registerAvailable(id);
        }
    }
}
