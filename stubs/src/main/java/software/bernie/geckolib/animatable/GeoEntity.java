// Stand-in for GeckoLib 4.x's software.bernie.geckolib.animatable.GeoEntity, for running the mod here.
package software.bernie.geckolib.animatable;

/**
 * An entity GeckoLib animates; its manager is keyed by the entity's id.
 */
public interface GeoEntity extends GeoAnimatable {
}
