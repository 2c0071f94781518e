// Stand-in for Minecraft's WalkAnimationState (its fields are reached through WalkAnimationStateAccessor): only what this project calls.
package net.minecraft.world.entity;

@SuppressWarnings("unused")
public class WalkAnimationState {
    private float speedOld, speed, position, positionScale;
}
