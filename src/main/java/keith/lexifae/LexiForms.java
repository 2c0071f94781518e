/*
 * Her forms: FAE (herself) and the four animals she unlocks, one per career tier, in the order
 * MORPH_MILESTONES lists them. The form is render-only: modded clients draw her as the entity
 * type registryId names, while her real entity never changes.
 */
package keith.lexifae;

import java.util.ArrayList;
import java.util.List;

/**
 * Form names travel in LexiState.currentForm and in LexiFormPayload as name(); commands use label().
 */
public enum LexiForms {
	FAE("fae", 1, ""),
	CAT("cat", 2, "minecraft:cat"),
	FOX("fox", 3, "minecraft:fox"),
	OWL("owl", 4, "lexi_fae:owl"),
	WOLF("wolf", 5, "minecraft:wolf");

	private final String label;
	private final int milestoneTier;
	private final String registryId;

	LexiForms(String label, int milestoneTier, String registryId) {
		this.label = label;
		this.milestoneTier = milestoneTier;
		this.registryId = registryId;
	}

	public String label() { return label; }
	/** The morph tier at which this form unlocks. */
	public int milestoneTier() { return milestoneTier; }
	/** Entity type drawn in place of her; FAE has none, since she is drawn as herself. */
	public String registryId() { return registryId; }
	public boolean unlocked(int tier) { return tier >= milestoneTier; }

	/** Null for an unknown label, which adminForm reports. */
	public static LexiForms fromLabel(String label) {
		for (LexiForms f : values()) if (f.label.equalsIgnoreCase(label)) return f;
		return null;
	}

	/** Null for an unknown name, which the client treats like FAE. */
	public static LexiForms fromName(String name) {
		for (LexiForms f : values()) if (f.name().equals(name)) return f;
		return null;
	}

	/** The animal forms open at this tier, in milestone order; FAE is never among them. */
	public static List<LexiForms> unlockedAnimals(int tier) {
		List<LexiForms> out = new ArrayList<>();
		for (LexiForms f : values()) if (f != FAE && f.unlocked(tier)) out.add(f);
		return out;
	}
}
