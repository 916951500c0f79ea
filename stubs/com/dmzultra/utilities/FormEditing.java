// Stand-in for DMZ Ultra: FormEditing, server side of Ultra's form utilities (form group files under config/dmzultra/forms).
package com.dmzultra.utilities;

import com.dmzultra.net.UltraNetwork;
import com.dmzultra.net.UtilitiesDataS2CPacket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * A group path is "races/<race>/forms/<group>" or "forms/<group>" (shared stack groups); its file
 * holds {"groupName", "forms": {id: form}}. Actions: 0 catalogue, 1 load group, 2 save form key
 * (payload = form JSON), 3 delete form key, 6 create group (payload {"groupName"}). Editing needs
 * permission level 2.
 */
public final class FormEditing {
    private FormEditing() {}

    static Path root() { return FMLPaths.CONFIGDIR.get().resolve("dmzultra").resolve("forms"); }

    static boolean validPath(String path) {
        return path.matches("races/[a-z0-9_]+/forms/[a-z0-9_]+|forms/[a-z0-9_]+");
    }

    private static Path file(String path) { return root().resolve(path + ".json"); }

    /** The group's file, or an empty group when it has none. */
    private static JsonObject readGroup(String path) {
        if (!validPath(path)) throw new IllegalArgumentException("Invalid form group path: " + path);
        Path file = file(path);
        try {
            if (Files.isRegularFile(file)) return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        JsonObject empty = new JsonObject();
        empty.addProperty("groupName", path.substring(path.lastIndexOf('/') + 1));
        empty.add("forms", new JsonObject());
        return empty;
    }

    private static void writeGroup(String path, JsonObject group) throws IOException {
        Path file = file(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, group.toString(), StandardCharsets.UTF_8);
    }

    /** Every group path that has a file. */
    static List<String> groups() {
        List<String> result = new ArrayList<>();
        if (!Files.isDirectory(root())) return result;
        try (Stream<Path> files = Files.walk(root())) {
            files.filter(f -> f.toString().endsWith(".json")).forEach(f -> {
                String rel = root().relativize(f).toString().replace('\\', '/');
                result.add(rel.substring(0, rel.length() - 5));
            });
        } catch (IOException e) {
            throw new IllegalStateException("Could not list form groups", e);
        }
        result.sort(null);
        return result;
    }

    static JsonObject group(String path) { return readGroup(path); }

    public static void handle(ServerPlayer player, int action, String path, String key, String payload) {
        if (action == 0) {
            send(player, 0, FormCatalogue.catalogue(), List.of(), null);
            return;
        }
        try {
            if (!validPath(path)) throw new IllegalArgumentException("Invalid form group path.");
            if (action == 1) {
                JsonObject data = new JsonObject();
                data.addProperty("path", path);
                data.add("file", readGroup(path));
                send(player, 1, data, List.of(), null);
                return;
            }
            if (!player.m_20310_(2)) throw new IllegalArgumentException("Editing forms needs operator permission.");
            JsonObject group = readGroup(path);
            String notice;
            switch (action) {
                case 2 -> {
                    if (!key.matches("[a-z0-9_]+")) throw new IllegalArgumentException("Invalid form id.");
                    group.getAsJsonObject("forms").add(key, JsonParser.parseString(payload).getAsJsonObject());
                    notice = "Saved form " + key + ".";
                }
                case 3 -> {
                    if (group.getAsJsonObject("forms").remove(key) == null) throw new IllegalArgumentException("No such form.");
                    notice = "Deleted form " + key + ".";
                }
                case 6 -> {
                    if (Files.isRegularFile(file(path))) throw new IllegalArgumentException("That group already exists.");
                    JsonObject request = payload.isBlank() ? new JsonObject() : JsonParser.parseString(payload).getAsJsonObject();
                    if (request.has("groupName")) group.addProperty("groupName", request.get("groupName").getAsString());
                    notice = "Created group " + path + ".";
                }
                default -> throw new IllegalArgumentException("Unknown action " + action + ".");
            }
            writeGroup(path, group);
            send(player, 2, FormCatalogue.catalogue(), List.of(), Component.m_237113_(notice));
        } catch (IOException | RuntimeException failure) {
            send(player, 2, new JsonObject(), List.of(Component.m_237113_(String.valueOf(failure.getMessage()))), null);
        }
    }

    public static void send(ServerPlayer player, int responseType, JsonObject data, List<Component> errors, Component notice) {
        UltraNetwork.toPlayer(player, new UtilitiesDataS2CPacket(responseType, data.toString(), errors, notice));
    }
}
