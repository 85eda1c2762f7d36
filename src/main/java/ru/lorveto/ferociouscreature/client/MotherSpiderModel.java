/*
 * Supplies GeckoLib with the Mother Spider's geometry, animation and texture locations, each built
 * by FerociousCreatureMod.id under the mod's namespace. Every getter ignores the entity passed in
 * and returns its fixed constant, so every Mother Spider is drawn from the same three files, which
 * must exist at those paths in the resources.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.resources.ResourceLocation;

import ru.lorveto.ferociouscreature.FerociousCreatureMod;
import ru.lorveto.ferociouscreature.entity.MotherSpiderEntity;

import software.bernie.geckolib.model.GeoModel;

public class MotherSpiderModel extends GeoModel<MotherSpiderEntity> {
    private static final ResourceLocation MODEL = FerociousCreatureMod.id("geo/mother_spider.geo.json");
    private static final ResourceLocation ANIMATION = FerociousCreatureMod.id("animations/mother_spider.animation.json");
    private static final ResourceLocation TEXTURE = FerociousCreatureMod.id("textures/entity/mother_spider/mother_spider.png");

    @Override
    public ResourceLocation getModelResource(MotherSpiderEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MotherSpiderEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MotherSpiderEntity entity) {
        return ANIMATION;
    }
}
