/*
 * Drives four boss rituals end to end through the player's own actions. The DireFang comes from a
 * bone given to a tamed wolf, the Mother Spider from an eaten spider eye, and Dracula from a bat
 * shot with an arrow. Fenrir comes from sugar, pink dye and a water bucket, either clicked onto a
 * cave block or used on a tamed wolf. Every test gets its own world and a player on the surface at
 * night, and the server is stopped after each test so the handler's kept state does not carry
 * over. Nested classes build their scenes in constructors or field initialisers, which run after
 * the outer fields, so the level and player already exist.
 */
package ru.lorveto.ferociouscreature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import ru.lorveto.ferociouscreature.entity.DireFangEntity;
import ru.lorveto.ferociouscreature.entity.DraculaEntity;
import ru.lorveto.ferociouscreature.entity.FenrirEntity;
import ru.lorveto.ferociouscreature.entity.MotherSpiderEntity;
import ru.lorveto.ferociouscreature.registry.ModEntities;

/**
 * Each ritual from the player's action, through the events the stand-in host posts, to the boss in
 * the level. The surface floor's top is at y 64; cave rituals happen on a second floor whose top is
 * at y 41 (or y -30 for Dracula), roofed by the surface floor.
 */
class SummonRitualHandlerTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    /**
     * The cave block the Fenrir site tests click; it lies in the floor built at y 40, so its top
     * is at y 41, with the surface floor above as its roof.
     */
    private static final BlockPos SITE = new BlockPos(2, 40, 2);
    /**
     * Compared as exact text, so it must match the handler's message character for character;
     * tests expect it as the only line after a water bucket is used without the full counts.
     */
    private static final String RITUAL_INCOMPLETE = "Нужны сахар x16 и розовый краситель x4.";

    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh world and a
     * player at the centre of the surface floor.
     */
    private final TestWorld world = new TestWorld(16);
    private final ServerLevel level = this.world.level;
    private final ServerPlayer player = this.world.player(0.5D, 64.0D, 0.5D);

    SummonRitualHandlerTest() {
        // Day time 18000 is midnight; the DireFang and Mother Spider tests set 6000, noon, to show
        // a refusal by day.
        this.level.setDayTime(18000L);
    }

    @AfterEach
    void stopServer() {
        // Clears the handler's static pending summons and Fenrir progress for the next test.
        this.world.server.stopServer();
    }

    /**
     * Builds a biome holder from an id and a tag set, so a test can give the level a jungle or the
     * amethyst caves.
     */
    private static Holder<Biome> biome(ResourceLocation id, Set<TagKey<Biome>> tags) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, id), new Biome(), tags);
    }

    /**
     * The box reaches 400 blocks out, so it also finds the bosses the tests place 250 blocks away
     * to represent one that is already alive.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return this.level.getEntitiesOfClass(type, new AABB(-400.0D, -64.0D, -400.0D, 400.0D, 320.0D, 400.0D));
    }

    /**
     * Fails, naming the class, unless exactly one such entity exists, and then returns it.
     */
    private <T extends Entity> T only(Class<T> type) {
        List<T> found = this.all(type);
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }

    /**
     * Fills a square of stone of side 2·radius+1 at height y, e.g. radius 8 gives 17 by 17 blocks;
     * mobs stand on its top at y+1.
     */
    private void floor(int y, int radius) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-radius, y, -radius), new BlockPos(radius, y, radius))) {
            this.level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
    }

    /**
     * A tamed wolf 8 blocks from the player, three lit campfires within 12 blocks of the wolf but
     * not of the player, and two bones in hand.
     */
    private Wolf boneRitualScene() {
        // The wolf stands 8 blocks east of the player. The campfire centres at x 13.5 to 15.5, z
        // 4.5 are about 6.4 to 8.1 blocks from the wolf, while the nearest is about 13.6 from the
        // player.
        Wolf wolf = this.world.spawn(EntityType.WOLF, 8.5D, 64.0D, 0.5D);
        wolf.tame(this.player);
        for (int x = 13; x <= 15; x++) {
            this.level.setBlockAndUpdate(new BlockPos(x, 64, 4), Blocks.CAMPFIRE.defaultBlockState());
        }
        // Two bones, so a use shows up as exactly one taken.
        this.player.setItemInHand(HAND, new ItemStack(Items.BONE, 2));
        return wolf;
    }

    /** A cave floor under the surface with an amethyst block in it, and the player standing there. */
    private void amethystCave() {
        // Stone at y 40 under the surface roof; the amethyst block replaces the floor block at -3,
        // -3, about 7.1 blocks from SITE.
        this.floor(40, 8);
        this.level.setBlockAndUpdate(new BlockPos(-3, 40, -3), Blocks.AMETHYST_BLOCK.defaultBlockState());
        this.player.moveTo(0.5D, 41.0D, 0.5D, 0.0F, 0.0F);
    }

    /** Right-clicks the top of a block with the stack in hand; gives what is left in hand. */
    private ItemStack click(BlockPos pos, ItemStack stack) {
        this.player.setItemInHand(HAND, stack);
        // Clicks the centre of the block's top face, as a right-click from above would.
        this.player.gameMode.useItemOn(this.player, this.level, stack, HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D), Direction.UP, pos, false));
        // Reads the hand again, because the handler may shrink the stack or swap it, as when a
        // water bucket becomes a bucket.
        return this.player.getItemInHand(HAND);
    }

    /**
     * Plain text of the messages recorded for that player, in the order they arrived.
     */
    private List<String> messages(ServerPlayer who) {
        return who.messages.stream().map(Component::getString).toList();
    }

    @Test
    void stoppingTheServerClearsAPendingSummonAndFenrirProgress() {
        // Starts a DireFang summon and brings the site to the full 16 sugar and 4 dye, then stops
        // the server before the summon's 40th tick.
        this.player.interactOn(this.boneRitualScene(), HAND);
        this.amethystCave();
        this.click(SITE, new ItemStack(Items.SUGAR, 16));
        this.click(SITE, new ItemStack(Items.PINK_DYE, 4));

        this.world.server.stopServer();
        // Forty ticks would be enough for the DireFang if the pending summon had survived.
        this.world.tick(40);
        assertEquals(List.of(), this.all(DireFangEntity.class));
        // With the counts kept, this bucket would awaken Fenrir; instead only the incomplete
        // message arrives, and the earlier clicks sent none.
        this.click(SITE, new ItemStack(Items.WATER_BUCKET));
        assertEquals(List.of(), this.all(FenrirEntity.class));
        assertEquals(List.of(RITUAL_INCOMPLETE), this.messages(this.player));
    }

    @Nested
    class DireFangBoneRitual {
        /**
         * Built for each test; the outer player already exists because outer fields initialise
         * first.
         */
        private final Wolf wolf = boneRitualScene();

        /**
         * A refused ritual must leave the wolf in the level and both bones in hand.
         */
        private void assertRefused(Wolf wolf) {
            player.interactOn(wolf, HAND);
            assertFalse(wolf.isRemoved());
            assertEquals(2, player.getItemInHand(HAND).getCount());
        }

        @Test
        void aBoneOnTheTamedWolfSummonsTheDireFangOnThe40thPostTick() {
            player.interactOn(this.wolf, HAND);
            assertTrue(this.wolf.isRemoved());
            assertEquals(1, player.getItemInHand(HAND).getCount());
            assertTrue(player.hasEffect(MobEffects.BLINDNESS));

            // Thirty-nine ticks and then one more pins the delay at exactly 40: the DireFang must
            // not exist a tick early.
            world.tick(39);
            assertEquals(List.of(), all(DireFangEntity.class));
            world.tick(1);
            DireFangEntity boss = only(DireFangEntity.class);
            assertSame(player, boss.getTarget());
            // 7 to 11 blocks on the ring, moved by at most 0.71 to its block's centre.
            double distance = boss.position().subtract(player.position()).horizontalDistance();
            // 6.29 is 7 − 0.71 and 11.71 is 11 + 0.71, where 0.71 is about half a block's
            // diagonal, √0.5.
            assertTrue(distance > 6.29D && distance < 11.71D, "distance " + distance);
        }

        @Test
        void refusedForAWildWolfByDayWithAnUnlitThirdCampfireOrWhileADireFangLives() {
            // Each step changes one condition and restores it before the next, so each refusal has
            // a single cause: an untamed wolf, noon, an unlit campfire at x 15, then a live
            // DireFang.
            this.assertRefused(world.spawn(EntityType.WOLF, 8.5D, 64.0D, 2.5D));
            level.setDayTime(6000L);
            this.assertRefused(this.wolf);
            level.setDayTime(18000L);

            level.setBlockAndUpdate(new BlockPos(15, 64, 4), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
            this.assertRefused(this.wolf);
            level.setBlockAndUpdate(new BlockPos(15, 64, 4), Blocks.CAMPFIRE.defaultBlockState());

            // A DireFang 250 blocks off, far beyond the campfire distances, still refuses the
            // ritual.
            world.spawn(ModEntities.DIREFANG.get(), 250.5D, 64.0D, 0.5D);
            this.assertRefused(this.wolf);
        }

        @Test
        void aSummonWhosePlayerLeftIsDropped() {
            player.interactOn(this.wolf, HAND);
            // The player leaves after the summon starts and before its 40th tick, and the summon
            // is dropped rather than placed.
            world.server.getPlayerList().remove(player);
            world.tick(40);
            assertEquals(List.of(), all(DireFangEntity.class));
        }
    }

    @Nested
    class MotherSpiderSpiderEye {
        /**
         * A jungle holder carrying the IS_JUNGLE tag, put on the level only in the tests that need
         * it.
         */
        private final Holder<Biome> jungle = biome(ResourceLocation.withDefaultNamespace("jungle"), Set.of(BiomeTags.IS_JUNGLE));

        private List<MotherSpiderEntity> eatSpiderEye() {
            // Holds use for 32 ticks, the time a spider eye takes to eat; the empty-hand check
            // shows the eye was eaten, not just started.
            player.setItemInHand(HAND, new ItemStack(Items.SPIDER_EYE));
            player.startUsingItem(HAND);
            world.tick(32);
            assertTrue(player.getItemInHand(HAND).isEmpty());
            return all(MotherSpiderEntity.class);
        }

        @Test
        void eatingASpiderEyeInAJungleAtNightSummonsTheMotherSpiderNearThePlayer() {
            level.setBiome(null, this.jungle);
            this.eatSpiderEye();
            MotherSpiderEntity boss = only(MotherSpiderEntity.class);
            assertSame(player, boss.getTarget());
            // Within 12 blocks of the player, compared squared as 144.
            assertTrue(boss.distanceToSqr(player) < 12.0D * 12.0D);
        }

        @Test
        void refusedOutsideAJungleByDayOrWhileAMotherSpiderLives() {
            // First on the level's own biome, then in the jungle at noon, then at night with a
            // Mother Spider alive 250 blocks off, where the list must still hold only that one.
            assertEquals(List.of(), this.eatSpiderEye());
            level.setBiome(null, this.jungle);
            level.setDayTime(6000L);
            assertEquals(List.of(), this.eatSpiderEye());

            level.setDayTime(18000L);
            MotherSpiderEntity living = world.spawn(ModEntities.MOTHER_SPIDER.get(), 0.5D, 64.0D, 250.5D);
            assertEquals(List.of(living), this.eatSpiderEye());
        }
    }

    @Nested
    class DraculaBat {
        DraculaBat() {
            // Cave floor with its top at y -30 under the surface; radius 16 covers the bat six
            // blocks ahead and the arrow's path.
            floor(-31, 16);
        }

        /** The player shoots an arrow at a bat six blocks ahead, one block above their feet. */
        private Bat shootBatFrom(double y) {
            player.moveTo(0.5D, y, 0.5D, 0.0F, 0.0F);
            Bat bat = world.spawn(EntityType.BAT, 0.5D, y + 1.0D, 6.5D);
            Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), null);
            // Straight along +Z at speed 3 with no spread, at a bat 6 blocks ahead; the 3 ticks
            // below give it time to hit.
            arrow.shoot(0.0D, 0.0D, 1.0D, 3.0F, 0.0F);
            level.addFreshEntity(arrow);
            world.tick(3);
            // Fails here if the arrow missed, so a missing Dracula later cannot be blamed on the
            // shot.
            assertTrue(bat.isDeadOrDying());
            return bat;
        }

        @Test
        void aBatKilledByTheArrowOfAPlayerStandingAtYMinus30SummonsDraculaInTheCave() {
            // The bat itself, at y -29, is not deep enough; the player is.
            Bat bat = this.shootBatFrom(-30.0D);
            DraculaEntity boss = only(DraculaEntity.class);
            assertSame(player, boss.getTarget());
            // Dracula must appear within 16 blocks of the dead bat, compared squared as 256, and
            // no higher than y -30.
            assertTrue(boss.distanceToSqr(bat) < 16.0D * 16.0D && boss.getY() <= -30.0D, boss.position().toString());
        }

        @Test
        void refusedForAShallowKillAtNightAKillByHandOrWhileDraculaLives() {
            // On the surface at night: no Dracula, so depth decides even by night.
            this.shootBatFrom(64.0D);
            assertEquals(List.of(), all(DraculaEntity.class));

            player.moveTo(0.5D, -30.0D, 0.5D, 0.0F, 0.0F);
            Bat bat = world.spawn(EntityType.BAT, 1.5D, -29.0D, 0.5D);
            // A direct player hit at the right depth, not an arrow: also no Dracula.
            bat.hurt(level.damageSources().playerAttack(player), 10.0F);
            assertTrue(bat.isDeadOrDying());
            assertEquals(List.of(), all(DraculaEntity.class));

            // A live Dracula 250 blocks off: the arrow kill then adds none, leaving only that one.
            DraculaEntity living = world.spawn(ModEntities.DRACULA.get(), 0.5D, -30.0D, 250.5D);
            this.shootBatFrom(-30.0D);
            assertEquals(List.of(living), all(DraculaEntity.class));
        }
    }

    @Nested
    class FenrirSiteRitual {
        FenrirSiteRitual() {
            // Each site test starts in the amethyst cave with the player on its floor.
            amethystCave();
        }

        @Test
        void sugarAndDyeCountAcrossClicksThenAWaterBucketAwakensFenrirLeavesABucketAndEndsTheRitual() {
            // Progress builds across clicks: 10 sugar are all taken, the next 10 give 6 to reach
            // 16 and leave 4, then 5 dye give 4 and leave 1; the water bucket comes back as an
            // empty bucket.
            assertTrue(click(SITE, new ItemStack(Items.SUGAR, 10)).isEmpty());
            assertEquals(4, click(SITE, new ItemStack(Items.SUGAR, 10)).getCount());
            assertEquals(1, click(SITE, new ItemStack(Items.PINK_DYE, 5)).getCount());
            assertTrue(click(SITE, new ItemStack(Items.WATER_BUCKET)).is(Items.BUCKET));

            FenrirEntity fenrir = only(FenrirEntity.class);
            // Fenrir stands at the centre of the site block's top.
            assertEquals(new Vec3(2.5D, 41.0D, 2.5D), fenrir.position());
            assertSame(player, fenrir.getTarget());

            // Once Fenrir is gone, a second water bucket at the same site gets only the incomplete
            // message, so the finished ritual left no sugar or dye counted.
            fenrir.discard();
            click(SITE, new ItemStack(Items.WATER_BUCKET));
            assertEquals(List.of(RITUAL_INCOMPLETE), messages(player));
        }

        @Test
        void aSiteOpenToTheSkyOrNearALiveFenrirTakesNothingAndAnIncompleteRitualOnlyTellsWhatIsMissing() {
            // Removing the surface block straight above SITE opens it to the sky: all 16 sugar
            // stay in hand.
            level.setBlockAndUpdate(new BlockPos(2, 63, 2), Blocks.AIR.defaultBlockState());
            assertEquals(16, click(SITE, new ItemStack(Items.SUGAR, 16)).getCount());
            level.setBlockAndUpdate(new BlockPos(2, 63, 2), Blocks.STONE.defaultBlockState());

            // A live Fenrir 250 blocks off also makes the site take nothing.
            FenrirEntity living = world.spawn(ModEntities.FENRIR.get(), 0.5D, 41.0D, 250.5D);
            assertEquals(16, click(SITE, new ItemStack(Items.SUGAR, 16)).getCount());
            living.discard();

            // Sugar but no dye: the water bucket is kept, and the incomplete message is the only
            // one sent in this whole test, since the earlier refusals sent none.
            click(SITE, new ItemStack(Items.SUGAR, 16));
            assertTrue(click(SITE, new ItemStack(Items.WATER_BUCKET)).is(Items.WATER_BUCKET));
            assertEquals(List.of(RITUAL_INCOMPLETE), messages(player));
            assertEquals(List.of(), all(FenrirEntity.class));
        }

        @Test
        void progressStartsOverOnAnotherSite() {
            // Full counts at SITE, then a water bucket on a block four blocks west resets the
            // progress, so the later bucket at SITE fails too; one message for each bucket.
            click(SITE, new ItemStack(Items.SUGAR, 16));
            click(SITE, new ItemStack(Items.PINK_DYE, 4));
            click(new BlockPos(-2, 40, 2), new ItemStack(Items.WATER_BUCKET));
            click(SITE, new ItemStack(Items.WATER_BUCKET));
            assertEquals(List.of(RITUAL_INCOMPLETE, RITUAL_INCOMPLETE), messages(player));
            assertEquals(List.of(), all(FenrirEntity.class));
        }

        @Test
        void aCreativePlayerKeepsEveryItemAndOneOfEachCountsInFull() {
            // In creative, one sugar and one dye count as the full 16 and 4, and no item, the
            // bucket included, is used up.
            player.setGameMode(GameType.CREATIVE);
            assertEquals(1, click(SITE, new ItemStack(Items.SUGAR)).getCount());
            assertEquals(1, click(SITE, new ItemStack(Items.PINK_DYE)).getCount());
            assertTrue(click(SITE, new ItemStack(Items.WATER_BUCKET)).is(Items.WATER_BUCKET));
            only(FenrirEntity.class);
        }
    }

    @Nested
    class FenrirWolfTransformation {
        private final Wolf wolf;

        FenrirWolfTransformation() {
            // No amethyst block is needed where the biome is the amethyst caves.
            floor(40, 8);
            // The holder has no tags, only the id infinity_cave:amethyst_caves.
            level.setBiome(null, biome(ResourceLocation.fromNamespaceAndPath("infinity_cave", "amethyst_caves"), Set.of()));
            player.moveTo(0.5D, 41.0D, 0.5D, 0.0F, 0.0F);
            // The wolf stands on the site block's centre, about 2.8 blocks from the player.
            this.wolf = world.spawn(EntityType.WOLF, 2.5D, 41.0D, 2.5D);
            this.wolf.tame(player);
            // Slot 0 is the main hand, so these fill slots 1 to 3: 20 sugar split in two stacks
            // and 4 dye, all taken from the inventory rather than the hand.
            player.getInventory().items.set(1, new ItemStack(Items.SUGAR, 10));
            player.getInventory().items.set(2, new ItemStack(Items.SUGAR, 10));
            player.getInventory().items.set(3, new ItemStack(Items.PINK_DYE, 4));
            player.setItemInHand(HAND, new ItemStack(Items.WATER_BUCKET));
        }

        private List<Integer> sugarSugarDye() {
            // Counts of slots 1, 2 and 3, in that order.
            return player.getInventory().items.subList(1, 4).stream().map(ItemStack::getCount).toList();
        }

        @Test
        void aWaterBucketOnOnesOwnWolfWithTheItemsInTheInventoryTurnsItIntoFenrir() {
            // The 16 sugar come out of slot 1 first and then 6 of slot 2's 10, leaving 0, 4 and 0;
            // Fenrir takes the wolf's exact position and the bucket is emptied.
            player.interactOn(this.wolf, HAND);
            assertTrue(this.wolf.isRemoved());
            FenrirEntity fenrir = only(FenrirEntity.class);
            assertEquals(new Vec3(2.5D, 41.0D, 2.5D), fenrir.position());
            assertSame(player, fenrir.getTarget());
            assertTrue(player.getItemInHand(HAND).is(Items.BUCKET));
            assertEquals(List.of(0, 4, 0), this.sugarSugarDye());
        }

        @Test
        void aCreativePlayerKeepsTheWaterBucketSugarAndDye() {
            // Nothing is taken, yet the wolf is still transformed.
            player.setGameMode(GameType.CREATIVE);
            player.interactOn(this.wolf, HAND);
            assertTrue(this.wolf.isRemoved());
            assertTrue(player.getItemInHand(HAND).is(Items.WATER_BUCKET));
            assertEquals(List.of(10, 10, 4), this.sugarSugarDye());
        }

        @Test
        void refusedForAStrangerForSugarInHandForTooLittleDyeAndWhileFenrirLives() {
            // A second player using a water bucket on a wolf tamed by someone else gets no message
            // at all.
            ServerPlayer stranger = world.player(0.5D, 41.0D, 0.5D);
            stranger.setItemInHand(HAND, new ItemStack(Items.WATER_BUCKET));
            stranger.interactOn(this.wolf, HAND);
            assertEquals(List.of(), messages(stranger));

            // Sugar in hand in place of the water bucket gives the first message.
            player.setItemInHand(HAND, new ItemStack(Items.SUGAR));
            player.interactOn(this.wolf, HAND);
            player.setItemInHand(HAND, new ItemStack(Items.WATER_BUCKET));
            // Dye down to 3 gives the second message.
            player.getInventory().items.get(3).shrink(1);
            player.interactOn(this.wolf, HAND);
            player.getInventory().items.set(3, new ItemStack(Items.PINK_DYE, 4));
            // A Fenrir 250 blocks off gives the third message.
            FenrirEntity living = world.spawn(ModEntities.FENRIR.get(), 0.5D, 41.0D, 250.5D);
            player.interactOn(this.wolf, HAND);

            // The three lines in this order show each refusal was reached; the wolf survives all
            // of them.
            assertEquals(List.of("Для превращения волка нужны ведро воды, сахар x16 и розовый краситель x4.",
                    "Нужны сахар x16 и розовый краситель x4 в инвентаре.", "Фенрир уже пробужден рядом."), messages(player));
            assertFalse(this.wolf.isRemoved());
            assertEquals(List.of(living), all(FenrirEntity.class));
        }
    }
}
