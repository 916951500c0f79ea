// Stand-in for Minecraft 1.20.1: Language, the current key-to-text table; the default reads assets/kaipath/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    private static volatile Language instance = loadDefault();

    public static Language m_128107_() { return instance; }

    public static void m_128114_(Language language) { instance = language; }

    /** The text for key, or fallback when the key is unknown. */
    public abstract String m_118919_(String key, String fallback);

    public abstract boolean m_6722_(String key);

    public abstract boolean m_6627_();

    public abstract FormattedCharSequence m_5536_(FormattedText text);

    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        // Holds only kaipath's own strings, unlike Minecraft's default, which loads the game's
        // en_us.json, so game keys give their fallback.
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/kaipath/lang/en_us.json")) {
            if (in != null) {
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : root.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(Language.class).error("Couldn't read strings from assets/kaipath/lang/en_us.json", e);
        }
        return new Language() {
            @Override public String m_118919_(String key, String fallback) { return table.getOrDefault(key, fallback); }
            @Override public boolean m_6722_(String key) { return table.containsKey(key); }
            @Override public boolean m_6627_() { return false; }
            // Drops styles by flattening to plain text, unlike Minecraft, which keeps each part's
            // style in the sequence.
            @Override public FormattedCharSequence m_5536_(FormattedText text) { return FormattedCharSequence.of(text.getString()); }
        };
    }
}
