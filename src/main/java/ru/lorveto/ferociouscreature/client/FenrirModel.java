/*
 * Supplies GeckoLib with Fenrir's geometry, animation and texture locations, each built by
 * FerociousCreatureMod.id under the mod's namespace. Every getter ignores the entity passed in and
 * returns its fixed constant, so every Fenrir is drawn from the same three files, which must exist
 * at those paths in the resources.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.resources.ResourceLocation;

import ru.lorveto.ferociouscreature.FerociousCreatureMod;
import ru.lorveto.ferociouscreature.entity.FenrirEntity;

import software.bernie.geckolib.model.GeoModel;

public class FenrirModel extends GeoModel<FenrirEntity> {
    private static final ResourceLocation MODEL = FerociousCreatureMod.id("geo/fenrir.geo.json");
    private static final ResourceLocation ANIMATION = FerociousCreatureMod.id("animations/fenrir.animation.json");
    private static final ResourceLocation TEXTURE = FerociousCreatureMod.id("textures/entity/fenrir/fenrir.png");

    @Override
    public ResourceLocation getModelResource(FenrirEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FenrirEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(FenrirEntity entity) {
        return ANIMATION;
    }
}
