// Stand-in for GeckoLib: AnimatableManager and its ControllerRegistrar, with only the members kaipath calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    public static final class ControllerRegistrar {
    }
}
