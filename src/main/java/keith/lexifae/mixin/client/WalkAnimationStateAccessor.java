/*
 * Gives LexiClientForms.poseLike get and set access to the four walk-animation fields, so a
 * dummy's limb swing can follow the NPC it mirrors.
 */
package keith.lexifae.mixin.client;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Field access to WalkAnimationState for the dummy-entity pose mirror (LexiClientForms.poseLike).
 */
@Mixin(WalkAnimationState.class)
public interface WalkAnimationStateAccessor {
    /**
     * Each string must name the real WalkAnimationState field; the lexi$ prefix keeps these
     * methods apart from the target's own.
     */
    @Accessor("speedOld") float lexi$getSpeedOld();
    @Accessor("speedOld") void lexi$setSpeedOld(float v);
    @Accessor("speed") float lexi$getSpeed();
    @Accessor("speed") void lexi$setSpeed(float v);
    @Accessor("position") float lexi$getPosition();
    @Accessor("position") void lexi$setPosition(float v);
    @Accessor("positionScale") float lexi$getPositionScale();
    @Accessor("positionScale") void lexi$setPositionScale(float v);
}
