// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayerGameMode, for running the mod here.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return this.gameMode;
    }

    /**
     * Creative players build instantly and take no damage, spectators take none either.
     */
    public boolean changeGameModeForPlayer(GameType gameMode) {
        this.gameMode = gameMode;
        this.player.getAbilities().instabuild = gameMode == GameType.CREATIVE;
        this.player.getAbilities().invulnerable = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        return true;
    }

    /**
     * Uses the held item on a block: posts PlayerInteractEvent.RightClickBlock, then, unless it
     * was cancelled, the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos(), hitResult.getDirection()))
                .isCanceled()) {
            return InteractionResult.PASS;
        }
        return stack.getItem().useOn(new UseOnContext(player, hand, hitResult));
    }
}
