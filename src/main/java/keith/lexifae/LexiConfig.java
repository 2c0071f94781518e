/*
 * Server settings for loot theft, read once at mod start from lexi-fae.properties in the Fabric
 * config directory. A missing file or key, or a malformed number, keeps the default; a switch set to
 * anything but "true" is off.
 */
package keith.lexifae;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Loot-theft switches and limits; LexiFae reads the fields directly.
 */
public final class LexiConfig {
	public boolean lootStealEnabled = true;
	public boolean lootStealChestEnabled = true;
	/** Most items taken from one stackable stack; unstackable items always go whole. */
	public int lootStealMaxItemsFromStack = 8;
	/** Horizontal radius of the container scan around her. */
	public int lootStealChestSearchRadius = 8;

	public static LexiConfig load(Path path) {
		LexiConfig cfg = new LexiConfig();
		if (!Files.exists(path)) return cfg;
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(path)) {
			p.load(r);
		} catch (IOException ex) {
			LexiFae.LOGGER.error("LEXI_FAE config unreadable at {}; using defaults", path, ex);
			return cfg;
		}
		cfg.lootStealEnabled = Boolean.parseBoolean(p.getProperty("lootStealEnabled", String.valueOf(cfg.lootStealEnabled)).trim());
		cfg.lootStealChestEnabled = Boolean.parseBoolean(p.getProperty("lootStealChestEnabled", String.valueOf(cfg.lootStealChestEnabled)).trim());
		cfg.lootStealMaxItemsFromStack = intOr(p, "lootStealMaxItemsFromStack", cfg.lootStealMaxItemsFromStack);
		cfg.lootStealChestSearchRadius = intOr(p, "lootStealChestSearchRadius", cfg.lootStealChestSearchRadius);
		return cfg;
	}

	private static int intOr(Properties p, String key, int fallback) {
		try {
			return Integer.parseInt(p.getProperty(key, String.valueOf(fallback)).trim());
		} catch (NumberFormatException ex) {
			return fallback;
		}
	}
}
