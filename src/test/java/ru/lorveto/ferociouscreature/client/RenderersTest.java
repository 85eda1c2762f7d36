/*
 * Checks the entity renderers the mod registered with the loader: every entity type renders,
 * textures follow colour variants, the GeckoLib controller picks the expected clip for idle,
 * moving, acting and dying states, and projectiles draw spinning block parts. Every render goes
 * through the three-argument render, which builds a fresh renderer from a context wrapping the
 * shared BLOCKS dispatcher. draw clears that dispatcher's record of drawn blocks before rendering
 * and copies it afterwards, so each list holds only one render's parts. Entities are created in a
 * one-block level and never added to it.
 */
package ru.lorveto.ferociouscreature.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import ru.lorveto.ferociouscreature.TestWorld;
import ru.lorveto.ferociouscreature.entity.DraculaBloodProjectileEntity;
import ru.lorveto.ferociouscreature.entity.StallionEntity;
import ru.lorveto.ferociouscreature.entity.TigerEntity;
import ru.lorveto.ferociouscreature.registry.ModEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Everything goes through the renderers the mod registered when the client loaded it.
 */
class RenderersTest {
    /**
     * Shared by every test; its drawn list collects each block a renderer draws, so it must be
     * cleared before each render whose parts are read.
     */
    private static final BlockRenderDispatcher BLOCKS = new BlockRenderDispatcher();
    /**
     * Radius 0 lays a single stone block; the level only serves as the world entities are created
     * in.
     */
    private static final Level LEVEL = new TestWorld(0).level;

    @Test
    void everyEntityTypeHasARendererThatRendersIt() {
        for (var holder : List.of(ModEntities.STALLION, ModEntities.TIGER, ModEntities.DIREFANG, ModEntities.FENRIR,
                ModEntities.MOTHER_SPIDER, ModEntities.DRACULA, ModEntities.SPIDER_SPIT_PROJECTILE, ModEntities.DRACULA_BLOOD_PROJECTILE)) {
            // One fresh entity per type, rendered at partial tick 0; any exception from creating
            // the renderer or rendering fails the test.
            assertDoesNotThrow(() -> render(holder.get().create(LEVEL), 0.0F));
        }
    }

    @Test
    void textureFollowsTheColourVariant() {
        TigerEntity tiger = ModEntities.TIGER.get().create(LEVEL);
        tiger.setColorVariant(TigerEntity.VARIANT_WHITE);
        // The texture is asked of the same renderer that has just rendered the tiger, after the
        // variant was set.
        assertEquals(asset("textures/entity/tiger/tiger_white.png"), render(tiger, 0.0F).getTextureLocation(tiger));
        StallionEntity stallion = ModEntities.STALLION.get().create(LEVEL);
        stallion.setColorVariant(StallionEntity.VARIANT_BROWN);
        assertEquals(asset("textures/entity/stallion/stallion_brown.png"), render(stallion, 0.0F).getTextureLocation(stallion));
    }

    /**
     * Each entity idles, moves, acts and dies; every render must pick the clip its code names.
     */
    @Test
    void eachControllerPicksTheClipOfTheEntityState() {
        // Arguments are the idle clip, a speed in blocks per tick that must read as moving, the
        // moving clip, the action to trigger, and the expected acting and dying clips.
        assertClips(ModEntities.TIGER.get(), "Idle", 0.1, "Walking",
                tiger -> tiger.setTigerState(TigerEntity.STATE_STALKING), RawAnimation.begin().thenLoop("Hid"),
                RawAnimation.begin().thenPlayAndHold("Death"));
        // The stallion's moving case is tried at 0.03 blocks a tick.
        assertClips(ModEntities.STALLION.get(), "IDLE", 0.03, "WALK",
                StallionEntity::standIfPossible, RawAnimation.begin().thenPlay("REARING").thenLoop("REARING MIDDLE"),
                RawAnimation.begin().thenPlay("IDLE - DEATH").thenPlayAndHold("DEATH"));
        // Action 2 is the bite; above 0.2 blocks a tick the Dire Fang runs.
        assertClips(ModEntities.DIREFANG.get(), "idle", 0.3, "run",
                direFang -> direFang.setDireFangAction(2), RawAnimation.begin().thenPlay("bite").thenLoop("idle"),
                RawAnimation.begin().thenPlayAndHold("death"));
        // Action 4, the roar, reuses the burst clip.
        assertClips(ModEntities.FENRIR.get(), "idle", 0.1, "walk",
                fenrir -> fenrir.setFenrirAction(4), RawAnimation.begin().thenPlay("attack_3").thenLoop("idle"),
                RawAnimation.begin().thenPlayAndHold("death"));
        // Action 7, the web pull, reuses the spit clip.
        assertClips(ModEntities.MOTHER_SPIDER.get(), "idle", 0.1, "walk",
                spider -> spider.setMotherSpiderAction(7), RawAnimation.begin().thenPlay("spit").thenLoop("idle"),
                RawAnimation.begin().thenPlayAndHold("death"));
        // Action 7 is hanging from the ceiling.
        assertClips(ModEntities.DRACULA.get(), "idle", 0.1, "walk",
                dracula -> dracula.setDraculaAction(7), RawAnimation.begin().thenLoop("hanging_idle"),
                RawAnimation.begin().thenPlayAndHold("death"));
    }

