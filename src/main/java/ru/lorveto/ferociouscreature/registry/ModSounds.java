/*
 * Declares the mod's sound events through one deferred register. Each field passes a dotted name
 * to the shared register helper. That name becomes the registry path and is also turned into the
 * event's location through FerociousCreatureMod.id. Not every mob has every kind of sound: only
 * Dracula's death sound is listed for it, and the stallion has no hurt sound.
 */
package ru.lorveto.ferociouscreature.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import ru.lorveto.ferociouscreature.FerociousCreatureMod;

public final class ModSounds {

    /**
     * Must stay above the sound fields, which call register while the class loads; if it were
     * declared below them, it would still be null when they ran.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "ferocious_creature");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALLION_IDLE = register("entity.stallion.idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> STALLION_DEATH = register("entity.stallion.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGER_IDLE = register("entity.tiger.idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGER_HURT = register("entity.tiger.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> TIGER_DEATH = register("entity.tiger.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIREFANG_IDLE = register("entity.direfang.idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIREFANG_ROAR = register("entity.direfang.roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIREFANG_HURT = register("entity.direfang.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIREFANG_DEATH = register("entity.direfang.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> FENRIR_AWAKENING = register("entity.fenrir.awakening");
    public static final DeferredHolder<SoundEvent, SoundEvent> FENRIR_HURT = register("entity.fenrir.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> FENRIR_DEATH = register("entity.fenrir.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRACULA_DEATH = register("entity.dracula.death");

    /**
     * Variable range means the audible distance grows with the volume a sound is played at,
     * instead of being fixed. For example, "entity.tiger.hurt" is used both as the register path
     * and as the argument to id.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(final String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(FerociousCreatureMod.id(name)));
    }

    /**
     * Private so the class serves only as a holder of static registrations.
     */
    private ModSounds() {
    }
}
