package keith.lexifae;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import keith.Host;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One short test per Lexi Fae job (L1-L22, C1-C2), run through the server console. */
class LexiJobsTest {
	@TempDir Path world;
	Host host;

	@BeforeEach
	void start() throws Exception { host = new Host(world); }

	LexiFae lexi() { return LexiFae.get(); }

	@Test
	void l3AutocreateBindsHerNearSpawnAfter100Ticks() {
		host.run("tick 99");
		assertEquals("UNBOUND", lexi().state().phase);
		String out = host.run("tick 1", "/lexi status");
		assertTrue(out.contains("phase=IDLE"), out);
		assertNotNull(host.entity(lexi().state().npc));
		assertTrue(out.contains("morph=live") && out.contains("form=FAE") && !out.contains("stash=none"), out);
	}

	@Test
	void l4RestartFindsHerAgain() throws Exception {
		host.run("tick 100");
		String npc = lexi().state().npc;
		host.restart();
		host.run("tick 120");
		assertEquals("IDLE", lexi().state().phase);
		assertEquals(npc, lexi().state().npc);
		assertTrue(lexi().recovered);
	}
}