    @Test
    void projectilesDrawSpinningBlockParts() {
        Block glass = Blocks.WHITE_STAINED_GLASS;
        Block pane = Blocks.WHITE_STAINED_GLASS_PANE;
        assertSpinningParts(ModEntities.SPIDER_SPIT_PROJECTILE.get().create(LEVEL),
                List.of(glass, pane, pane, Blocks.COBWEB, glass, glass));
        assertSpinningParts(ModEntities.DRACULA_BLOOD_PROJECTILE.get().create(LEVEL),
                List.of(Blocks.RED_STAINED_GLASS, Blocks.NETHER_WART_BLOCK, Blocks.RED_STAINED_GLASS_PANE,
                        Blocks.RED_STAINED_GLASS_PANE, Blocks.NETHER_WART_BLOCK));
        // The lance's tip (part 1) leads its tail drop (part 4) along the motion, level or rising.
        for (Vec3 motion : List.of(new Vec3(0.8, 0.0, 0.0), new Vec3(0.5, 0.4, -0.5))) {
            // A fresh lance for each motion, so the rising case does not start from the level
            // one's state.
            DraculaBloodProjectileEntity lance = ModEntities.DRACULA_BLOOD_PROJECTILE.get().create(LEVEL);
            lance.setDeltaMovement(motion);
            // One tick with the motion set, then a draw at partial tick 1.0, the end of that tick.
            lance.tick();
            List<BlockRenderDispatcher.DrawnBlock> parts = draw(lance, 1.0F);
            // Each part's pose maps (0.5, 0.5, 0.5), the centre of a unit block, so heading runs
            // from the centre of part 4 to the centre of part 1, normalized.
            Vector3f heading = parts.get(1).pose().transformPosition(new Vector3f(0.5F))
                    .sub(parts.get(4).pose().transformPosition(new Vector3f(0.5F))).normalize();
            Vec3 along = motion.normalize();
            // A dot product above 0.99 allows at most about 8 degrees between them; for motion
            // (0.8, 0, 0), along is (1, 0, 0), so heading's x must exceed 0.99.
            assertTrue(heading.dot((float) along.x, (float) along.y, (float) along.z) > 0.99F, "lance drawn along " + heading + " flies along " + along);
        }
    }

    /**
     * The four checks run in order on one entity, each state built on the last: fresh, then
     * moving, then acting, then at zero health.
     */
    private static <T extends LivingEntity & GeoEntity> void assertClips(EntityType<T> type, String idle, double speed, String moving,
            Consumer<T> action, RawAnimation acting, RawAnimation dying) {
        T entity = type.create(LEVEL);
        assertEquals(RawAnimation.begin().thenLoop(idle), clip(entity));
        entity.setDeltaMovement(speed, 0.0, 0.0);
        // Setting xo to x minus speed makes the last step exactly speed blocks, matching the delta
        // movement set just before.
        entity.xo = entity.getX() - speed;
        assertEquals(RawAnimation.begin().thenLoop(moving), clip(entity));
        action.accept(entity);
        assertEquals(acting, clip(entity));
        // Health is set directly rather than by damage, so the entity dies with no hurt reaction
        // in between.
        entity.setHealth(0.0F);
        assertEquals(dying, clip(entity));
    }

    /**
     * Renders once so the controllers run, then reads the manager keyed by the entity's id; only
     * the first controller the map yields is checked.
     */
    private static <T extends Entity & GeoEntity> RawAnimation clip(T entity) {
        render(entity, 0.0F);
        return entity.getAnimatableInstanceCache().getManagerForId(entity.getId())
                .getAnimationControllers().values().iterator().next().getCurrentRawAnimation();
    }

    /**
     * The parts come in the given blocks, turn between two moments of a frame, and leave the pose
     * stack as they found it.
     */
    private static void assertSpinningParts(Entity projectile, List<Block> blocks) {
        // Partial ticks 0 and 0.5 are two moments of one frame; a part that spins must sit at a
        // different pose in each.
        List<BlockRenderDispatcher.DrawnBlock> early = draw(projectile, 0.0F);
        List<BlockRenderDispatcher.DrawnBlock> late = draw(projectile, 0.5F);
        // The block types are compared in draw order, so the list also fixes how many parts there
        // are.
        assertEquals(blocks, early.stream().map(part -> part.state().getBlock()).toList());
        for (int i = 0; i < blocks.size(); i++) {
            assertNotEquals(early.get(i).pose(), late.get(i).pose(), "part " + i + " does not spin");
        }
    }

    /**
     * Works only for renderers that draw through BLOCKS; the list is copied because the next draw
     * clears it.
     */
    private static List<BlockRenderDispatcher.DrawnBlock> draw(Entity entity, float partialTick) {
        BLOCKS.drawn.clear();
        PoseStack poseStack = new PoseStack();
        render(entity, partialTick, poseStack);
        // An identity matrix on top after rendering means every push the renderer made was popped.
        assertEquals(new Matrix4f(), poseStack.last().pose(), "pose stack left unbalanced");
        return List.copyOf(BLOCKS.drawn);
    }

    private static <T extends Entity> EntityRenderer<T> render(T entity, float partialTick) {
        return render(entity, partialTick, new PoseStack());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityRenderer<T> render(T entity, float partialTick, PoseStack poseStack) {
        // getType gives an EntityType of unknown type, hence the unchecked cast; a new renderer is
        // built on every call, none is reused.
        EntityRenderer<T> renderer = TestWorld.LOADER.renderers.createRenderer((EntityType<T>) entity.getType(), new EntityRendererProvider.Context(BLOCKS));
        // Yaw 0, no buffer source and packed light 0.
        renderer.render(entity, 0.0F, partialTick, poseStack, null, 0);
        return renderer;
    }

    private static ResourceLocation asset(String path) {
        return ResourceLocation.fromNamespaceAndPath("ferocious_creature", path);
    }
}
