/*
 * Runs the server-side rituals that summon four bosses, each set off by a different game event.
 * Giving a bone to an owned tame wolf at night near three lit campfires queues a DireFang, which
 * the tick handler spawns after a delay. Eating a spider eye at night in a jungle spawns the
 * Mother Spider at once, and killing a bat with an arrow deep underground spawns Dracula at an
 * enclosed spot near the bat. Fenrir comes either from offering sugar, pink dye and then a water
 * bucket at an amethyst-cave site, with per-player progress kept between clicks, or from
 * converting an owned wolf there in one step. Each trigger first looks for a living boss of that
 * type within 300 blocks, and the two static collections of pending summons and Fenrir progress
 * are emptied when the server stops.
 */
package ru.lorveto.ferociouscreature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import ru.lorveto.ferociouscreature.entity.DireFangEntity;
import ru.lorveto.ferociouscreature.entity.DraculaEntity;
import ru.lorveto.ferociouscreature.entity.FenrirEntity;
import ru.lorveto.ferociouscreature.entity.MotherSpiderEntity;
import ru.lorveto.ferociouscreature.registry.ModEntities;
import ru.lorveto.ferociouscreature.registry.ModSounds;

@EventBusSubscriber(modid = "ferocious_creature")
public final class SummonRitualHandler {
    /**
     * Campfires are counted in a cube reaching 12 blocks each way from the wolf, so up to 25×25×25
     * = 15625 block states are read, with the scan stopping once enough lit ones are found.
     */
    private static final int CAMPFIRE_RADIUS = 12;
    private static final int CAMPFIRES_REQUIRED = 3;
    /**
     * Decremented once per server tick in onServerTick, so at the usual 20 ticks per second the
     * DireFang appears about two seconds after the bone is given.
     */
    private static final int SUMMON_DELAY_TICKS = 40;
    private static final int BLINDNESS_TICKS = 60;
    /**
     * Half-width added on every axis to the box whose players get blinded, whether that box
     * surrounds the wolf or a spawn point.
     */
    private static final double BLINDNESS_RADIUS = 10.0D;
    /**
     * Together with SPAWN_MAX_DISTANCE this bounds the ring on which spawn attempts are placed,
     * for both surface and cave searches.
     */
    private static final double SPAWN_MIN_DISTANCE = 7.0D;
    private static final double SPAWN_MAX_DISTANCE = 11.0D;
    private static final int SPAWN_ATTEMPTS = 28;
    /**
     * Added on every side of the checked box, so a boss counts as active anywhere in a cube about
     * 600 blocks wide around the trigger.
     */
    private static final double ACTIVE_BOSS_CHECK_RADIUS = 300.0D;
    /**
     * Compared against the lower of the shooter's and the bat's Y, so only one of the two has to
     * be this deep.
     */
    private static final int DRACULA_CAVE_Y = -30;
    /**
     * Vertical spread in both directions used by the cave searches, giving 13 possible layers
     * around the centre.
     */
    private static final int DRACULA_CAVE_VERTICAL_RANGE = 6;
    private static final int DRACULA_CAVE_SPAWN_ATTEMPTS = 96;
    /**
     * Outermost square ring walked by findNearestCaveSpawnPosition before it gives up.
     */
    private static final int DRACULA_CAVE_SCAN_RADIUS = 14;
    private static final int FENRIR_SUGAR_REQUIRED = 16;
    private static final int FENRIR_DYE_REQUIRED = 4;

    /**
     * DireFang summons waiting for their delay to run out; entries are added by queueSummon and
     * removed only by onServerTick or onServerStopping.
     */
    private static final List<PendingSummon> PENDING_SUMMONS = new ArrayList<>();
    /**
     * At most one Fenrir ritual in progress per player UUID; clicking a different site or
     * dimension replaces the entry and discards its counts.
     */
    private static final Map<UUID, FenrirRitualProgress> FENRIR_RITUALS = new HashMap<>();

    private SummonRitualHandler() {
    }

