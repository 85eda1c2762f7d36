// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.AbstractHorse, for running the mod here.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A player with an empty hand mounts an untamed horse. Each tick it is ridden, a roll below the
 * max temper that falls under the temper tames it to the rider; otherwise the temper rises by 5
 * and the horse throws the rider off and rears for 20 ticks.
 */
public abstract class AbstractHorse extends PathfinderMob {
    private int temper;
    private boolean tamed;
    private int standCounter;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 53.0D).add(Attributes.MOVEMENT_SPEED, 0.225D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public void setTemper(int temper) {
        this.temper = temper;
    }

    public int getMaxTemper() {
        return 100;
    }

    public boolean isTamed() {
        return this.tamed;
    }

    public boolean isStanding() {
        return this.standCounter > 0;
    }

    public void standIfPossible() {
        this.standCounter = 20;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!player.getItemInHand(hand).isEmpty() || this.isVehicle()) {
            return InteractionResult.PASS;
        }
        player.startRiding(this);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.standCounter > 0) {
            this.standCounter--;
        }
        if (!this.tamed && this.getFirstPassenger() instanceof Player) {
            if (this.random.nextInt(this.getMaxTemper()) < this.temper) {
                // Only the flag is set here; Minecraft's taming also records the rider as owner.
                this.tamed = true;
            } else {
                this.temper += 5;
                this.ejectPassengers();
                this.standIfPossible();
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tame", this.tamed);
        tag.putInt("Temper", this.temper);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.tamed = tag.getBoolean("Tame");
        this.temper = tag.getInt("Temper");
    }
}
