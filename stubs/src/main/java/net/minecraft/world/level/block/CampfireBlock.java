// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.CampfireBlock, for running the mod here.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    CampfireBlock(String name) {
        super(name, false, Set.of());
        this.registerDefault(LIT, true);
    }
}
