/*
 * Lexi's persistent record: phase, identity, home, stash, career and loot bookkeeping. LexiFae
 * loads it from <world>/lexi-fae.json on SERVER_STARTED and writes it back through save() after
 * each transition. Gson fills only the keys present in the file, so a record written by an older
 * build keeps the defaults below for anything it lacks.
 */
package keith.lexifae;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain field bag; every field is read and written directly by LexiFae.
 */
public final class LexiState {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** Version of this record's layout; loottest T8 reports it. */
	public int schema = 1;
	public String phase = "UNBOUND";
	public String npc = "";
	public String target = "";
	public String fault = "";
	public String pendingDearJohn = "";
	public String currentForm = "FAE";
	public double homeX, homeY, homeZ;
	public double lastX, lastY, lastZ;
	public boolean stashSet;
	public int stashX, stashY, stashZ;
	public int stashPendingFlesh;
	public int careerTier = 1;
	public int morphTier = 1;
	public long transferCount;
	public long careerSteals;
	public long careerAttachedTicks;
	public long lastReassessTick, lastTeaseTick, lastSurpriseTick, lastStealTick, lastHintTick, lastRoamTick;
	/** Victim UUID → stolen stacks as SNBT, in theft order. */
	public Map<String, List<String>> lootLedger = new LinkedHashMap<>();
	/** Victim UUID → "x,y,z" of the stash chest registered to them. */
	public Map<String, String> victimStashes = new LinkedHashMap<>();
	public Map<String, Long> lastKnownPower = new LinkedHashMap<>();

	/**
	 * A missing file is a world she has never seen, so it loads a fresh record; an unreadable
	 * one is logged and also starts fresh rather than stopping the server.
	 */
	public static LexiState load(Path path) {
		if (!Files.exists(path)) return new LexiState();
		try {
			LexiState loaded = GSON.fromJson(Files.readString(path), LexiState.class);
			return loaded == null ? new LexiState() : loaded;
		} catch (IOException | RuntimeException ex) {
			LexiFae.LOGGER.error("LEXI_FAE state unreadable at {}; starting fresh", path, ex);
			return new LexiState();
		}
	}

	/** Written to a temporary file first, so a crash mid-write never leaves half a record. */
	public void save(Path path) {
		try {
			Files.createDirectories(path.getParent());
			Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
			Files.writeString(tmp, GSON.toJson(this));
			Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			LexiFae.LOGGER.error("LEXI_FAE state save failed at {}", path, ex);
		}
	}
}
