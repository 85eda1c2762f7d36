/*
 * Prints a report of a short live run rather than asserting anything, so its output has to be read
 * by eye. The eggs are taken from loader.spawnEggs, which the mod test checks holds the six spawn
 * eggs in the order of the accept calls. Each printed line covers one Mob found near the floor
 * once the ticks are done, followed by a final line for the player.
 */
package ru.lorveto.ferociouscreature;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Does the host's part: loads the mod, puts a survival player on a flat stone floor, uses each
 * egg of the spawn-egg tab on the floor around them, runs 200 server ticks and prints each
 * creature and the player's health.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        ModLoader loader = ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // Stone at y 63 from -48 to 48 on both axes, 97 by 97 blocks, so mobs and the player stand
        // on its top at y 64.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-48, 63, -48), new BlockPos(48, 63, 48))) {
            level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Player"), ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        // Feet on the floor's top, at the centre of block 0, 0.
        player.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);

        int slot = 0;
        for (ItemStack egg : loader.spawnEggs.getDisplayItems()) {
            // slot++ gives x -15, -9, -3, 3, 9 and 15 for the six eggs, each 6 blocks apart on the
            // row z 12.
            BlockPos floor = new BlockPos(-15 + 6 * slot++, 63, 12);
            player.setItemInHand(InteractionHand.MAIN_HAND, egg);
            // Uses the egg as a click on the centre of the floor block's top face.
            player.gameMode.useItemOn(player, level, egg, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(floor.getX() + 0.5D, 64.0D, floor.getZ() + 0.5D), Direction.UP, floor, false));
        }
        // 200 ticks is 10 seconds of game time at the normal 20 ticks per second.
        for (int tick = 0; tick < 200; tick++) {
            server.tickServer(() -> true);
        }

        // The box reaches 100 blocks each way and spans the full build height, so it covers the
        // whole floor and the space above it.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(-100.0D, -64.0D, -100.0D, 100.0D, 320.0D, 100.0D))) {
            LivingEntity target = mob.getTarget();
            // A mob with no target prints none in place of a type.
            System.out.printf("%-14s at %-24s health %6.1f / %5.1f  target %s%n", mob.getType(), mob.position(), mob.getHealth(),
                    mob.getMaxHealth(), target == null ? "none" : target.getType());
        }
        System.out.printf("player health %.1f / %.1f%n", player.getHealth(), player.getMaxHealth());
    }
}
