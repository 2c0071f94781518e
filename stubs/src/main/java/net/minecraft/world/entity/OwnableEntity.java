// Stand-in for Minecraft's OwnableEntity: only what this project calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity { UUID getOwnerReference(); }
