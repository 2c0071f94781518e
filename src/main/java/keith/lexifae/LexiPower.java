/*
 * How strong a player is, for ranking her favorites. The score grows with experience level, so
 * the 20% transfer rule in reassess compares levels with a base that keeps low levels close.
 */
package keith.lexifae;

import java.util.OptionalLong;

import net.minecraft.server.level.ServerPlayer;

/**
 * Empty for a player that cannot be scored; reassess keeps the current favorite then.
 */
public final class LexiPower {
	private LexiPower() {}

	public static OptionalLong score(ServerPlayer p) {
		if (p == null || !p.isAlive()) return OptionalLong.empty();
		return OptionalLong.of(100L + 10L * p.experienceLevel);
	}
}
