package keith;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.ServerConsole;

/**
 * Test host: the stand-in server on a world folder, driven by console lines as a user types them.
 * run() returns what the lines printed (player messages as "[Name] text").
 */
public final class Host {
	public final Path world;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	public MinecraftServer server;
	private ServerConsole console;

	public Host(Path world) throws IOException {
		this.world = world;
		start();
	}

	/** A fresh server process on the same world folder. */
	public void start() throws IOException {
		server = MinecraftServer.start(world, new PrintStream(out, true, StandardCharsets.UTF_8));
		console = new ServerConsole(server);
	}

	public void restart() throws IOException {
		run("stop");
		start();
	}

	public String run(String... lines) {
		int from = out.toString(StandardCharsets.UTF_8).length();
		try {
			for (String line : lines) console.handle(line);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toString(StandardCharsets.UTF_8).substring(from);
	}

	public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

	public Entity entity(String uuid) { return server.overworld().getEntity(UUID.fromString(uuid)); }
}
