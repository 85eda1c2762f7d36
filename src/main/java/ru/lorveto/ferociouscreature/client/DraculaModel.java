/*
 * Supplies GeckoLib with Dracula's geometry, animation and texture locations, each built by
 * FerociousCreatureMod.id under the mod's namespace. Every getter ignores the entity passed in and
 * returns its fixed constant, so every Dracula is drawn from the same three files, which must
 * exist at those paths in the resources.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.resources.ResourceLocation;

import ru.lorveto.ferociouscreature.FerociousCreatureMod;
import ru.lorveto.ferociouscreature.entity.DraculaEntity;

import software.bernie.geckolib.model.GeoModel;

public class DraculaModel extends GeoModel<DraculaEntity> {
    private static final ResourceLocation MODEL = FerociousCreatureMod.id("geo/dracula.geo.json");
    private static final ResourceLocation ANIMATION = FerociousCreatureMod.id("animations/dracula.animation.json");
    private static final ResourceLocation TEXTURE = FerociousCreatureMod.id("textures/entity/dracula/dracula.png");

    @Override
    public ResourceLocation getModelResource(DraculaEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DraculaEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DraculaEntity entity) {
        return ANIMATION;
    }
}
