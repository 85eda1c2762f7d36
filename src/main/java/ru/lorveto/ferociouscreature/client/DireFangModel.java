/*
 * Supplies GeckoLib with the DireFang's geometry, animation and texture locations, each built by
 * FerociousCreatureMod.id under the mod's namespace. Every getter ignores the entity passed in and
 * returns its fixed constant, so all DireFangs are drawn from the same three files, which must
 * exist at those paths in the resources.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.resources.ResourceLocation;

import ru.lorveto.ferociouscreature.FerociousCreatureMod;
import ru.lorveto.ferociouscreature.entity.DireFangEntity;

import software.bernie.geckolib.model.GeoModel;

public class DireFangModel extends GeoModel<DireFangEntity> {
    private static final ResourceLocation MODEL = FerociousCreatureMod.id("geo/direfang.geo.json");
    private static final ResourceLocation ANIMATION = FerociousCreatureMod.id("animations/direfang.animation.json");
    private static final ResourceLocation TEXTURE = FerociousCreatureMod.id("textures/entity/direfang/direfang.png");

    @Override
    public ResourceLocation getModelResource(DireFangEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DireFangEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DireFangEntity entity) {
        return ANIMATION;
    }
}