    /**
     * Builds Fenrir offerings step by step: sugar and pink dye are counted into the player's
     * progress, and a water bucket finishes the ritual once both totals are met.
     */
    @SubscribeEvent
    public static void onFenrirRitualRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Stops on the client and for non-server players, so progress and item use are handled
        // only once, on the server.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        if (!isFenrirItem(stack)) {
            return;
        }

        // With no face reported the candidate becomes the block above the clicked one.
        Direction face = event.getFace() == null ? Direction.UP : event.getFace();
        BlockPos center = findFenrirRitualCenter(level, event.getPos(), face);
        if (center == null) {
            return;
        }

        // The box starts as a single point at the centre's corner and is then grown by 300 blocks
        // on every side.
        boolean bossAlive = !level.getEntitiesOfClass(
                FenrirEntity.class,
                new AABB(center.getX(), center.getY(), center.getZ(), center.getX(), center.getY(), center.getZ()).inflate(ACTIVE_BOSS_CHECK_RADIUS),
                LivingEntity::isAlive
        ).isEmpty();
        if (bossAlive) {
            return;
        }

        // Reuses the stored progress only when the dimension and centre match; otherwise fresh
        // zero counts start at this centre.
        FenrirRitualProgress progress = FENRIR_RITUALS.compute(player.getUUID(), (ignored, existing) -> {
            if (existing == null || !existing.matches(level.dimension(), center)) {
                return new FenrirRitualProgress(level.dimension(), center);
            }
            return existing;
        });
        // Cancelled before the item branches so that, even when nothing is consumed, the normal
        // block and item use (such as the bucket pouring water) does not also happen.
        event.setCanceled(true);

        if (stack.is(Items.SUGAR)) {
            // Takes only what is still missing: with 10 sugar counted and 32 in hand, 6 are used
            // and the total becomes 16; once full, 0 is used and the click ends with nothing else
            // happening.
            int used = consumeFenrirRitualItem(player, event.getHand(), stack, FENRIR_SUGAR_REQUIRED - progress.sugar);
            if (used <= 0) {
                return;
            }
            progress.sugar += used;
            pulseFenrirRitual(level, center, progress);
            return;
        }

        if (stack.is(Items.PINK_DYE)) {
            int used = consumeFenrirRitualItem(player, event.getHand(), stack, FENRIR_DYE_REQUIRED - progress.dye);
            if (used <= 0) {
                return;
            }
            progress.dye += used;
            pulseFenrirRitual(level, center, progress);
            return;
        }

        // If the final spawn fails, the progress stays in the map so the bucket can be tried
        // again.
        if (stack.is(Items.WATER_BUCKET)) {
            if (!progress.isComplete()) {
                player.displayClientMessage(Component.literal("Нужны сахар x16 и розовый краситель x4."), true);
                return;
            }
            if (completeFenrirRitual(level, player, center)) {
                // Creative players keep their water bucket; others get an empty bucket in the same
                // hand.
                if (!player.getAbilities().instabuild) {
                    player.setItemInHand(event.getHand(), Items.BUCKET.getDefaultInstance());
                }
                FENRIR_RITUALS.remove(player.getUUID());
            }
        }
    }

    /**
     * Handles right-clicks on tame wolves: the Fenrir conversion gets the first chance, and
     * otherwise a bone may start the DireFang summon.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Wolf wolf) || !wolf.isTame()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A true result means the conversion path took this click, even if it only showed a hint,
        // so the bone ritual is not tried.
        if (tryTransformWolfIntoFenrir(event, player, wolf)) {
            return;
        }
        // As with the Fenrir conversion, only the wolf's owner can offer it.
        if (!player.getItemInHand(event.getHand()).is(Items.BONE) || !wolf.isOwnedBy(player)) {
            return;
        }

        ServerLevel level = player.serverLevel();
        if (level.isDay()) {
            return;
        }
        // Campfires are counted around the wolf, not around the player.
        if (countBurningCampfires(wolf.blockPosition(), level) < CAMPFIRES_REQUIRED) {
            return;
        }

        boolean bossAlive = !level.getEntitiesOfClass(
                DireFangEntity.class,
                player.getBoundingBox().inflate(ACTIVE_BOSS_CHECK_RADIUS),
                LivingEntity::isAlive
        ).isEmpty();
        if (bossAlive) {
            return;
        }

        // The wolf is removed and the bone spent straight away, while the boss itself arrives
        // later from the tick handler.
        event.setCanceled(true);
        applyBlindness(level, wolf.getBoundingBox().inflate(BLINDNESS_RADIUS));
        queueSummon(level, player.getUUID());
        wolf.discard();
        player.getItemInHand(event.getHand()).shrink(1);
    }

    /**
     * Runs when a player finishes eating; only a spider eye, at night, in a biome tagged as
     * jungle, summons the Mother Spider straight away.
     */
    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!event.getItem().is(Items.SPIDER_EYE)) {
            return;
        }

        ServerLevel level = player.serverLevel();
        if (level.isDay()) {
            return;
        }
        if (!level.getBiome(player.blockPosition()).is(BiomeTags.IS_JUNGLE)) {
            return;
        }

        boolean bossAlive = !level.getEntitiesOfClass(
                MotherSpiderEntity.class,
                player.getBoundingBox().inflate(ACTIVE_BOSS_CHECK_RADIUS),
                LivingEntity::isAlive
        ).isEmpty();
        if (bossAlive) {
            return;
        }

        spawnMotherSpider(level, player);
    }

    /**
     * Summons Dracula when a bat dies from an arrow shot by a player who is alive and in the same
     * level as the bat.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Bat bat) || !(bat.level() instanceof ServerLevel level)) {
            return;
        }
        // The direct cause has to be an arrow, so melee kills and other projectiles are ignored.
        if (!(event.getSource().getDirectEntity() instanceof AbstractArrow arrow)) {
            return;
        }

        ServerPlayer player = getArrowShooter(event.getSource().getEntity(), arrow);
        if (player == null || player.level() != level || !player.isAlive()) {
            return;
        }

        // Example: a player at Y -20 shooting a bat at Y -35 gives a minimum of -35, which is at
        // or below -30, so the kill counts.
        boolean isDeep = Math.min(player.getY(), bat.getY()) <= DRACULA_CAVE_Y;
        if (!isDeep) {
            return;
        }

        // The box covering both player and bat is grown by 300 blocks, so a Dracula near either
        // one blocks the summon.
        AABB activeArea = player.getBoundingBox().minmax(bat.getBoundingBox()).inflate(ACTIVE_BOSS_CHECK_RADIUS);
        boolean bossAlive = !level.getEntitiesOfClass(
                DraculaEntity.class,
                activeArea,
                LivingEntity::isAlive
        ).isEmpty();
        if (bossAlive) {
            return;
        }

        // The bat's death position becomes the centre of the first cave spawn search.
        spawnDracula(level, player, bat.position());
    }

    /**
     * Counts every queued summon down by one each server tick; an entry queued with 40 is spawned
     * on the tick where its count reaches 0.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_SUMMONS.isEmpty()) {
            return;
        }

        Iterator<PendingSummon> iterator = PENDING_SUMMONS.iterator();
        while (iterator.hasNext()) {
            PendingSummon summon = iterator.next();
            summon.ticksRemaining--;
            if (summon.ticksRemaining > 0) {
                continue;
            }

            // Removed through the iterator before spawning, so the list can change during the
            // loop, and a summon whose spawn is skipped is dropped rather than retried.
            iterator.remove();
            spawnDireFang(event.getServer(), summon);
        }
    }

    /**
     * The collections are static and would otherwise carry queued summons and ritual progress over
     * to the next server started in the same process.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PENDING_SUMMONS.clear();
        FENRIR_RITUALS.clear();
    }

    private static void queueSummon(ServerLevel level, UUID playerId) {
        PENDING_SUMMONS.add(new PendingSummon(level, playerId, SUMMON_DELAY_TICKS));
    }

    /**
     * Spawns a queued DireFang beside its player, skipping quietly if the stored level is no
     * longer the server's level for that dimension or the player has left, died or changed
     * dimension.
     */
    private static void spawnDireFang(MinecraftServer server, PendingSummon summon) {
        ServerLevel level = summon.level;
        if (level != server.getLevel(level.dimension())) {
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(summon.playerId);
        if (player == null || player.isRemoved() || !player.isAlive() || player.level() != level) {
            return;
        }

        DireFangEntity boss = ModEntities.DIREFANG.get().create(level);
        if (boss == null) {
            return;
        }

        // When no ring position fits, the boss goes to the surface column above the player.
        Vec3 spawnPos = findSpawnPosition(level, player, boss);
        if (spawnPos == null) {
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.blockPosition());
            spawnPos = new Vec3(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D);
        }

        // Placed again here because the search leaves the entity at its last tried point, and the
        // fallback path never moved it at all.
        boss.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, level.random.nextFloat() * 360.0F, 0.0F);
        boss.setTarget(player);
        // Persistence keeps the boss from despawning once the player moves away.
        boss.setPersistenceRequired();
        level.addFreshEntity(boss);

        level.playSound(
                null,
                spawnPos.x,
                spawnPos.y,
                spawnPos.z,
                ModSounds.DIREFANG_ROAR.get(),
                SoundSource.HOSTILE,
                2.0F,
                0.8F
        );
        // Blindness is centred on where the boss appeared, not on the player.
        applyBlindness(level, new AABB(spawnPos.x, spawnPos.y, spawnPos.z, spawnPos.x, spawnPos.y, spawnPos.z).inflate(BLINDNESS_RADIUS));
    }

    /**
     * Same placement, persistence and blindness steps as the DireFang, with spider sound and witch
     * and cloud particles instead of the roar.
     */
    private static void spawnMotherSpider(ServerLevel level, ServerPlayer player) {
        MotherSpiderEntity boss = ModEntities.MOTHER_SPIDER.get().create(level);
        if (boss == null) {
            return;
        }

        Vec3 spawnPos = findSpawnPosition(level, player, boss);
        if (spawnPos == null) {
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.blockPosition());
            spawnPos = new Vec3(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D);
        }

        boss.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, level.random.nextFloat() * 360.0F, 0.0F);
        boss.setTarget(player);
        boss.setPersistenceRequired();
        level.addFreshEntity(boss);

        level.playSound(
                null,
                spawnPos.x,
                spawnPos.y,
                spawnPos.z,
                SoundEvents.SPIDER_AMBIENT,
                SoundSource.HOSTILE,
                2.0F,
                0.65F
        );
        // Arguments after the position are particle count, spread on x, y and z, and speed.
        level.sendParticles(
                ParticleTypes.WITCH,
                spawnPos.x,
                spawnPos.y + 1.0D,
                spawnPos.z,
                36,
                1.8D,
                0.55D,
                1.8D,
                0.04D
        );
        level.sendParticles(
                ParticleTypes.CLOUD,
                spawnPos.x,
                spawnPos.y + 0.35D,
                spawnPos.z,
                40,
                2.0D,
                0.25D,
                2.0D,
                0.04D
        );
        applyBlindness(level, new AABB(spawnPos.x, spawnPos.y, spawnPos.z, spawnPos.x, spawnPos.y, spawnPos.z).inflate(BLINDNESS_RADIUS));
    }

    /**
     * Tries up to four searches for an enclosed spot: random rings around the bat and then the
     * player, then ordered scans around each, and as a last resort the bat's own position.
     */
    private static void spawnDracula(ServerLevel level, ServerPlayer player, Vec3 triggerPos) {
        DraculaEntity boss = ModEntities.DRACULA.get().create(level);
        if (boss == null) {
            return;
        }

        Vec3 spawnPos = findCaveSpawnPosition(level, player, boss, triggerPos);
        if (spawnPos == null) {
            spawnPos = findCaveSpawnPosition(level, player, boss, player.position());
        }
        if (spawnPos == null) {
            spawnPos = findNearestCaveSpawnPosition(level, boss, triggerPos);
        }
        if (spawnPos == null) {
            spawnPos = findNearestCaveSpawnPosition(level, boss, player.position());
        }
        if (spawnPos == null) {
            spawnPos = triggerPos;
        }

        boss.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, level.random.nextFloat() * 360.0F, 0.0F);
        boss.setTarget(player);
        boss.setPersistenceRequired();
        level.addFreshEntity(boss);

        level.playSound(
                null,
                spawnPos.x,
                spawnPos.y,
                spawnPos.z,
                SoundEvents.BAT_TAKEOFF,
                SoundSource.HOSTILE,
                2.0F,
                0.45F
        );
        level.playSound(
                null,
                spawnPos.x,
                spawnPos.y,
                spawnPos.z,
                SoundEvents.RAVAGER_ROAR,
                SoundSource.HOSTILE,
                1.5F,
                0.55F
        );
        level.sendParticles(
                ParticleTypes.LARGE_SMOKE,
                spawnPos.x,
                spawnPos.y + 1.2D,
                spawnPos.z,
                70,
                2.1D,
                0.9D,
                2.1D,
                0.05D
        );
        level.sendParticles(
                ParticleTypes.WITCH,
                spawnPos.x,
                spawnPos.y + 1.0D,
                spawnPos.z,
                48,
                1.65D,
                0.55D,
                1.65D,
                0.035D
        );
        applyBlindness(level, new AABB(spawnPos.x, spawnPos.y, spawnPos.z, spawnPos.x, spawnPos.y, spawnPos.z).inflate(BLINDNESS_RADIUS));
    }

    /**
     * Spawns Fenrir at the bottom centre of the given block and returns false, changing nothing
     * else, if the entity cannot be created or would not fit there without collision.
     */
    private static boolean completeFenrirRitual(ServerLevel level, ServerPlayer player, BlockPos center) {
        FenrirEntity fenrir = ModEntities.FENRIR.get().create(level);
        if (fenrir == null) {
            return false;
        }

        double spawnX = center.getX() + 0.5D;
        double spawnY = center.getY();
        double spawnZ = center.getZ() + 0.5D;
        fenrir.moveTo(spawnX, spawnY, spawnZ, level.random.nextFloat() * 360.0F, 0.0F);
        // The entity is only moved at this point, not added to the level, so a failed fit leaves
        // nothing behind.
        if (!level.noCollision(fenrir)) {
            return false;
        }

        fenrir.setTarget(player);
        fenrir.setPersistenceRequired();
        level.addFreshEntity(fenrir);

        level.playSound(null, spawnX, spawnY, spawnZ, SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1.0F, 0.85F);
        level.playSound(null, spawnX, spawnY, spawnZ, ModSounds.FENRIR_AWAKENING.get(), SoundSource.HOSTILE, 1.8F, 0.88F);
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_BLOCK.defaultBlockState()),
                spawnX,
                spawnY + 0.95D,
                spawnZ,
                72,
                1.8D,
                0.6D,
                1.8D,
                0.04D
        );
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_CLUSTER.defaultBlockState()),
                spawnX,
                spawnY + 0.8D,
                spawnZ,
                48,
                1.4D,
                0.45D,
                1.4D,
                0.03D
        );
        return true;
    }

    /**
     * Particle count grows with the offerings: 8 sugar and 2 dye give 12 + 4 + 4 = 20, and full
     * progress gives 12 + 8 + 8 = 28.
     */
    private static void pulseFenrirRitual(ServerLevel level, BlockPos center, FenrirRitualProgress progress) {
        int particles = 12 + progress.sugar / 2 + progress.dye * 2;
        level.playSound(null, center, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.BLOCKS, 0.8F, 1.1F);
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_BLOCK.defaultBlockState()),
                center.getX() + 0.5D,
                center.getY() + 0.8D,
                center.getZ() + 0.5D,
                particles,
                0.7D,
                0.25D,
                0.7D,
                0.02D
        );
    }

    /**
     * Converts an owned wolf standing in an amethyst cave into Fenrir in one interaction; returns
     * false only when the held item is not a ritual item or the wolf and place do not qualify, so
     * the click is consumed in every other case.
     */
    private static boolean tryTransformWolfIntoFenrir(PlayerInteractEvent.EntityInteract event, ServerPlayer player, Wolf wolf) {
        ItemStack stack = player.getItemInHand(event.getHand());
        if (!isFenrirItem(stack)) {
            return false;
        }

        ServerLevel level = player.serverLevel();
        if (!wolf.isOwnedBy(player) || !isAmethystCave(level, wolf.blockPosition())) {
            return false;
        }

        event.setCanceled(true);
        // Sugar or pink dye on the wolf only shows the list of what is needed.
        if (!stack.is(Items.WATER_BUCKET)) {
            player.displayClientMessage(Component.literal("Для превращения волка нужны ведро воды, сахар x16 и розовый краситель x4."), true);
            return true;
        }

        boolean bossAlive = !level.getEntitiesOfClass(
                FenrirEntity.class,
                wolf.getBoundingBox().inflate(ACTIVE_BOSS_CHECK_RADIUS),
                LivingEntity::isAlive
        ).isEmpty();
        if (bossAlive) {
            player.displayClientMessage(Component.literal("Фенрир уже пробужден рядом."), true);
            return true;
        }

        // Counts only the main inventory list.
        if (countPlayerItems(player, Items.SUGAR) < FENRIR_SUGAR_REQUIRED || countPlayerItems(player, Items.PINK_DYE) < FENRIR_DYE_REQUIRED) {
            player.displayClientMessage(Component.literal("Нужны сахар x16 и розовый краситель x4 в инвентаре."), true);
            return true;
        }

        BlockPos center = wolf.blockPosition();
        if (!completeFenrirRitual(level, player, center)) {
            return true;
        }

        // Items are taken only after the spawn succeeded; creative players spend nothing, but the
        // wolf is removed either way.
        if (!player.getAbilities().instabuild) {
            consumePlayerItems(player, Items.SUGAR, FENRIR_SUGAR_REQUIRED);
            consumePlayerItems(player, Items.PINK_DYE, FENRIR_DYE_REQUIRED);
            player.setItemInHand(event.getHand(), Items.BUCKET.getDefaultInstance());
        }
        wolf.discard();
        return true;
    }

    /**
     * Picks the ritual centre from up to three candidates: the block next to the clicked face, the
     * block above the clicked one, then the clicked block itself. Example: clicking the top of a
     * floor block makes the first two the same, so that position is tested once and then the floor
     * itself.
     */
    private static BlockPos findFenrirRitualCenter(ServerLevel level, BlockPos clickedPos, Direction face) {
        BlockPos primary = clickedPos.relative(face);
        if (isFenrirRitualSite(level, primary)) {
            return primary;
        }

        BlockPos aboveClicked = clickedPos.above();
        if (!aboveClicked.equals(primary) && isFenrirRitualSite(level, aboveClicked)) {
            return aboveClicked;
        }

        if (isFenrirRitualSite(level, clickedPos)) {
            return clickedPos;
        }

        return null;
    }

    /**
     * A site needs three free blocks stacked upward from the centre, no view of the sky, a floor
     * whose top face is sturdy, and an amethyst cave around it.
     */
    private static boolean isFenrirRitualSite(ServerLevel level, BlockPos center) {
        if (!level.isEmptyBlock(center) || !level.isEmptyBlock(center.above()) || !level.isEmptyBlock(center.above(2))) {
            return false;
        }
        if (level.canSeeSky(center)) {
            return false;
        }

        BlockPos floor = center.below();
        if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
            return false;
        }

        return isAmethystCave(level, center);
    }

    /**
     * Any position above Y 50 is rejected; below that, a biome with the exact namespaced id
     * checked below counts, and otherwise a single amethyst block within a 13×7×13 box is enough.
     */
    private static boolean isAmethystCave(ServerLevel level, BlockPos center) {
        if (center.getY() > 50) {
            return false;
        }

        ResourceLocation biomeId = level.getBiome(center).unwrapKey().map(ResourceKey::location).orElse(null);
        if (biomeId != null && "infinity_cave".equals(biomeId.getNamespace()) && "amethyst_caves".equals(biomeId.getPath())) {
            return true;
        }

        int radius = 6;
        // betweenClosed includes both corners, so 13×7×13 = 1183 positions are checked in the
        // worst case.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -3, -radius), center.offset(radius, 3, radius))) {
            if (level.getBlockState(pos).is(Blocks.AMETHYST_BLOCK)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sugar, pink dye and water bucket are the items that make a click count as a Fenrir attempt.
     */
    private static boolean isFenrirItem(ItemStack stack) {
        return stack.is(Items.SUGAR) || stack.is(Items.PINK_DYE) || stack.is(Items.WATER_BUCKET);
    }

    /**
     * Adds up the counts of every matching stack, so several partial stacks can together meet a
     * requirement.
     */
    private static int countPlayerItems(ServerPlayer player, Item item) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Takes items from matching stacks in inventory order until the amount is met; callers check
     * countPlayerItems first so the full amount is present.
     */
    private static void consumePlayerItems(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.getInventory().items) {
            if (remaining <= 0) {
                break;
            }
            if (!stack.is(item)) {
                continue;
            }

            int used = Math.min(remaining, stack.getCount());
            stack.shrink(used);
            remaining -= used;
        }
        player.getInventory().setChanged();
    }

    /**
     * Returns how many units count toward the ritual; in creative mode the full missing amount is
     * credited and the stack is left untouched.
     */
    private static int consumeFenrirRitualItem(ServerPlayer player, InteractionHand hand, ItemStack stack, int amountNeeded) {
        if (amountNeeded <= 0) {
            return 0;
        }
        if (player.getAbilities().instabuild) {
            return amountNeeded;
        }

        int used = Math.min(amountNeeded, stack.getCount());
        stack.shrink(used);
        // An emptied stack in the hand is replaced with the empty stack.
        if (stack.isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return used;
    }

    /**
     * Returns the first surface point on the ring around the player that is inside the world
     * border and where the boss fits without collision, or null after all attempts fail.
     */
    private static Vec3 findSpawnPosition(ServerLevel level, ServerPlayer player, Entity boss) {
        for (int i = 0; i < SPAWN_ATTEMPTS; i++) {
            // With a distance between 7 and 11, each try picks a point on a ring around the player.
            // Example: angle 0 and distance 9 give x = floor(playerX + 9) and z = floor(playerZ).
            double angle = level.random.nextDouble() * Mth.TWO_PI;
            double distance = SPAWN_MIN_DISTANCE + level.random.nextDouble() * (SPAWN_MAX_DISTANCE - SPAWN_MIN_DISTANCE);
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // Only x and z of this position matter, since the heightmap returns the first free
            // block above the column's top solid, non-leaf block; below ground this lands on the
            // surface.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, player.blockPosition().getY(), z));

            if (!level.getWorldBorder().isWithinBounds(surface)) {
                continue;
            }

            double spawnX = surface.getX() + 0.5D;
            double spawnY = surface.getY();
            double spawnZ = surface.getZ() + 0.5D;
            // Moving the boss is how the collision check is done, so the entity is left at
            // whatever point was tried last.
            boss.moveTo(spawnX, spawnY, spawnZ, level.random.nextFloat() * 360.0F, 0.0F);
            if (level.noCollision(boss)) {
                return new Vec3(spawnX, spawnY, spawnZ);
            }
        }
        return null;
    }

    /**
     * Like the surface search but with a random height around the centre and no heightmap, so
     * points stay underground: a centre at Y -40 gives Y from -46 to -34.
     */
    private static Vec3 findCaveSpawnPosition(ServerLevel level, ServerPlayer player, Entity boss, Vec3 center) {
        BlockPos centerBlock = BlockPos.containing(center);
        for (int i = 0; i < DRACULA_CAVE_SPAWN_ATTEMPTS; i++) {
            double angle = level.random.nextDouble() * Mth.TWO_PI;
            double distance = SPAWN_MIN_DISTANCE + level.random.nextDouble() * (SPAWN_MAX_DISTANCE - SPAWN_MIN_DISTANCE);
            int x = Mth.floor(center.x + Math.cos(angle) * distance);
            // nextInt(13) yields 0 to 12, and subtracting 6 centres that on the given Y.
            int y = centerBlock.getY() + level.random.nextInt(DRACULA_CAVE_VERTICAL_RANGE * 2 + 1) - DRACULA_CAVE_VERTICAL_RANGE;
            int z = Mth.floor(center.z + Math.sin(angle) * distance);

            BlockPos feet = new BlockPos(x, y, z);
            Vec3 spawn = tryCaveSpawnPosition(level, boss, feet);
            if (spawn != null) {
                return spawn;
            }
        }
        return null;
    }

    /**
     * Scans deterministically outward from the origin and returns the first fitting spot, with the
     * Y range clamped to the build limits.
     */
    private static Vec3 findNearestCaveSpawnPosition(ServerLevel level, Entity boss, Vec3 center) {
        BlockPos origin = BlockPos.containing(center);
        int minY = Math.max(level.getMinBuildHeight() + 1, origin.getY() - DRACULA_CAVE_VERTICAL_RANGE);
        int maxY = Math.min(level.getMaxBuildHeight() - 2, origin.getY() + DRACULA_CAVE_VERTICAL_RANGE);

        // Walks square rings of growing radius around the origin, top layer first.
        for (int radius = 2; radius <= DRACULA_CAVE_SCAN_RADIUS; radius++) {
            for (int dy = maxY; dy >= minY; dy--) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Only cells on the ring's border pass this test, so radius 2 checks 16
                        // cells per layer, and radii 0 and 1 are never tried.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }

                        BlockPos feet = new BlockPos(origin.getX() + dx, dy, origin.getZ() + dz);
                        Vec3 spawn = tryCaveSpawnPosition(level, boss, feet);
                        if (spawn != null) {
                            return spawn;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks one enclosed standing spot: inside the border, strictly within the build height, out
     * of sight of the sky, on a sturdy floor, and free of collision for the boss; returns the
     * block's bottom centre or null.
     */
    private static Vec3 tryCaveSpawnPosition(ServerLevel level, Entity boss, BlockPos feet) {
        if (!level.getWorldBorder().isWithinBounds(feet)) {
            return null;
        }
        // Keeps the floor block below and the space above inside the buildable range.
        if (feet.getY() <= level.getMinBuildHeight() || feet.getY() >= level.getMaxBuildHeight() - 1) {
            return null;
        }
        if (level.canSeeSky(feet)) {
            return null;
        }

        BlockPos floor = feet.below();
        BlockState floorState = level.getBlockState(floor);
        if (!floorState.isFaceSturdy(level, floor, Direction.UP)) {
            return null;
        }

        double spawnX = feet.getX() + 0.5D;
        double spawnY = feet.getY();
        double spawnZ = feet.getZ() + 0.5D;
        boss.moveTo(spawnX, spawnY, spawnZ, level.random.nextFloat() * 360.0F, 0.0F);
        if (level.noCollision(boss)) {
            return new Vec3(spawnX, spawnY, spawnZ);
        }
        return null;
    }

    /**
     * Gives every living, non-spectator player in the box level-one blindness, marked as
     * non-ambient and without visible particles.
     */
    private static void applyBlindness(ServerLevel level, AABB area) {
        level.getEntitiesOfClass(Player.class, area, player -> player.isAlive() && !player.isSpectator())
                .forEach(player -> player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_TICKS, 0, false, false)));
    }

    /**
     * Prefers the damage source's entity and falls back to the arrow's owner; null when neither is
     * a server player, such as for arrows fired by mobs.
     */
    private static ServerPlayer getArrowShooter(Entity source, AbstractArrow arrow) {
        if (source instanceof ServerPlayer player) {
            return player;
        }
        Entity owner = arrow.getOwner();
        return owner instanceof ServerPlayer ownerPlayer ? ownerPlayer : null;
    }

    /**
     * Counts only lit blocks of the plain campfire type, returning as soon as the required number
     * is reached, so the result never goes past CAMPFIRES_REQUIRED.
     */
    private static int countBurningCampfires(BlockPos center, Level level) {
        int count = 0;
        int r = CAMPFIRE_RADIUS;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.CAMPFIRE) && state.getValue(CampfireBlock.LIT)) {
                count++;
                if (count >= CAMPFIRES_REQUIRED) {
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Stores the player's UUID rather than the player, so the player is looked up again when the
     * summon comes due.
     */
    private static final class PendingSummon {
        private final ServerLevel level;
        private final UUID playerId;
        private int ticksRemaining;

        private PendingSummon(ServerLevel level, UUID playerId, int ticksRemaining) {
            this.level = level;
            this.playerId = playerId;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * Sugar and dye counted for one player's ritual, tied to a single dimension and centre block.
     */
    private static final class FenrirRitualProgress {
        private final ResourceKey<Level> dimension;
        private final BlockPos center;
        private int sugar;
        private int dye;

        private FenrirRitualProgress(ResourceKey<Level> dimension, BlockPos center) {
            this.dimension = dimension;
            this.center = center;
        }

        private boolean matches(ResourceKey<Level> dimension, BlockPos center) {
            return this.dimension.equals(dimension) && this.center.equals(center);
        }

        private boolean isComplete() {
            return sugar >= FENRIR_SUGAR_REQUIRED && dye >= FENRIR_DYE_REQUIRED;
        }
    }
}
