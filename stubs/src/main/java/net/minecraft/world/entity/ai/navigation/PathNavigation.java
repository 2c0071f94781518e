// Stand-in for Minecraft's PathNavigation (no pathfinding: a path is only ever stopped): only what this project calls.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private int stops;

    public void stop() { stops++; }
    public int stops() { return stops; }
}
