// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel, for running the mod here.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * One tick advances the time of day and ticks each entity in turn (last position and rotation
 * saved, tickCount raised, then tick()), drops the removed ones, sends a player marked hurt its
 * motion, then lets players in an entity's tracking range see it. Sent particles are recorded in
 * a list.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    public final List<SentParticles> particles = new ArrayList<>();
    private final MinecraftServer server;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist,
                                                         double zDist, double speed) {
        // Records the particles and returns count, unlike Minecraft, which sends them to nearby
        // players and returns how many players received them.
        this.particles.add(new SentParticles(type, new Vec3(x, y, z), count));
        return count;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : this.entities) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        this.addFreshEntity(player);
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        // Day time always advances by one here, unlike Minecraft, which advances it only while the
        // daylight cycle game rule is on.
        this.dayTime++;
        for (Entity entity : new ArrayList<>(this.entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.xo = entity.getX();
            entity.yo = entity.getY();
            entity.zo = entity.getZ();
            entity.yRotO = entity.getYRot();
            entity.xRotO = entity.getXRot();
            entity.tickCount++;
            entity.tick();
        }
        this.entities.removeIf(Entity::isRemoved);
        for (ServerPlayer player : this.players()) {
            if (player.hurtMarked) {
                player.hurtMarked = false;
                player.connection.send(new ClientboundSetEntityMotionPacket(player));
            }
        }
        this.trackPlayers();
    }

    /**
     * A player sees an entity while within its type's tracking range (chunks of 16 blocks,
     * measured on the larger horizontal axis) and neither is removed.
     */
    private void trackPlayers() {
        List<ServerPlayer> players = this.players();
        for (Entity entity : new ArrayList<>(this.seenBy.keySet())) {
            if (entity.isRemoved()) {
                this.seenBy.remove(entity).forEach(entity::stopSeenByPlayer);
            }
        }
        for (Entity entity : this.entities) {
            if (entity instanceof ServerPlayer) {
                continue;
            }
            Set<ServerPlayer> viewers = this.seenBy.computeIfAbsent(entity, ignored -> new LinkedHashSet<>());
            double range = entity.getType().clientTrackingRange() * 16.0D;
            for (ServerPlayer player : players) {
                // The range is a square here, unlike Minecraft, which compares the horizontal
                // squared distance to the range (a circle) and also caps the range by the player's
                // view distance.
                boolean inRange = Math.max(Math.abs(player.getX() - entity.getX()), Math.abs(player.getZ() - entity.getZ())) <= range;
                if (inRange && viewers.add(player)) {
                    entity.startSeenByPlayer(player);
                }
            }
            for (ServerPlayer viewer : new ArrayList<>(viewers)) {
                if (viewer.isRemoved() || !players.contains(viewer)
                        || Math.max(Math.abs(viewer.getX() - entity.getX()), Math.abs(viewer.getZ() - entity.getZ())) > range) {
                    viewers.remove(viewer);
                    entity.stopSeenByPlayer(viewer);
                }
            }
        }
    }

    public record SentParticles(ParticleOptions type, Vec3 position, int count) {
    }
}
