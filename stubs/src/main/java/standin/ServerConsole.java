// Stand-in for the Minecraft server's console: starts the stand-in server and turns each line into one host action.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;

public final class ServerConsole {
    private final MinecraftServer server;

    public ServerConsole(MinecraftServer server) { this.server = server; }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = MinecraftServer.start(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        ServerConsole console = new ServerConsole(server);
        System.out.println("Server console ready; type 'stop' to save and exit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) if (!console.handle(line)) return;
        server.stop();
    }

    // Runs one console line; false once the server has stopped.
    public boolean handle(String line) throws IOException {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        try {
            // Only lines that start with a slash reach the command dispatcher, whereas the
            // Minecraft server console runs every line as a command, with or without a slash, and
            // other first words here are scripted host actions.
            if (line.startsWith("/")) { server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(1)); return true; }
            if (w.length > 1 && w[1].startsWith("/")) {
                server.getCommands().performPrefixedCommand(player(w[0]).createCommandSourceStack(), line.substring(line.indexOf('/') + 1));
                return true;
            }
            switch (w[0]) {
                case "stop" -> { server.stop(); return false; }
                case "join" -> {
                    List<String> flags = Arrays.asList(w).subList(2, w.length);
                    server.join(w[1], flags.contains("op"), flags.contains("modded"));
                }
                case "leave" -> server.leave(player(w[1]));
                // The ticks run back to back with no wait, where the Minecraft server paces them
                // at 20 per second.
                case "tick" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tickServer(); }
                case "time" -> server.overworld().setClockTime(Long.parseLong(w[1]));
                case "give" -> {
                    Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[2]));
                    if (item == null) throw new IllegalArgumentException("Unknown item " + w[2]);
                    player(w[1]).getInventory().add(new ItemStack(item, Integer.parseInt(w[3])));
                }
                case "gamemode" -> player(w[1]).gameMode.changeGameModeForPlayer(GameType.valueOf(w[2].toUpperCase(Locale.ROOT)));
                case "xp" -> player(w[1]).experienceLevel = Integer.parseInt(w[2]);
                case "tp" -> {
                    Entity e = entity(w[1]);
                    e.teleportTo(server.overworld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), java.util.Set.of(), e.getYRot(), e.getXRot(), false);
                }
                case "summon" -> {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1]));
                    Entity e = type == null ? null : type.create(server.overworld(), EntitySpawnReason.COMMAND);
                    if (e == null) throw new IllegalArgumentException("Cannot summon " + w[1]);
                    e.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                    if (w.length > 5 && e instanceof Mob mob) mob.setTarget((LivingEntity) entity(w[5]));
                    server.overworld().addFreshEntity(e);
                    server.out.println(e.getUUID());
                }
                case "entities" -> {
                    for (Entity e : server.overworld().getAllEntities())
                        server.out.println(String.format(Locale.ROOT, "%s %s %.1f %.1f %.1f %s", e.getUUID(), e.getType(), e.getX(), e.getY(), e.getZ(), e.entityTags()));
                }
                case "attack" -> hurt(entity(w[1]), w[2], Float.parseFloat(w[3]), false);
                case "shoot" -> hurt(entity(w[1]), w[2], Float.parseFloat(w[3]), true);
                case "use" -> {
                    ServerPlayer p = player(w[1]);
                    Entity target = entity(w[2]);
                    server.out.println(UseEntityCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target)));
                }
                default -> server.out.println("Unknown word: " + w[0]);
            }
        } catch (RuntimeException e) {
            server.out.println("Error: " + e.getMessage());
        }
        return true;
    }

    private void hurt(Entity attacker, String targetId, float amount, boolean arrow) {
        if (!(entity(targetId) instanceof LivingEntity target)) throw new IllegalArgumentException("Not a living entity: " + targetId);
        Entity direct = attacker;
        if (arrow) {
            Projectile shot = (Projectile) EntityType.ARROW.create(server.overworld(), EntitySpawnReason.COMMAND);
            shot.setOwner(attacker);
            shot.setPos(attacker.getX(), attacker.getY() + 1.5, attacker.getZ());
            server.overworld().addFreshEntity(shot);
            direct = shot;
        }
        boolean hurt = target.hurtServer(server.overworld(), new DamageSource(direct, attacker), amount);
        if (arrow) direct.discard();
        server.out.println(hurt ? "Hit; health now " + target.getHealth() : "No damage");
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player " + name);
        return p;
    }

    private Entity entity(String who) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(who);
        if (p != null) return p;
        Entity e = who.length() == 36 ? server.overworld().getEntity(UUID.fromString(who)) : null;
        if (e == null) throw new IllegalArgumentException("No entity " + who);
        return e;
    }
}
