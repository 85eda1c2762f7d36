// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level, for running the mod here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Blocks kept in a map (air where none is set) between build heights -64 and 320, a biome for
 * each position (plains unless set), the time of day, and the entities added to it. Sounds are
 * recorded in a list instead of played.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final Holder<Biome> PLAINS = new Holder.Reference<>(
            ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")), new Biome(), Set.of());

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    public final List<PlayedSound> sounds = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return this.isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags are ignored, so no neighbour updates or client syncing happen; in Minecraft flag 3
     * asks for both.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < this.getMinBuildHeight() || pos.getY() >= this.getMaxBuildHeight()) {
            return false;
        }
        this.blocks.put(pos, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return this.setBlock(pos, state, 3);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return this.getBlockState(pos).isAir();
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    /**
     * The position just above the highest block of the column that counts for the map.
     */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = this.getMaxBuildHeight() - 1; y >= this.getMinBuildHeight(); y--) {
            if (type.isTop(this.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())))) {
                return new BlockPos(pos.getX(), y + 1, pos.getZ());
            }
        }
        return new BlockPos(pos.getX(), this.getMinBuildHeight(), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= this.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY();
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Matched by exact block position, so a biome set at one position covers that block only;
        // Minecraft keeps one per 4 by 4 by 4 cell.
        return this.biomes.getOrDefault(pos, this.biomes.getOrDefault(null, PLAINS));
    }

    /**
     * Sets the biome at one position, or everywhere not set otherwise when pos is null.
     */
    public void setBiome(@Nullable BlockPos pos, Holder<Biome> biome) {
        this.biomes.put(pos, biome);
    }

    /**
     * Day is the first half of each 24000-tick cycle.
     */
    public boolean isDay() {
        // Minecraft decides day from the sky's darkness instead, which this tick rule only roughly
        // matches.
        return this.dayTime % 24000L < 12000L;
    }

    public WorldBorder getWorldBorder() {
        return this.worldBorder;
    }

    public DamageSources damageSources() {
        return this.damageSources;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // A fresh default instance whatever the position; Minecraft's depends on world difficulty,
        // time and chunk inhabited time.
        return new DifficultyInstance();
    }

    public boolean addFreshEntity(Entity entity) {
        // Always accepts, even an entity already added; Minecraft can refuse, for instance a
        // duplicate UUID.
        this.entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return this.getEntitiesOfClass(type, area, entity -> true);
    }

    /**
     * The entities not removed whose boxes intersect the area and that pass the predicate.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area.inflate(1.0E-7D))
                    && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public boolean noCollision(Entity entity) {
        return this.noCollision(entity, entity.getBoundingBox());
    }

    /**
     * True when no solid block overlaps the box.
     */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Treats any solid block as a full cube and ignores entities and the world border, where
        // Minecraft uses each block's collision shape.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (this.getBlockState(new BlockPos(x, y, z)).getBlock().isSolid()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The first solid block along the segment, found in steps of a tenth of a block, with the
     * point and face where the segment enters it; a miss at the segment's end otherwise.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        // Sampling every tenth of a block can miss a block the segment only clips at a corner,
        // where Minecraft walks each crossed block exactly.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.1D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(point);
            if (this.getBlockState(pos).getBlock().isSolid()) {
                Vec3 hit = new AABB(pos).clip(from, context.getTo()).orElse(point);
                return new BlockHitResult(hit, faceAt(hit, pos), pos, false);
            }
        }
        return BlockHitResult.miss(context.getTo(), Direction.UP, BlockPos.containing(context.getTo()));
    }

    private static Direction faceAt(Vec3 hit, BlockPos pos) {
        double[] distances = {hit.y - pos.getY(), pos.getY() + 1 - hit.y, hit.z - pos.getZ(), pos.getZ() + 1 - hit.z,
                hit.x - pos.getX(), pos.getX() + 1 - hit.x};
        int nearest = 0;
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < distances[nearest]) {
                nearest = i;
            }
        }
        return Direction.values()[nearest];
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.sounds.add(new PlayedSound(sound, source, new Vec3(x, y, z), volume, pitch));
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume,
                          float pitch) {
        this.playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.playSound(player, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    /**
     * Particles spawned here are only drawn on a client, and this host has none.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, Vec3 position, float volume, float pitch) {
    }
}
