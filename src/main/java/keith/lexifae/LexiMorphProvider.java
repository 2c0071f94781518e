/*
 * The live render-morph: records her current form and pushes it to every modded client. Her
 * entity is never replaced; clients draw the form through LexiClientForms.
 */
package keith.lexifae;

/**
 * Owned by LexiFae, which hands itself in so the form lands in the same state object it saves.
 */
public final class LexiMorphProvider {
	private final LexiFae fae;

	LexiMorphProvider(LexiFae fae) { this.fae = fae; }

	/** Live while a server runs and an NPC is recorded; /lexi status shows live or dormant. */
	public boolean available() { return fae.server != null && !fae.state.npc.isEmpty(); }

	/** False, which adminForm reports as a refusal, while no morph is available. */
	public boolean setForm(LexiForms form, String reason) {
		if (form == null || !available()) return false;
		fae.state.currentForm = form.name();
		fae.save();
		LexiFae.LOGGER.info("LEXI_FAE form={} reason={}", form.name(), reason);
		fae.broadcastForm();
		return true;
	}
}
