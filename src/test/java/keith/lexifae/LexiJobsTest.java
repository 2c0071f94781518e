/*
 * Runs one short test for each Lexi Fae job, L1 to L22 on the server and C1 to C2 on the client,
 * followed by tests of the rules those jobs rest on. Every test starts a fresh Host over its own
 * temporary world and drives it with console lines, some prefixed with a player name to run as
 * that player. Results are read back from the printed output, from LexiFae.get() and its state,
 * and from the world. Many tests first run 100 ticks because autocreate binds her at tick 100.
 * Several set state fields directly to skip long waits before ticking again.
 */
package keith.lexifae;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.markusbordihn.easynpc.data.objective.ObjectiveType;
import de.markusbordihn.easynpc.entity.easynpc.data.ObjectiveDataCapable;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import keith.Host;
import keith.lexifae.client.*;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One short test per Lexi Fae job (L1-L22, C1-C2) through the server console, then the rules they rest on. */
class LexiJobsTest {
	@TempDir Path world;
	Host host;

	@BeforeEach
	void start() throws Exception { host = new Host(world); }

	LexiFae lexi() { return LexiFae.get(); }
	LexiState st() { return LexiFae.get().state; }
	Mob her() { return lexi().npc(); }
	String run(String... lines) { return host.run(lines); }
	void has(String out, String... parts) { for (String p : parts) assertTrue(out.contains(p), out); }
	/**
	 * Builds the name-based UUID that Minecraft gives offline players, so tests can compare it
	 * against stored target and victim keys.
	 */
	static String uid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString(); }
	Inventory inv(String name) { return host.player(name).getInventory(); }
	/**
	 * Returns the block entity at stashPos as a Container; it is null when no block entity stands
	 * there.
	 */
	Container stash() { return (Container) host.server.overworld().getBlockEntity(lexi().stashPos()); }
	void tp(double x, double z) { run("tp " + st().npc + " " + x + " 64 " + z); }
	/**
	 * Stops the server before writing so its save on stop cannot overwrite the JSON, then starts
	 * again so the load runs on exactly this text.
	 */
	void reload(String json) throws Exception { run("stop"); Files.writeString(world.resolve("lexi-fae.json"), json); host.start(); }
	/**
	 * Sets the 3 by 3 square centred on c at c's height; flag 3 updates neighbours and sends the
	 * change to clients.
	 */
	void fill(Block b, BlockPos c) { for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) host.server.overworld().setBlock(c.offset(x, 0, z), b.defaultBlockState(), 3); }
	/**
	 * A horizontal square check: X and Z must each be within r, and Y is ignored.
	 */
	static boolean near(BlockPos a, BlockPos b, int r) { return Math.abs(a.getX() - b.getX()) <= r && Math.abs(a.getZ() - b.getZ()) <= r; }
	/** The client's stored form for her; LexiClientForms keeps it private and trySubstitute needs the Mixin runtime. */
	static Object clientForm(String npc) throws Exception {
		// Reads the private static FORMS map by reflection; get returns null when no form is
		// stored for her UUID.
		Field f = LexiClientForms.class.getDeclaredField("FORMS");
		f.setAccessible(true);
		return ((Map<?, ?>) f.get(null)).get(UUID.fromString(npc));
	}

	@Test
	void l1ModStartLoadsPropertiesAndRegisters() throws Exception {
		Path p = Path.of("config/lexi-fae.properties");
		// Skips the test rather than overwrite a real properties file in the working directory.
		// The finally block removes the test file even if the restart fails.
		assumeFalse(Files.exists(p));
		Files.writeString(p, "lootStealChestEnabled=false\nlootStealMaxItemsFromStack=5\n");
		try { host.restart(); } finally { Files.delete(p); }
		assertFalse(lexi().cfg.lootStealChestEnabled);
		assertEquals(5, lexi().cfg.lootStealMaxItemsFromStack);
		assertSame(LexiEntities.OWL, BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("lexi_fae:owl")));
		assertNotNull(PayloadTypeRegistry.playS2C().get(LexiFormPayload.TYPE.id()));
		has(run("/lexi status"), "Lexi Fae: phase=UNBOUND");
	}

	@Test
	void l2WorldStartLoadsStateClearsStaleRecoveryAndBackdatesCooldowns() throws Exception {
		// Loads a stale RECOVERY state with a fault and odd counters at world start.
		reload("{\"phase\":\"RECOVERY\",\"fault\":\"x\",\"transferCount\":7,\"lastTeaseTick\":5,\"lastStealTick\":5,\"stashPendingFlesh\":-3}");
		assertEquals("UNBOUND", st().phase);
		assertEquals("", st().fault);
		assertEquals(7, st().transferCount);
		assertTrue(lexi().autoCreatePending);
		// Cooldown ticks are moved back to -12000 and -36000, and the negative flesh count becomes
		// 0.
		assertEquals(-12000, st().lastTeaseTick);
		assertEquals(-36000, st().lastStealTick);
		assertEquals(0, st().stashPendingFlesh);
	}

	@Test
	void l3AutocreateBindsHerNearSpawnAfter100Ticks() {
		// At tick 99 she is still unbound; the 100th tick creates and binds her.
		host.run("tick 99");
		assertEquals("UNBOUND", lexi().state().phase);
		String out = host.run("tick 1", "/lexi status");
		assertTrue(out.contains("phase=IDLE"), out);
		assertNotNull(host.entity(lexi().state().npc));
		assertTrue(out.contains("morph=live") && out.contains("form=FAE") && !out.contains("stash=none"), out);
	}

	@Test
	void l4RestartFindsHerAgainOrRaisesRecovery() throws Exception {
		host.run("tick 100");
		String npc = lexi().state().npc;
		// A plain restart finds the same NPC again and flags it as recovered.
		host.restart();
		host.run("tick 120");
		assertEquals("IDLE", lexi().state().phase);
		assertEquals(npc, lexi().state().npc);
		assertTrue(lexi().recovered);
		// A restart in PENDING is treated as an interrupted job, and a discarded NPC leads to
		// RECOVERY with a missing-UUID fault.
		st().phase = "PENDING";
		host.restart();
		run("tick 100");
		assertTrue(st().fault.startsWith("Interrupted"), st().fault);
		st().phase = "IDLE";
		her().discard();
		host.restart();
		run("tick 100");
		assertEquals("RECOVERY", st().phase);
		assertTrue(st().fault.startsWith("Designated UUID missing"), st().fault);
	}

	@Test
	void l5StatusForAnyPlayer() {
		run("tick 100", "join Bob");
		has(run("Bob /lexi status"), "[Bob] Lexi Fae: phase=ATTACHED npc=" + st().npc + " target=Bob");
		// Bob is not an operator, so admin commands are unknown to him and the dispatcher's error
		// is printed.
		has(run("Bob /lexi admin rescan"), "[Bob] Unknown or incomplete command");
	}

	@Test
	void l6BootstrapOnUnclaimedGroundOnce() {
		run("join Alex op", "tp Alex 40 64 40", "Alex /openpac-claims claim");
		// A claimed spot is refused. Once unclaimed, the first bootstrap succeeds and a second is
		// refused.
		has(run("Alex /lexi admin bootstrap"), "Choose unclaimed ground");
		run("Alex /openpac-claims unclaim");
		has(run("Alex /lexi admin bootstrap"), "this spot is her home");
		assertEquals("IDLE", st().phase);
		assertTrue(near(her().blockPosition(), new BlockPos(40, 64, 40), 3));
		has(run("Alex /lexi admin bootstrap"), "no designated Lexi yet");
	}

	@Test
	void l7SethomeAtTheAdmin() {
		run("tick 100", "join Alex op", "tp Alex 30 64 -20");
		has(run("Alex /lexi admin sethome"), "home set to your position");
		assertEquals(30, st().homeX);
		assertEquals(-20, st().homeZ);
		// From the console there is no player position to use.
		has(run("/lexi admin sethome"), "sethome needs a player");
	}

	@Test
	void l8ReconcileLeavesRecovery() {
		run("tick 100");
		lexi().fault("test");
		has(run("/lexi admin reconcile"), "reconciled to IDLE");
		assertEquals("", st().fault);
		her().discard();
		// With her entity gone, reconcile reports her as not loaded.
		has(run("/lexi admin reconcile"), "not loaded");
	}

	@Test
	void l9ReleaseSendsHerHomeWithoutTransfer() {
		run("tick 100", "join Alex");
		assertTrue(((ObjectiveDataCapable<?>) her()).hasObjective(ObjectiveType.FOLLOW_PLAYER));
		// The message goes to Alex, her target. Release leaves transferCount at 0 and removes her
		// follow objective.
		has(run("/lexi admin release"), "[Alex] Lexi: An administrator sent me home", "released");
		assertEquals("IDLE", st().phase);
		assertEquals("", st().target);
		assertEquals(0, st().transferCount);
		assertFalse(((ObjectiveDataCapable<?>) her()).hasObjective(ObjectiveType.FOLLOW_PLAYER));
		has(run("/lexi admin release"), "nobody to release");
	}

	@Test
	void l10ReassessAttachesStrongestSwitchesAndDetaches() {
		// Bob's extra xp makes him her target. Turning him creative switches her to Alex and
		// counts one transfer, and with Alex in spectator no one is left, so she goes back to
		// IDLE.
		run("join Alex", "join Bob", "xp Bob 5", "tick 100");
		assertEquals(uid("Bob"), st().target);
		run("gamemode Bob creative", "tick 1");
		assertEquals(uid("Alex"), st().target);
		assertEquals(1, st().transferCount);
		has(run("gamemode Alex spectator", "/lexi admin rescan"), "phase=IDLE npc=" + st().npc + " target= ");
	}

	@Test
	void l11AdminFormSetsAnUnlockedForm() {
		run("tick 100");
		st().morphTier = 3;
		has(run("/lexi admin form fox"), "form set to FOX");
		// Reading the file back shows the form change was saved at once.
		assertEquals("FOX", LexiState.load(world.resolve("lexi-fae.json")).currentForm);
	}

	@Test
	void l12LootStatusListsConfigLedgerAndStashes() {
		lexi().ledgerAdd("v1", new ItemStack(Items.DIAMOND, 2));
		st().victimStashes.put("v1", "1,64,2");
		// The output lists the loot settings, then the ledger entry and stash mapping added above.
		has(run("/lexi admin lootstatus"), "enabled=true chest=true maxFromStack=8 radius=8 | victim v1 pending 1 stack(s) | stash v1 -> 1,64,2");
	}

	@Test
	void l13LootStealTakesFromTheFavoriteIntoHerStash() {
		// Slot 0 holds 1 dirt and slot 1 holds 20 diamonds. The steal takes 8 diamonds, the
		// maxFromStack value, leaving 12 and moving the 8 into her stash.
		run("tick 100", "join Alex", "give Alex dirt 1", "give Alex diamond 20");
		has(run("/lexi admin lootsteal"), "[Alex] Lexi: Yoink! That Diamond", "loot steal fired");
		assertEquals(12, inv("Alex").getItem(1).getCount());
		assertEquals(1, st().careerSteals);
		assertEquals(8, LexiFae.countItem(stash(), Items.DIAMOND));
		// Alex is now mapped to this stash as a victim.
		assertEquals(LexiFae.posKey(lexi().stashPos()), st().victimStashes.get(uid("Alex")));
	}

	@Test
	void l14LootTestPassesAndCleansUp() {
		run("tick 100");
		has(run("/lexi admin loottest"), "pass=13 fail=0");
		assertTrue(st().lootLedger.isEmpty() && st().victimStashes.isEmpty());
		assertNull(host.server.overworld().getBlockEntity(her().blockPosition().offset(2, 0, 0)));
		BlockPos chest = her().blockPosition().offset(3, 0, 0);   // a player's chest where a test chest would go
		host.server.overworld().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
		((Container) host.server.overworld().getBlockEntity(chest)).setItem(0, new ItemStack(Items.GOLD_INGOT, 20));
		// The occupied spot makes one check fail, and the player's 20 gold stay where they were.
		has(run("/lexi admin loottest"), "pass=0 fail=1");
		assertTrue(host.server.overworld().getBlockEntity(chest) instanceof Container c && LexiFae.countItem(c, Items.GOLD_INGOT) == 20);
	}

	@Test
	void l15MischiefTeasesSurprisesStealsFleshAndHints() {
		run("join Alex", "give Alex rotten_flesh 10", "tick 100");
		// Loot theft is off, so only the flesh steal fires; with morph tier 2 she ends in CAT
		// form.
		lexi().cfg.lootStealEnabled = false;
		st().morphTier = 2;
		// This is far from Alex, so the 100 ticks must bring her back near him.
		tp(100.5, 100.5);
		int flesh = LexiFae.countItem(stash(), Items.ROTTEN_FLESH);
		has(run("tick 100"), LexiFae.TEASES.get(0), LexiFae.SURPRISES.get(0), "Yoink! 3 pieces of rotten flesh", LexiFae.HINTS.get(0));
		assertEquals("CAT", st().currentForm);
		assertTrue(her().distanceToSqr(host.player("Alex")) < 20);
		// Alex's 10 flesh drop to 7 as 3 go into the stash.
		assertEquals(7, inv("Alex").getItem(0).getCount());
		assertEquals(flesh + 3, LexiFae.countItem(stash(), Items.ROTTEN_FLESH));
		// The next 200 ticks stay quiet, with no Lexi line.
		assertFalse(run("tick 200").contains("Lexi:"));
	}

	@Test
	void l16IdleReturnsHomeByDistanceAndRoamsByDay() {
		run("tick 100");
		// Eight blocks from home is close enough that she stays where she is.
		tp(8, 0);
		run("tick 100");
		assertEquals(8, her().getX());
		// At time 18000 she returns home. By day, with lastRoamTick far back, she roams at once
		// and stamps the current tick.
		run("time 18000", "tick 200");
		assertTrue(her().distanceToSqr(st().homeX, st().homeY, st().homeZ) < 20);
		st().lastRoamTick = -12000;
		run("time 1000", "tick 200");
		assertEquals(lexi().tick, st().lastRoamTick);
	}

	@Test
	void l17StashRestocksAndKeepsOtherVictimsLoot() {
		run("tick 100", "join Alex");
		// Empties all 27 slots so the restock has to refill them.
		for (int i = 0; i < 27; i++) stash().setItem(i, ItemStack.EMPTY);
		// The stash is recorded as Bob's, and Alex's ledgered emeralds must not be put into it.
		st().victimStashes.put(uid("Bob"), LexiFae.posKey(lexi().stashPos()));
		lexi().ledgerAdd(uid("Alex"), new ItemStack(Items.EMERALD, 3));
		lexi().stashSettled = false;
		run("tick 1");
		assertTrue(LexiFae.countItems(stash()) > 2);
		assertEquals(0, LexiFae.countItem(stash(), Items.EMERALD));
		assertEquals(1, lexi().ledgerStacks(uid("Alex")));
	}

	@Test
	void l18DamageAndDeathAreCancelled() {
		run("tick 100", "join Alex");
		// A console attack of 100 does nothing to her, and the ALLOW_DAMAGE and ALLOW_DEATH
		// callbacks both return false for her.
		has(run("attack Alex " + st().npc + " 100"), "No damage");
		DamageSource src = new DamageSource(host.player("Alex"), host.player("Alex"));
		assertFalse(ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(her(), src, 5));
		her().setHealth(1);
		assertFalse(ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(her(), src, 5));
		// The refused death restores her to full health, while a player's death is still allowed.
		assertEquals(her().getMaxHealth(), her().getHealth());
		assertTrue(ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(host.player("Alex"), src, 5));
	}

	@Test
	void l19JoinDeliversDeferredBookSyncsFormAndReassesses() throws Exception {
		run("tick 100", "join Bob");
		assertEquals(uid("Bob"), st().target);
		// Sets a pending note for Alex, who has not joined yet, and a non-default form to sync.
		st().pendingDearJohn = uid("Alex");
		st().currentForm = "CAT";
		host.server.overworld().removeEntity(her()); // out of reach, so no tracking: the join itself syncs
		run("join Alex modded", "tick 1");
		assertTrue(inv("Alex").getItem(0).is(Items.WRITTEN_BOOK));
		assertEquals("", st().pendingDearJohn);
		assertEquals(LexiForms.CAT, clientForm(st().npc));
	}

	@Test
	void l20TrackingSendsHerForm() throws Exception {
		run("tick 100", "join Alex modded");
		st().currentForm = "OWL";
		// Changing the form and ticking alone sends nothing to the client.
		run("tick 1");
		assertNull(clientForm(st().npc));
		// The start of tracking pushes her form, which arrives on the next tick.
		EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(her(), host.player("Alex"));
		run("tick 1");
		assertEquals(LexiForms.OWL, clientForm(st().npc));
	}

	@Test
	void l21UsingHerResetsHerForm() {
		run("tick 100", "join Alex");
		st().currentForm = "WOLF";
		// Using her returns PASS and puts her back to FAE.
		has(run("use Alex " + st().npc), "PASS");
		assertEquals("FAE", st().currentForm);
	}

	@Test
	void l22StopSavesHerLastPosition() {
		run("tick 100");
		tp(20.5, 3.5);
		run("stop");
		// Stopping writes her X position of 20.5 to lexi-fae.json.
		assertEquals(20.5, LexiState.load(world.resolve("lexi-fae.json")).lastX);
	}

	@Test
	void c1OwlRendererAndModelLayer() {
		assertTrue(ClientPlayNetworking.hasReceiver(LexiFormPayload.TYPE));
		// On the client, the owl type must render with OwlRenderer, whose model has the four named
		// parts.
		var r = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(LexiEntities.OWL.create(host.server.overworld(), EntitySpawnReason.COMMAND));
		OwlModel model = assertInstanceOf(OwlRenderer.class, r).getModel();
		for (String part : List.of("body", "head", "left_wing", "right_wing")) assertNotNull(model.root().getChild(part));
	}

	@Test
	void c2ClientStoresAndClearsHerForm() throws Exception {
		run("join Alex modded", "tick 100");
		st().morphTier = 5;
		// Tier 5 unlocks owl; the client map fills one tick after the command.
		run("/lexi admin form owl");
		assertNull(clientForm(st().npc));
		run("tick 1");
		assertEquals(LexiForms.OWL, clientForm(st().npc));
		// Broadcasting an unknown form name clears the client's stored form.
		st().currentForm = "DRAGON";
		lexi().broadcastForm();
		run("tick 1");
		assertNull(clientForm(st().npc));
	}

	// --- the rules the jobs rest on ---

	@Test
	void transferNeedsOver20PercentAndLeavesDearJohnNowOrAtNextJoin() {
		// Bob's 2 xp do not take her from Alex. After 3 more she moves to Bob, and Alex, being
		// online, gets the note at once.
		run("join Alex", "tick 100", "join Bob", "xp Bob 2", "/lexi admin rescan");
		assertEquals(uid("Alex"), st().target);
		has(run("xp Bob 3", "/lexi admin rescan"), "[Alex] Lexi: I left you a little note");
		assertEquals(uid("Bob"), st().target);
		assertTrue(inv("Alex").getItem(0).is(Items.WRITTEN_BOOK));
		// When Bob leaves she returns to Alex. Bob is offline, so his note waits in
		// pendingDearJohn until he joins, and this second move brings transferCount to 2.
		run("leave Bob", "tick 1");
		assertEquals(uid("Alex"), st().target);
		assertEquals(uid("Bob"), st().pendingDearJohn);
		assertEquals(2, st().transferCount);
		run("join Bob");
		assertTrue(inv("Bob").getItem(0).is(Items.WRITTEN_BOOK));
	}

	@Test
	void careerTierIsClampedOnlyClimbsAndUnlocksForms() throws Exception {
		// An out-of-range careerTier of 9 falls back to 1, and morphTier is held at that tier.
		// With careerTier 4, a morphTier of 0 is raised to 4.
		reload("{\"careerTier\":9,\"morphTier\":4}");
		assertEquals(1, st().careerTier);
		assertEquals(1, st().morphTier);
		reload("{\"careerTier\":4,\"morphTier\":0}");
		assertEquals(4, st().morphTier);
		// After 1200 ticks the stored tier stays at 4 and does not fall to the computed one.
		run("tick 1200");
		assertEquals(4, st().careerTier);
		// 360000 attached ticks is where the computed tier goes from 2 to 3.
		st().careerAttachedTicks = 359999;
		assertEquals(2, lexi().computedCareerTier());
		st().careerAttachedTicks = 360000;
		assertEquals(3, lexi().computedCareerTier());
		// 100 steals push the computed tier to 5, and the morph tier follows.
		st().careerSteals = 100;
		run("tick 1200");
		assertEquals(5, st().careerTier);
		assertEquals(5, st().morphTier);
		has(run("/lexi admin form wolf"), "form set to WOLF");
	}

	@Test
	void lockedAndUnknownFormsAreRefused() {
		run("tick 100");
		st().morphTier = 3;
		// Owl is refused at tier 3 because it is her tier 4 milestone, dragon is unknown, and the
		// form stays FAE.
		has(run("/lexi admin form owl", "/lexi admin form dragon"), "Lexi: owl is locked — it is her tier 4 milestone and she is tier 3.", "unknown form 'dragon'");
		assertEquals("FAE", st().currentForm);
		st().morphTier = 1;
		has(run("/lexi admin form fae"), "form set to FAE");
	}

	@Test
	void lootTheftSparesWornHeldAndOffhandAndCapsStacks() {
		run("tick 100", "join Alex");
		Inventory inv = inv("Alex");
		// Slots 36 to 40 are the armour and offhand slots, and slot 4 is selected, so those six
		// items are never taken.
		for (int s = 36; s <= 40; s++) inv.setItem(s, new ItemStack(Items.DIAMOND_HELMET));
		inv.setSelectedSlot(4);
		inv.setItem(4, new ItemStack(Items.NETHERITE_SWORD));
		inv.setItem(9, new ItemStack(Items.IRON_SWORD));
		inv.setItem(20, new ItemStack(Items.COBBLESTONE, 20));
		// The tick is bumped between thefts. The four takes are the iron sword and the 20
		// cobblestone as 8, 8 and 4, and a fifth theft finds nothing.
		for (int i = 0; i < 4; i++, lexi().tick++) assertTrue(lexi().lootStealFromInventory(host.player("Alex")));
		assertFalse(lexi().lootStealFromInventory(host.player("Alex")));
		assertEquals(List.of(1, 4, 8, 8), st().lootLedger.get(uid("Alex")).stream().map(s -> lexi().snbtToStack(s).getCount()).sorted().toList());
		// Left behind are the five helmets and the held sword.
		assertEquals(6, LexiFae.countItems(inv));
	}

	@Test
	void ledgerDepositStopsAtFirstMisfitAndKeepsTheRemainder() {
		SimpleContainer c = new SimpleContainer(27);
		// Only three slots have room: gold at 59 of 64, string at 54 and cobblestone at 44.
		for (int i = 0; i < 24; i++) c.setItem(i, new ItemStack(Items.DIRT, 64));
		c.setItem(24, new ItemStack(Items.GOLD_INGOT, 59));
		c.setItem(25, new ItemStack(Items.STRING, 54));
		c.setItem(26, new ItemStack(Items.COBBLESTONE, 44));
		for (ItemStack s : List.of(new ItemStack(Items.STRING, 10), new ItemStack(Items.COBBLESTONE, 64), new ItemStack(Items.GOLD_INGOT, 5))) lexi().ledgerAdd("v", s);
		// The 10 string fit in full, and the 64 cobblestone fit only 20, leaving 44. That misfit
		// ends the deposit before the gold, which would have fit, so the total is 10 + 20 = 30.
		assertEquals(30, lexi().depositLedger("v", c));
		List<String> left = st().lootLedger.get("v");
		assertEquals(List.of("44 minecraft:cobblestone", "5 minecraft:gold_ingot"), left.stream().map(s -> lexi().snbtToStack(s).toString()).toList());
		assertEquals(59, LexiFae.countItem(c, Items.GOLD_INGOT));
		// A second pass stops at the cobblestone straight away, moves 0 and leaves the ledger as
		// it was.
		assertEquals(0, lexi().depositLedger("v", c));
		assertEquals(left, st().lootLedger.get("v"));
	}

	@Test
	void stashIsPlacedNearHerAndReestablished() {
		run("tick 100");
		BlockPos old = lexi().stashPos();
		assertTrue(near(old, her().blockPosition(), 6));
		// At 64 blocks away the old stash still counts. At 65 a new one is placed within 6 blocks
		// of her, and the old block is left standing.
		tp(old.getX() + 64.5, old.getZ() + .5);
		lexi().stashSettled = false;
		run("tick 1");
		assertEquals(old, lexi().stashPos());
		tp(old.getX() + 65.5, old.getZ() + .5);
		lexi().stashSettled = false;
		run("tick 1");
		BlockPos now = lexi().stashPos();
		assertTrue(near(now, her().blockPosition(), 6) && stash() != null);
		assertNotNull(host.server.overworld().getBlockEntity(old));
		st().victimStashes.put("v", LexiFae.posKey(now));
		// Breaking the current stash clears stashSet and every victim mapping, and schedules a
		// retry.
		host.server.overworld().setBlock(now, Blocks.AIR.defaultBlockState(), 3);
		lexi().stashSettled = false;
		run("tick 2");
		assertFalse(st().stashSet);
		assertTrue(st().victimStashes.isEmpty());
		assertTrue(lexi().stashRetryTick > lexi().tick);
	}

	@Test
	void landingRefusesHazardFloorsWaterAndOthersClaims() {
		// The four claims cover the four chunks that meet at the origin, so autocreate finds no
		// landing and sets its retry to tick 300, which is 100 + 200.
		run("join Alex op", "gamemode Alex creative", "tp Alex 1 64 1", "Alex /openpac-claims claim", "tp Alex -1 64 -1", "Alex /openpac-claims claim",
			"tp Alex 1 64 -1", "Alex /openpac-claims claim", "tp Alex -1 64 1", "Alex /openpac-claims claim", "tick 100");
		assertEquals("UNBOUND", st().phase);
		assertEquals(300, lexi().autoCreateRetryTick);
		// Unclaiming the chunk Alex stands in, at -1 64 1, frees ground for the retry.
		run("Alex /openpac-claims unclaim", "tick 200");
		assertEquals("IDLE", st().phase);
		BlockPos c = new BlockPos(100, 64, 100), w = c.offset(10, 0, 0);
		assertNotNull(lexi().landing(her(), c, null, 1));
		// A magma floor under the centre and water at the second spot are both refused.
		fill(Blocks.MAGMA_BLOCK, c.below());
		fill(Blocks.WATER, w);
		assertNull(lexi().landing(her(), c, null, 1));
		assertNull(lexi().landing(her(), w, null, 1));
		// -3 64 -3 lies in Alex's claim: it is refused with no player and accepted when Alex is
		// passed.
		assertNull(lexi().landing(her(), BlockPos.containing(-3, 64, -3), null, 1));
		assertNotNull(lexi().landing(her(), BlockPos.containing(-3, 64, -3), host.player("Alex"), 1));
	}

	@Test
	void unreadableStateStartsAFreshWorld() throws Exception {
		// Unparseable JSON gives a fresh UNBOUND state with autocreate pending.
		reload("{not json");
		assertEquals("UNBOUND", st().phase);
		assertTrue(lexi().autoCreatePending);
	}
}
