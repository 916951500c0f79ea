// Stand-in for Forge 1.20.1: ForgeConfigSpec, typed config values kept in night-config and saved as TOML.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ForgeConfigSpec {
    private final Config spec;
    private final Config values;
    private final Map<List<String>, String> sectionComments;
    private volatile CommentedConfig data;
    private Path file;

    private ForgeConfigSpec(Config spec, Config values, Map<List<String>, String> sectionComments) {
        this.spec = spec;
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Path -> ValueSpec, nested by section. */
    public UnmodifiableConfig getSpec() {
        return spec;
    }

    /** Path -> ConfigValue, nested by section. */
    public UnmodifiableConfig getValues() {
        return values;
    }

    public boolean isLoaded() {
        return data != null;
    }

    /**
     * Reads {@code path} (a missing file counts as empty), replaces missing or invalid entries with
     * their defaults and writes the corrected file back.
     */
    public synchronized void load(Path path) {
        // Forge has no load(Path), since its specs get their config from the mod config tracker,
        // while this stub parses and rewrites the TOML file itself.
        CommentedConfig read = Files.exists(path)
                ? new TomlParser().parse(path, FileNotFoundAction.READ_NOTHING)
                : TomlFormat.newConfig();
        CommentedConfig corrected = TomlFormat.newConfig(LinkedHashMap::new);
        correct(spec, new ArrayList<>(), read, corrected);
        this.file = path;
        this.data = corrected;
        save();
    }

    private void correct(UnmodifiableConfig level, List<String> prefix, UnmodifiableConfig read, CommentedConfig out) {
        level.valueMap().forEach((key, entry) -> {
            List<String> path = new ArrayList<>(prefix);
            path.add(key);
            if (entry instanceof UnmodifiableConfig section) {
                correct(section, path, read, out);
                String comment = sectionComments.get(path);
                if (comment != null) out.setComment(path, comment);
            } else {
                ValueSpec vs = (ValueSpec) entry;
                out.set(path, vs.correct(read.get(path)));
                // Writes the comment as given, while Forge also adds a Range line to the comments
                // of ranged values.
                if (vs.getComment() != null) out.setComment(path, vs.getComment());
            }
        });
    }

    /** Writes the current values to the file they were loaded from. */
    public synchronized void save() {
        if (data == null || file == null) throw new IllegalStateException("Config is not loaded");
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new TomlWriter().write(data, file, WritingMode.REPLACE);
    }

    private static Config orderedConfig() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        boolean contains(Object value) {
            if (!min.getClass().isInstance(value)) return false;
            V v = (V) value;
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }
    }

    public static class ValueSpec {
        private final Object defaultValue;
        private final Class<?> type;
        private final Range<?> range;
        private final Predicate<Object> validator;
        private final String comment;

        ValueSpec(Object defaultValue, Range<?> range, Predicate<Object> validator, String comment) {
            this.defaultValue = defaultValue;
            this.type = defaultValue instanceof List ? List.class : defaultValue.getClass();
            this.range = range;
            this.validator = validator;
            this.comment = comment;
        }

        public Object getDefault() {
            return defaultValue;
        }

        public Range<?> getRange() {
            return range;
        }

        public String getComment() {
            return comment;
        }

        public boolean test(Object value) {
            return validator.test(value);
        }

        /** Converts file numbers to this value's type; anything invalid becomes the default. */
        Object correct(Object value) {
            Object v = value;
            if (v instanceof Number n) {
                if (type == Double.class) v = n.doubleValue();
                else if (type == Long.class && !(n instanceof Double)) v = n.longValue();
                else if (type == Integer.class && !(n instanceof Double) && n.longValue() == n.intValue()) v = n.intValue();
            }
            if (v instanceof List<?> list) v = new ArrayList<>(list);
            // An out-of-range number falls back to the default here, while Forge clamps it to the
            // nearer bound.
            return v != null && test(v) ? v : defaultValue;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec[] owner;
        private final List<String> path;

        ConfigValue(ForgeConfigSpec[] owner, List<String> path) {
            this.owner = owner;
            this.path = path;
        }

        public List<String> getPath() {
            return path;
        }

        private CommentedConfig data() {
            ForgeConfigSpec spec = owner[0];
            if (spec == null || spec.data == null)
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return spec.data;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // Reads the config on every call, while Forge caches the value after the first read
            // until the config reloads.
            return convert(data().get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public void set(T value) {
            data().set(path, value);
        }

        public void save() {
            owner[0].save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec[] owner, List<String> path) {
            super(owner, path);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ForgeConfigSpec[] owner, List<String> path) {
            super(owner, path);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ForgeConfigSpec[] owner, List<String> path) {
            super(owner, path);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class Builder {
        private final Config spec = orderedConfig();
        private final Config values = orderedConfig();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final Deque<String> current = new ArrayDeque<>();
        /** Filled by build(), so values made before it reach their spec. */
        private final ForgeConfigSpec[] owner = new ForgeConfigSpec[1];
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            List<String> full = fullPath(path);
            if (comment != null) sectionComments.put(full, comment);
            comment = null;
            current.addAll(split(path));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " sections, only " + current.size() + " are open");
            for (int i = 0; i < count; i++) current.removeLast();
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, defaultValue, null, v -> v instanceof Boolean, new BooleanValue(owner, fullPath(path)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(min, max);
            return add(path, defaultValue, range, range::contains, new IntValue(owner, fullPath(path)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(min, max);
            return add(path, defaultValue, range, range::contains, new DoubleValue(owner, fullPath(path)));
        }

        /** A list whose every element passes {@code elementValidator}; an empty list is invalid. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            // One bad element resets the whole list to the default here, while Forge drops only
            // the bad elements.
            return add(path, defaultValue, null, v -> v instanceof List<?> l && !l.isEmpty() && l.stream().allMatch(elementValidator),
                    new ConfigValue<>(owner, fullPath(path)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, defaultValue, null, v -> v instanceof List<?> l && l.stream().allMatch(elementValidator),
                    new ConfigValue<>(owner, fullPath(path)));
        }

        private <V extends ConfigValue<?>> V add(String path, Object defaultValue, Range<?> range, Predicate<Object> validator, V value) {
            List<String> full = fullPath(path);
            spec.set(full, new ValueSpec(defaultValue, range, validator, comment));
            values.set(full, value);
            comment = null;
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec built = new ForgeConfigSpec(spec, values, sectionComments);
            owner[0] = built;
            return built;
        }
    }
}
