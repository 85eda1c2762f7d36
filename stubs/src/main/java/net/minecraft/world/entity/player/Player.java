// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player, for running the mod here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.setUUID(gameProfile.getId());
        this.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0D).add(Attributes.MOVEMENT_SPEED, 0.1D);
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    @Override
    public float getEyeHeight() {
        // Fixed for every pose; Minecraft's is lower while crouching or swimming.
        return 1.62F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Blocks every source while invulnerable; Minecraft still lets sources that bypass
        // invulnerability, such as the void, through.
        return !this.abilities.invulnerable && super.hurt(source, amount);
    }

    public void displayClientMessage(Component message, boolean overlay) {
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.inventory.getSelected() : this.inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            this.inventory.items.set(this.inventory.selected, stack);
        } else {
            this.inventory.offhand.set(0, stack);
        }
    }

    /**
     * Uses the held item on an entity: posts PlayerInteractEvent.EntityInteract, then, unless it
     * was cancelled, lets the entity handle the click.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // A cancelled event always gives PASS here, whereas NeoForge returns the event's
        // cancellation result.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity)).isCanceled()) {
            return InteractionResult.PASS;
        }
        return entity.interact(this, hand);
    }
}
