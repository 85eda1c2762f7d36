// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.context.UseOnContext, for running the mod here.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
    }

    public Level getLevel() {
        return this.player.level();
    }

    public BlockPos getClickedPos() {
        return this.hitResult.getBlockPos();
    }

    public Direction getClickedFace() {
        return this.hitResult.getDirection();
    }

    /**
     * Reads the hand on each call; Minecraft captures the held stack once when the context is
     * built.
     */
    public ItemStack getItemInHand() {
        return this.player.getItemInHand(this.hand);
    }

    @Nullable
    public Player getPlayer() {
        return this.player;
    }
}
