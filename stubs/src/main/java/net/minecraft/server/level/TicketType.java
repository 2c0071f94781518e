// Stand-in for Minecraft's TicketType: only what this project calls.
package net.minecraft.server.level;

public record TicketType(String name) {
    public static final TicketType PORTAL = new TicketType("portal");
}
