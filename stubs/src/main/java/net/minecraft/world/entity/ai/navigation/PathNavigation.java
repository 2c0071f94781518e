// Stand-in for Minecraft's PathNavigation: there is no pathfinding here, so there is never a path to stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void stop() {}
}
