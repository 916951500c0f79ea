// Stand-in for DMZ Ultra: SpaceOptions, the deep-space settings kaipath reads.
package com.dmzultra.space;

public final class SpaceOptions {
    private SpaceOptions() {}

    public static final class Option<T> {
        private volatile T value;

        Option(T value) { this.value = value; }

        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    /** Most aliens of one planet alive around a player. */
    public static final Option<Integer> LOCAL_ALIEN_CAP = new Option<>(12);
    /** Mobs placed per settlement. */
    public static final Option<Integer> SETTLEMENT_SIZE = new Option<>(6);
    public static final Option<Boolean> MOON_GRAVITY = new Option<>(true);
    public static final Option<Double> EARTH_MOON_GRAVITY = new Option<>(0.165);
    public static final Option<Double> GENERATED_MOON_GRAVITY = new Option<>(0.3);

    public static <T> T value(Option<T> option) { return option.get(); }
}
