/*
 * Builds a test server whose overworld gets a square stone floor at y 63, and offers helpers that
 * add players and entities, make a player use an item on a floor block, and advance the server
 * tick by tick. The mod loader lives in a static field, so it loads once, when the class is first
 * used, and every world and every renderer test shares it. Each instance owns its own server and
 * level. Callers place things at y 64 so that they stand on the floor.
 */
package ru.lorveto.ferociouscreature;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * A stand-in server with the mod loaded as the host loads it, and a stone floor whose top is at
 * y 64.
 */
public final class TestWorld {
    /**
     * Loaded during class initialization, before any world exists; RenderersTest reads its
     * renderer registry from here.
     */
    public static final ModLoader LOADER = ModLoader.load(Dist.CLIENT);

    public final MinecraftServer server = new MinecraftServer();
    /**
     * Initialized after the server field, so the constructor can already lay the floor in this
     * level.
     */
    public final ServerLevel level = this.server.overworld();

    public TestWorld(int floorRadius) {
        // Both corners are included, so radius 0 gives the single block at (0, 63, 0) and radius
        // 48 gives a 97 by 97 square.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-floorRadius, 63, -floorRadius), new BlockPos(floorRadius, 63, floorRadius))) {
            this.level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
    }

    public ServerPlayer player(double x, double y, double z) {
        // Each call makes a fresh random UUID, so several players in one world get distinct
        // profiles even though all are named "Player".
        ServerPlayer player = new ServerPlayer(this.server, this.level, new GameProfile(UUID.randomUUID(), "Player"), ClientInformation.createDefault());
        this.server.getPlayerList().placeNewPlayer(player);
        // The position is set after the player joins the player list.
        player.moveTo(x, y, z, 0.0F, 0.0F);
        return player;
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(this.level);
        // Positioned before it is added, so the entity enters the level at the given spot.
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        this.level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The player uses a stack of the egg on the top of the floor block; returns the last
     * entity of the type above it, the one just hatched.
     */
    public <T extends Entity> T useEgg(ServerPlayer player, Item egg, BlockPos floor, Class<T> type) {
        ItemStack stack = new ItemStack(egg);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the centre of the floor block's top face, facing up, so whatever the item
        // places lands in the block space above.
        player.gameMode.useItemOn(player, this.level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(floor.getX() + 0.5D, floor.getY() + 1.0D, floor.getZ() + 0.5D), Direction.UP, floor, false));
        // Searches only the one-block box above the floor; if nothing of the type is there,
        // found.get(-1) throws IndexOutOfBoundsException.
        List<T> found = this.level.getEntitiesOfClass(type, new AABB(floor.above()));
        return found.get(found.size() - 1);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The supplier that answers whether time is left always says true, so each call runs
            // one full server tick.
            this.server.tickServer(() -> true);
        }
    }
}
