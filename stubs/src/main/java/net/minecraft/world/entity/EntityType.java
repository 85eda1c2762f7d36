// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType, for running the mod here.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).clientTrackingRange(32).build("player");
    public static final EntityType<Wolf> WOLF = Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F).clientTrackingRange(10).build("wolf");
    public static final EntityType<Horse> HORSE = Builder.of(Horse::new, MobCategory.CREATURE).sized(1.4F, 1.6F).clientTrackingRange(10).build("horse");
    public static final EntityType<Bat> BAT = Builder.of(Bat::new, MobCategory.AMBIENT).sized(0.5F, 0.9F).clientTrackingRange(5).build("bat");
    public static final EntityType<CaveSpider> CAVE_SPIDER = Builder.of(CaveSpider::new, MobCategory.MONSTER).sized(0.7F, 0.5F).clientTrackingRange(8).build("cave_spider");
    public static final EntityType<Arrow> ARROW = Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(4).build("arrow");
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = Builder.of(Display.BlockDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F)
            .clientTrackingRange(10).build("block_display");

    @Nullable
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final int clientTrackingRange;
    private final String name;

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height, int clientTrackingRange, String name) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
        this.name = name;
    }

    @Nullable
    public T create(Level level) {
        return this.factory == null ? null : this.factory.create(this, level);
    }

    /**
     * Creates the entity at the bottom centre of the position with a random yaw, finalizes a mob's
     * spawn and adds it to the level.
     */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = this.create(level);
        if (entity == null) {
            return null;
        }
        // Vanilla also wraps this yaw into -180 to 180, lines up a mob's head and body with it,
        // and plays its ambient sound; this stub does none of these.
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), spawnType, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public int clientTrackingRange() {
        return this.clientTrackingRange;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private int clientTrackingRange = 5;

        private Builder(@Nullable EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped in this stub, where vanilla keeps it as the type's MobCategory.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /**
         * The interval is ignored here; vanilla stores it as the type's update interval.
         */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(this.factory, this.width, this.height, this.clientTrackingRange, name);
        }
    }
}
