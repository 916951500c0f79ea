// Stand-in for GeckoLib: GeoCube, a cube of a baked model (null quads are faces left out).
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation, Vector3f size, double inflate,
        boolean mirror) {
}
