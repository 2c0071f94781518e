/*
 * Runs one server-side companion NPC, built from an EasyNPC preset, as a per-tick state machine.
 * Its phase (UNBOUND, PENDING, IDLE, ATTACHED, RECOVERY) and counters persist through LexiState in
 * a JSON file in the world folder. Fabric lifecycle, tick, damage, join, tracking and interaction
 * events feed pulse(), which reconciles the recorded NPC and services her stash chest. In IDLE it
 * reassesses candidates, returns her home or makes her roam; in ATTACHED it runs timed mischief
 * against the favorite. Favorites are ranked by LexiPower score, and steals and transfers raise a
 * career tier that only climbs and shortens cooldowns. Stolen loot waits as SNBT in a per-victim
 * ledger until it is deposited into the chest registered to that victim.
 */
package keith.lexifae;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import de.markusbordihn.easynpc.data.objective.ObjectiveDataEntry;
import de.markusbordihn.easynpc.data.objective.ObjectiveType;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import de.markusbordihn.easynpc.entity.easynpc.data.ObjectiveDataCapable;
import de.markusbordihn.easynpc.entity.easynpc.data.OwnerDataCapable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Mod entry point and single holder of all mutable state; the event lambdas, commands and pulse()
 * below all read and write these same instance fields.
 */
public final class LexiFae implements ModInitializer {
	public static final Logger LOGGER = LogUtils.getLogger();
	public static final String MOD_ID = "lexi_fae";
	/**
	 * Entity tag written on every created Lexi; taggedLexi() scans for it so that an unrecorded
	 * copy is adopted instead of a second one being spawned.
	 */
	static final String TAG = MOD_ID + ":designated";
	/**
	 * Path.of resolves this against the process working directory, not the Fabric config dir;
	 * createDesignated reads the file's "data" compound as the entity template on every call.
	 */
	static final String PRESET_PATH = "config/easy_npc/preset/humanoid_slim/f085cd32-b7f4-44f9-aafc-fea427c081cb.npc.snbt";
	/**
	 * Ticks between scheduled reassessments, counted from lastReassessTick against the pulse()
	 * counter; at 20 ticks a second this is five minutes.
	 */
	static final long REASSESS_INTERVAL = 6000;
	/**
	 * Minimum ticks between daytime roam hops, measured from lastRoamTick, which only a successful
	 * hop advances.
	 */
	static final long ROAM_INTERVAL = 12000;
	/**
	 * Length of every per-tier array below; tierIndex() clamps careerTier into
	 * 0..CAREER_TIER_COUNT-1 before any of them is indexed.
	 */
	static final int CAREER_TIER_COUNT = 5;
	// career score: her mischief grows with a deterministic career tier
	static final long CAREER_STEAL_POINTS = 3; // points per steal
	static final long CAREER_TRANSFER_POINTS = 5; // points per transfer
	/**
	 * Attached ticks convert to points by integer division, so 5999 attached ticks still add
	 * nothing and 12000 add two.
	 */
	static final long CAREER_ATTACHED_TICKS_PER_POINT = 6000; // attached ticks per point
	/**
	 * computedCareerTier keeps the highest tier whose threshold the score meets: a score of 59 is
	 * tier 2, 60 is tier 3, 300 or more is tier 5.
	 */
	static final long[] CAREER_TIER_THRESHOLDS = {0, 20, 60, 140, 300}; // tier 1..5 minimum score
	/**
	 * Indexed by tierIndex(). SERVER_STARTED back-dates the last-fired ticks using the first
	 * entry, the longest, so every event is already due at startup whatever the tier.
	 */
	static final long[] TEASE_COOLDOWNS = {12000, 10500, 9000, 7500, 6000};
	static final long[] SURPRISE_COOLDOWNS = {12000, 10500, 9000, 7500, 6000};
	/**
	 * Gates both loot theft and the rotten-flesh fallback; lastStealTick advances only when
	 * something was taken, so a fruitless attempt is retried at the next 200-tick mischief pass.
	 */
	static final long[] STEAL_COOLDOWNS = {36000, 30000, 24000, 18000, 12000};
	static final long[] HINT_COOLDOWNS = {24000, 21000, 18000, 15000, 12000};
	/**
	 * stealRottenFlesh treats this as a total across all slots, not a limit per stack.
	 */
	static final int[] STEAL_CAPS = {3, 3, 4, 5, 6}; // rotten flesh taken per steal
	// milestone unlocks by tier: 2 cat, 3 fox, 4 owl, 5 wolf. Mob forms only, never a player.
	static final List<String> MORPH_MILESTONES = List.of("herself", "cat", "fox", "owl", "wolf");
	// STASH SYSTEM: a small chest of junk placed near her and topped up over time; stolen loot
	// is deposited into the chest registered to its victim.
	static final long STASH_CHECK_INTERVAL = 12000;   // periodic stash service and placement backoff
	/**
	 * Compared against a squared block distance, so the effective test is distSqr > 4096.
	 */
	static final int STASH_FAR_DISTANCE = 64;         // she this far from the stash = left it behind
	static final double SURPRISE_MIN_DIST_SQR = 1024.0;    // surprise pop-in only if she was at least 32 blocks away
	/**
	 * Squared distances for the IDLE return-home check: 256 is 16 blocks by day, 16 is 4 blocks at
	 * night.
	 */
	static final double HOME_RETURN_DAY_DIST_SQR = 256.0;
	static final double HOME_RETURN_NIGHT_DIST_SQR = 16.0;
	/**
	 * Teases, hints and surprise lines are picked by (tick / cooldown) modulo the list size, so
	 * the line shown rotates with time rather than being random.
	 */
	static final List<String> TEASES = List.of(
			"You call that a sword swing? I have seen saplings with better form. (Affectionately, obviously.)",
			"Careful, darling - you are being followed. By me. It is fine. Probably.",
			"I counted your steps. You walk like someone who knows where the snacks are.",
			"If you trip over a root, I am telling everyone it was a dramatic fae curse. It was not. It was a root."
	);
	// GUIDANCE hints: vague on purpose - no coordinates, no target positions, no biome/structure names.
	static final List<String> HINTS = List.of(
			"Psst. If adventure finds you, try wandering somewhere you have never been. That is where the good stories hide.",
			"Somewhere out there is a place you have never stood. Go stand in it. That is the whole quest. You are welcome.",
			"I hear the wild places reward the bold. No, I am not telling you where. Where is the fun in that?"
	);
	/**
	 * The surprise line and the surprise form share the same tick quotient but use different
	 * moduli, so they do not cycle in lockstep.
	 */
	static final List<String> SURPRISES = List.of(
			"Boo! Miss me? I was only a little bit gone.",
			"Surprise! I do love an entrance."
	);

	/**
	 * Set in onInitialize; get() returns null before that.
	 */
	private static LexiFae instance;
	/**
	 * Replaced by the loaded properties file in onInitialize; this default only covers use before
	 * that.
	 */
	LexiConfig cfg = new LexiConfig();
	/**
	 * Replaced from the world file on SERVER_STARTED and written back by save() after most
	 * transitions.
	 */
	LexiState state = new LexiState();
	/**
	 * JSON path in the world folder; null until a server starts, and while it is null save() does
	 * nothing.
	 */
	Path file;
	MinecraftServer server;
	/**
	 * Counts pulse() calls from zero. Every cooldown, retry and modular schedule compares against
	 * this counter rather than the world clock, which is why SERVER_STARTED back-dates the
	 * persisted last-fired ticks.
	 */
	long tick;
	/**
	 * Most recently found NPC entity; SERVER_STOPPING records her position from it before the
	 * final save.
	 */
	Mob cached;
	/**
	 * Tick at which npc() first came back null in the current run of absences; -1 means she is
	 * present. After 400 missing ticks pulse() raises RECOVERY.
	 */
	long missingSince = -1;
	/**
	 * False until startup reconciliation finds the recorded NPC; creation, adoption and admin
	 * reconcile set it directly so that reconciliation is skipped.
	 */
	boolean recovered;
	// AUTOCREATION: an unbound server creates Lexi automatically
	boolean autoCreatePending;
	/**
	 * Tick at which a failed autocreate is retried, set 200 ticks after the failure; -1 when no
	 * retry is scheduled.
	 */
	long autoCreateRetryTick = -1;
	/**
	 * Whether the last reassessment saw an eligible candidate; while it is true, an IDLE Lexi
	 * neither returns home nor roams.
	 */
	boolean lastEvalHadCandidate;
	/**
	 * Earliest tick for another return-home attempt after a blocked landing; each failure pushes
	 * it 12000 ticks ahead.
	 */
	long homeReturnRetryTick = -1;
	/**
	 * Earliest tick for another stash placement; serviceStash sets it after a failed spot search
	 * or after the chest disappears.
	 */
	long stashRetryTick = -1;
	/**
	 * Set on the first tick she is present, so the stash is serviced once right away and
	 * afterwards on the STASH_CHECK_INTERVAL schedule.
	 */
	boolean stashSettled;

	public static LexiFae get() { return instance; }
	public LexiState state() { return state; }
	/**
	 * Builds the one-line /lexi status text. The target shows the online player's profile name and
	 * falls back to the stored UUID string when that player is offline or no target is set.
	 */
	public String statusSummary() {
		String targetName = "";
		ServerPlayer t = player(state.target);
		if (t != null) targetName = t.getGameProfile().name();
		return "Lexi Fae: phase=" + state.phase + " npc=" + state.npc + " target=" + (targetName.isEmpty() ? state.target : targetName)
			+ " home=(" + (int) state.homeX + "," + (int) state.homeY + "," + (int) state.homeZ + ")"
			+ " form=" + state.currentForm + " morph=" + (morph.available() ? "live" : "dormant")
			+ " transfers=" + state.transferCount + " tier=" + state.careerTier
			+ " morphTier=" + state.morphTier
			+ " stash=" + (state.stashSet ? "(" + state.stashX + "," + state.stashY + "," + state.stashZ + ")" : "none")
			+ (state.stashSet && !stashRegistrant(stashPos()).isEmpty() ? " stashVictim=" + stashRegistrant(stashPos()) : "")
			+ " lootVictims=" + state.lootLedger.size()
			+ " lootPendingStacks=" + state.lootLedger.values().stream().mapToInt(List::size).sum()
			+ " stashRegistry=" + state.victimStashes.size()
			+ (state.fault.isEmpty() ? "" : " fault=" + state.fault);
	}
	/**
	 * Constructed with this instance; setForm is called from attach, home, roam, surprise, entity
	 * interaction and the admin override.
	 */
	final LexiMorphProvider morph = new LexiMorphProvider(this);

	@Override
	public void onInitialize() {
		instance = this;
		// Reads lexi-fae.properties from the Fabric config directory and replaces the default
		// config object.
		cfg = LexiConfig.load(FabricLoader.getInstance().getConfigDir().resolve("lexi-fae.properties"));
		// Entity and payload types are registered at mod initialization, before any server starts,
		// so the JOIN and START_TRACKING handlers below can send LexiFormPayload.
		LexiEntities.register();
		LexiFormPayload.registerType();
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			// State is loaded at each server start from that world's own folder, so each world
			// keeps its own Lexi record.
			this.server = server; file = server.getWorldPath(LevelResource.ROOT).resolve("lexi-fae.json"); state = LexiState.load(file);
			// A single-player session starts a new server per world on this same object, so the
			// per-run fields start over here.
			tick = 0; cached = null; recovered = false; missingSince = -1; autoCreateRetryTick = -1; homeReturnRetryTick = -1; stashRetryTick = -1; stashSettled = false; lastEvalHadCandidate = false;
			// a RECOVERY fault with no NPC recorded has nothing to recover; treat it as UNBOUND
			if ("RECOVERY".equals(state.phase) && state.npc.isEmpty()) {
				state.fault = "";
				state.phase = "UNBOUND";
				save();
				LOGGER.info("LEXI_FAE cleared stale RECOVERY (no NPC); treating as UNBOUND");
			}
			// UNBOUND -> autocreate her once the server has ticked a little (pulse waits 100 ticks)
			if ("UNBOUND".equals(state.phase)) autoCreatePending = true;
			// reset cooldowns on every server start; career tier persists
			state.lastReassessTick = -REASSESS_INTERVAL;
			// Worked number: at tick 0 the tease test is 0 - (-12000) = 12000, which meets even
			// the tier 1 cooldown of 12000, so the first tease is due at once.
			state.lastTeaseTick = -TEASE_COOLDOWNS[0];
			state.lastSurpriseTick = -SURPRISE_COOLDOWNS[0];
			state.lastStealTick = -STEAL_COOLDOWNS[0];
			state.lastHintTick = -HINT_COOLDOWNS[0];
			// Roam is not back-dated: with lastRoamTick at 0, the first hop comes no sooner than
			// tick 12000.
			state.lastRoamTick = 0;
			// Out-of-range persisted tiers fall back to 1, and the morph tier is held within
			// 1..careerTier, which keeps the per-tier lookups in range.
			if (state.careerTier < 1 || state.careerTier > CAREER_TIER_COUNT) state.careerTier = 1;
			if (state.morphTier < 1 || state.morphTier > state.careerTier) state.morphTier = state.careerTier;
			// Negative pending flesh is clamped to zero before serviceStash tries to deposit it.
			if (state.stashPendingFlesh < 0) state.stashPendingFlesh = 0;
			LOGGER.info("LEXI_FAE loaded phase={} npc={} target={} autocreate={} tier={} stash={}", state.phase, state.npc, state.target,
					autoCreatePending, state.careerTier,
					state.stashSet ? "(" + state.stashX + "," + state.stashY + "," + state.stashZ + ")" : "none");
		});
		// Records her last position from the cached entity before the final save, so the next
		// startup ticket-loads the right chunk.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> { if (cached != null) remember(cached); save(); });
		// the per-tick state machine
		ServerTickEvents.END_SERVER_TICK.register(s -> pulse());
		// A false result from ALLOW_DAMAGE cancels every damage event on her. ALLOW_DEATH is a
		// second guard: it refills her health and cancels the death if she is still brought down.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> !designated(entity));
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
			if (!designated(entity)) return true;
			entity.setHealth(entity.getMaxHealth());
			return false;
		});
		// LIVE RENDER-MORPH: on JOIN send her current form to the client; START_TRACKING re-syncs
		// when she comes into a watcher's view. Clients without the payload never receive it.
		ServerPlayConnectionEvents.JOIN.register((handler, packetSender, server) -> {
			ServerPlayer p = handler.getPlayer();
			// Dear John deferred while the player was offline: the player is online now
			if (!state.pendingDearJohn.isEmpty() && state.pendingDearJohn.equals(p.getUUID().toString())) {
				dearJohnBook(p);
				state.pendingDearJohn = "";
				save();
			}
			// Every joining client is sent her current form; syncFormTo itself returns early when
			// no NPC is recorded.
			syncFormTo(p);
			// an idle Lexi re-evaluates her favorite whenever someone joins
			if ("IDLE".equals(state.phase)) reassess();
		});
		// Fires once per watcher as she enters that player's tracking range, so each client that
		// can see her gets the form.
		EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> {
			if (designated(trackedEntity)) syncFormTo(player);
		});
		// Any server-side interaction with her resets her to her own form; returning PASS lets the
		// interaction continue to other handlers.
		UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			if (!world.isClientSide() && designated(entity)) morph.setForm(LexiForms.FAE, "dialog");
			return InteractionResult.PASS;
		});
		// The callback runs each time the command dispatcher is built, so the /lexi tree is
		// registered again on every build.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
		LOGGER.info("Lexi Fae (Fabric) initialized; morph live (render substitution)");
	}

	// last logged form/canSend per player, so the sync log only shows changes
	private final Map<UUID, String> lastSyncDiag = new HashMap<>();
	/**
	 * Latches after the first sync exception, so later failures are not logged.
	 */
	private boolean syncErrorLogged;

	/** A throw from canSend/send is treated as a soft failure and logged only once. */
	void syncFormTo(ServerPlayer p) {
		// Returns early without a recorded NPC; state.npc must parse as a UUID for the payload
		// built below.
		if (p == null || server == null || state.npc.isEmpty()) return;
		boolean can;
		try {
			// With Fabric networking, canSend is false for clients that did not register this
			// payload type, so those clients are skipped.
			can = ServerPlayNetworking.canSend(p, LexiFormPayload.TYPE);
		} catch (RuntimeException | LinkageError e) {
			logSyncErrorOnce("canSend", e);
			return;
		}
		// Map.put returns the previous value, so the info line is logged only when this player's
		// form|canSend pair changes; sending the same pair again logs nothing.
		String diagKey = state.currentForm + "|" + can;
		if (!diagKey.equals(lastSyncDiag.put(p.getUUID(), diagKey))) {
			LOGGER.info("LEXI_SYNC player={} canSend={} form={}", p.getGameProfile().name(), can, state.currentForm);
		}
		if (!can) return;
		try {
			ServerPlayNetworking.send(p, new LexiFormPayload(UUID.fromString(state.npc), state.currentForm));
		} catch (RuntimeException | LinkageError e) {
			logSyncErrorOnce("send", e);
		}
	}

	private void logSyncErrorOnce(String where, Throwable t) {
		if (syncErrorLogged) return;
		syncErrorLogged = true;
		LOGGER.warn("LEXI_SYNC {} THREW (first occurrence only; sync keeps failing soft)", where, t);
	}

	/** Re-sync her form to every connected client. */
	void broadcastForm() {
		if (server == null) return;
		for (ServerPlayer p : server.getPlayerList().getPlayers()) syncFormTo(p);
	}

	/**
	 * Identity is the recorded UUID string alone; the entity tag is not consulted here.
	 */
	boolean designated(Entity e) { return e != null && !state.npc.isEmpty() && e.getUUID().toString().equals(state.npc); }
	void tell(ServerPlayer p, String text) { if (p != null) p.sendSystemMessage(Component.literal("Lexi: " + text)); }
	/**
	 * Returns null for a missing server, an empty id or a malformed UUID string, so callers treat
	 * an unparseable target as offline.
	 */
	ServerPlayer player(String id) { try { return server == null || id == null || id.isEmpty() ? null : server.getPlayerList().getPlayer(UUID.fromString(id)); } catch (Exception e) { return null; } }
	void save() { if (file != null) state.save(file); }
	/**
	 * Entering RECOVERY stops pulse() right after its autocreate check until bootstrap or admin
	 * reconcile clears the phase.
	 */
	void fault(String why) { state.phase = "RECOVERY"; state.fault = why; save(); LOGGER.error("LEXI_FAE RECOVERY {}", why); }
	/**
	 * The last-seen position feeds loadRecordedChunk at the next startup and while she is missing.
	 */
	void remember(Mob m) { state.lastX = m.getX(); state.lastY = m.getY(); state.lastZ = m.getZ(); }
	boolean easynpcPresent() { return FabricLoader.getInstance().isModLoaded("easy_npc"); }

	/**
	 * Returns null when EasyNPC is not loaded, when her chunk is not loaded, or when the UUID
	 * resolves to something other than an EasyNPC mob; only the overworld is searched.
	 */
	Mob npc() {
		if (state.npc.isEmpty() || server == null || !easynpcPresent()) return null;
		Entity e = server.overworld().getEntity(UUID.fromString(state.npc));
		return e instanceof Mob m && e instanceof EasyNPC ? m : null;
	}

	// ticket-load the chunk around her last recorded position so she can be found
	void loadRecordedChunk() {
		// Block coordinates become chunk coordinates by flooring and shifting right by 4; e.g. x =
		// -17.5 floors to -18, and -18 >> 4 = -2, the chunk covering -32..-17.
		ChunkPos pos = new ChunkPos((int) Math.floor(state.lastX) >> 4, (int) Math.floor(state.lastZ) >> 4);
		// Adds a radius-2 ticket of the portal type around that chunk; getChunk then loads the
		// centre chunk immediately.
		server.overworld().getChunkSource().addTicketWithRadius(TicketType.PORTAL, pos, 2);
		server.overworld().getChunk(pos.x(), pos.z());
	}

	// only living survival/adventure players can become her favorite
	boolean eligible(ServerPlayer p) {
		// Creative and spectator players are excluded even while online, which is why reassess
		// drops a favorite who changes to one of those modes.
		if (p == null || !p.isAlive()) return false;
		GameType mode = p.gameMode.getGameModeForPlayer();
		return mode == GameType.SURVIVAL || mode == GameType.ADVENTURE;
	}

	// Lexi is overworld-only: a player in another dimension must not have her moved to raw XYZ there.
	boolean inOverworld(ServerPlayer p) { return p != null && server != null && p.level() == server.overworld(); }

	// fails closed: a missing or erroring claim check forbids arrival
	boolean arrivalPermitted(Mob m, BlockPos pos, ServerPlayer caller) {
		try {
			// An unavailable claims bridge, an exception or a linkage error from it all answer
			// false.
			if (!LexiClaims.available(server)) return false;
			return LexiClaims.interactPermitted(server, caller, server.overworld(), pos);
		} catch (RuntimeException | LinkageError failure) {
			return false;
		}
	}

	// bounded ring search for a safe, permitted landing spot
	Vec3 landing(Mob m, BlockPos center, ServerPlayer caller, int maxRadius) {
		ServerLevel level = server.overworld();
		// Only the perimeter of each square ring is checked, nearest ring first, at three heights
		// per column. Ring r has 8r columns, so radius 3 tries at most (8+16+24)*3 = 144 spots.
		for (int radius = 1; radius <= maxRadius; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
					for (int dy = 0; dy <= 2; dy++) {
						BlockPos b = center.offset(dx, dy, dz);
						// A spot must be loaded, allowed by the claims gate for the caller, inside
						// the world border, above a sturdy top face, and free of fluid both in
						// itself and in the block below.
						if (!level.hasChunkAt(b) || !arrivalPermitted(m, b, caller) || !level.getWorldBorder().isWithinBounds(b)
								|| !level.getBlockState(b.below()).isFaceSturdy(level, b.below(), Direction.UP)
								|| !level.getFluidState(b).isEmpty() || !level.getFluidState(b.below()).isEmpty()) continue;
						String floor = BuiltInRegistries.BLOCK.getKey(level.getBlockState(b.below()).getBlock()).toString();
						// Hazardous floors are rejected by substring of the block id, so any block
						// whose id contains one of these words is refused too.
						if (floor.contains("magma") || floor.contains("campfire") || floor.contains("cactus")) continue;
						Vec3 v = Vec3.atBottomCenterOf(b);
						// Her own bounding box is shifted onto the candidate so the test uses her
						// real size; the spot must have no block collision and no other entity
						// inside.
						var box = m.getBoundingBox().move(v.x - m.getX(), v.y - m.getY(), v.z - m.getZ());
						if (level.noCollision(m, box) && level.getEntities(m, box).isEmpty()) return v;
					}
				}
			}
		}
		return null;
	}

	void guard(Mob m) {
		// Reapplied on every tick she is present: she is invulnerable, is never despawned by
		// persistence rules, and any NPC owner is cleared so she stays unowned.
		m.setPermanentlyInvulnerable(true); m.setPersistenceRequired();
		if (m instanceof OwnerDataCapable<?> owner && owner.hasNPCOwner()) owner.setNPCOwnerUUID(null);
	}

	// EasyNPC follow: replace any FOLLOW_PLAYER objective with a fresh one naming the player,
	// or just stop following when p is null.
	void follow(Mob m, ServerPlayer p) {
		// The cast relies on callers passing an EasyNPC mob, as npc() returns.
		ObjectiveDataCapable<?> data = (ObjectiveDataCapable<?>) m;
		if (data.hasObjective(ObjectiveType.FOLLOW_PLAYER)) data.removeCustomObjective(ObjectiveType.FOLLOW_PLAYER);
		// Navigation is stopped so she drops any path toward the previous target before a new
		// objective is added.
		m.getNavigation().stop();
		if (p != null) {
			ObjectiveDataEntry entry = new ObjectiveDataEntry(ObjectiveType.FOLLOW_PLAYER);
			// The follow objective names the player by profile name, not by UUID.
			entry.setTargetPlayerName(p.getGameProfile().name());
			// offset keeps her BESIDE the player instead of trying to stand inside them
			entry.setFollowOffset(new Vec3(-2.4, 0, 1.4));
			data.addOrUpdateCustomObjective(entry);
		}
	}

	// night keeps her close to home and stops roaming
	boolean isNight() {
		// Overworld clock modulo one day; 13000 up to, but not including, 23000 counts as night,
		// so 18000 is night and 23000 is day.
		long time = server.overworld().getOverworldClockTime() % 24000;
		return time >= 13000 && time < 23000;
	}

	boolean teleportNear(Mob m, Vec3 dest) {
		if (dest == null) return false;
		// An empty relative-movement set makes the coordinates absolute; her rotation is kept, and
		// the boolean reports whether the move happened.
		return m.teleportTo(server.overworld(), dest.x, dest.y, dest.z, Set.of(), m.getYRot(), m.getXRot(), false);
	}

	static ServerPlayer playerOf(CommandContext<CommandSourceStack> ctx) {
		// Null when the source is not a player, such as the console or a command block; commands
		// that need a position reject that case.
		return ctx.getSource().getEntity() instanceof ServerPlayer p ? p : null;
	}

	void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("lexi");
		// status is open to every player
		root.then(Commands.literal("status")
				.executes(c -> { c.getSource().sendSuccess(() -> Component.literal(statusSummary()), false); return 1; }));
		// everything else is an admin tool, op-gated at the command level
		LiteralArgumentBuilder<CommandSourceStack> adminNode = Commands.literal("admin")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
		// bootstrap uses the issuing player's position both as the home anchor and as the identity
		// checked by the claims gate.
		adminNode.then(Commands.literal("bootstrap")
				.executes(c -> { ServerPlayer admin = playerOf(c);
					if (admin == null) { c.getSource().sendFailure(Component.literal("Lexi: bootstrap needs a player standing where her home should be.")); return 0; }
					return bootstrap(admin); }));
		// Home moves to the admin's exact position without a landing search; returnHome later
		// searches around it.
		adminNode.then(Commands.literal("sethome")
				.executes(c -> { ServerPlayer admin = playerOf(c);
					if (admin == null) { c.getSource().sendFailure(Component.literal("Lexi: sethome needs a player.")); return 0; }
					if (state.npc.isEmpty() || !inOverworld(admin)) { c.getSource().sendFailure(Component.literal("Lexi: no designated NPC, or you are not in the Overworld.")); return 0; }
					state.homeX = admin.getX(); state.homeY = admin.getY(); state.homeZ = admin.getZ(); save();
					c.getSource().sendSuccess(() -> Component.literal("Lexi: home set to your position."), false); return 1; }));
		// Admin way out of RECOVERY or PENDING: it guards the loaded NPC, clears the fault, and
		// picks IDLE or ATTACHED by whether a target is stored. Setting recovered skips startup
		// reconciliation.
		adminNode.then(Commands.literal("reconcile")
				.executes(c -> { Mob m = npc(); if (m == null) { c.getSource().sendFailure(Component.literal("Designated NPC not loaded; no replacement created.")); return 0; }
					guard(m); state.fault = ""; state.phase = state.target.isEmpty() ? "IDLE" : "ATTACHED"; recovered = true; save();
					c.getSource().sendSuccess(() -> Component.literal("Lexi: reconciled to " + state.phase + "."), false); return 1; }));
		// Detaches without counting a transfer and without a Dear John book; the next due
		// reassessment may attach her to someone again.
		adminNode.then(Commands.literal("release")
				.executes(c -> { Mob m = npc(); if (m == null || state.target.isEmpty()) { c.getSource().sendFailure(Component.literal("Lexi: nobody to release.")); return 0; }
					ServerPlayer old = player(state.target); follow(m, null); state.target = ""; state.phase = "IDLE"; save();
					if (old != null) tell(old, "An administrator sent me home. No note this time - this was not a transfer, darling.");
					c.getSource().sendSuccess(() -> Component.literal("Lexi: released; she will head home."), false); return 1; }));
		// Forces a reassessment now, outside the usual interval, and reports the status that
		// results.
		adminNode.then(Commands.literal("rescan")
				.executes(c -> { reassess(); c.getSource().sendSuccess(() -> Component.literal(statusSummary()), false); return 1; }));
		// admin override for the live render-morph
		var formArg = Commands.argument("form", com.mojang.brigadier.arguments.StringArgumentType.word())
				.suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
						java.util.stream.Stream.of("fae", "cat", "fox", "owl", "wolf"), b))
				.executes(c -> adminForm(c, com.mojang.brigadier.arguments.StringArgumentType.getString(c, "form")));
		adminNode.then(Commands.literal("form").then(formArg));
		// loot-theft operations
		adminNode.then(Commands.literal("lootstatus")
				.executes(c -> { c.getSource().sendSuccess(() -> Component.literal(lootStatusSummary()), false); return 1; }));
		// Fires one loot steal at once, ignoring the cooldown, and books it like a natural steal:
		// cooldown stamp, steal count, tier check and stash service. The rotten-flesh fallback is
		// not used here.
		adminNode.then(Commands.literal("lootsteal")
				.executes(c -> { Mob m = npc(); ServerPlayer t = player(state.target);
					if (m == null || t == null) { c.getSource().sendFailure(Component.literal("Lexi: lootsteal needs her NPC loaded and a current favorite online.")); return 0; }
					// With loot stealing disabled in config, lootStealEvent is not called and the
					// command reports that nothing was taken.
					boolean ok = cfg.lootStealEnabled && lootStealEvent(m, t);
					if (ok) { state.lastStealTick = tick; state.careerSteals += 1; refreshCareerTier(); serviceStash(m); save(); }
					c.getSource().sendSuccess(() -> Component.literal(ok ? "Lexi: loot steal fired; take is in the victim ledger." : "Lexi: no eligible loot (empty inventory, no accessible stocked container, or loot stealing disabled)."), false);
					return ok ? 1 : 0; }));
		adminNode.then(Commands.literal("loottest")
				.executes(c -> runLootTest(c.getSource())));
		root.then(adminNode);
		dispatcher.register(root);
	}

	int adminForm(CommandContext<CommandSourceStack> c, String label) {
		// Labels resolve through LexiForms.fromLabel. FAE skips the unlock check below, so it is
		// usable at tier 1.
		LexiForms form = LexiForms.fromLabel(label);
		if (form == null) {
			c.getSource().sendFailure(Component.literal("Lexi: unknown form '" + label + "' (fae, cat, fox, owl, wolf)."));
			return 0;
		}
		// a form must be unlocked before use, admin override included
		if (form != LexiForms.FAE && !form.unlocked(state.morphTier)) {
			c.getSource().sendFailure(Component.literal("Lexi: " + form.label()
					+ " is locked — it is her tier " + form.milestoneTier() + " milestone and she is tier "
					+ state.morphTier + "."));
			return 0;
		}
		// setForm can still decline; a false result becomes the refusal message.
		if (!morph.setForm(form, "admin")) {
			c.getSource().sendFailure(Component.literal("Lexi: she refuses that form."));
			return 0;
		}
		c.getSource().sendSuccess(() -> Component.literal("Lexi: form set to " + form.name()
				+ ". (Render-only: modded clients see it; her entity is untouched.)"), false);
		return 1;
	}

	// the "Dear John" farewell book handed to the favorite she leaves
	void dearJohnBook(ServerPlayer p) {
		ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
		List<Filterable<Component>> pages = new ArrayList<>();
		pages.add(Filterable.passThrough(Component.literal("A little farewell\n\nDarling, this is the part where the fae flits on. I found someone shinier to bother - stronger, bolder, and, most importantly, new.\n\nIt is not you. Well. It is a little bit you. But only a little.")));
		pages.add(Filterable.passThrough(Component.literal("No hard feelings\n\nI had fun, I left your things alone (mostly), and the woods will miss you almost as much as I will not.\n\nIf you get stronger, who knows? I may come fluttering back.\n\n- Lexi")));
		// Every copy is an already-resolved written book with the same title and author;
		// generation 0 marks it as an original.
		stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
				Filterable.passThrough("A Note from Lexi"), "Lexi", 0, pages, true));
		// If the inventory cannot take the book, placeItemBackInInventory is used as the fallback
		// handoff.
		if (!p.getInventory().add(stack)) p.getInventory().placeItemBackInInventory(stack, net.minecraft.util.Prediction.SERVER_ONLY);
		tell(p, "I left you a little note. Do read it - I was very witty.");
	}

	/** Hands the farewell book over now if the previous favorite is online, otherwise defers it
	 *  until they next join. An empty uuid means there is no one to write to. */
	void leaveDearJohn(String previousUuid) {
		if (previousUuid == null || previousUuid.isEmpty()) return;
		ServerPlayer old = player(previousUuid);
		if (old != null) {
			dearJohnBook(old);
		} else {
			// Only one deferred book is kept; a second deferral overwrites the earlier recipient.
			state.pendingDearJohn = previousUuid;
			save();
			LOGGER.info("LEXI_FAE dear john deferred previous={}", previousUuid);
		}
	}

	Mob createDesignated(BlockPos anchor, ServerPlayer caller, int radius, String origin) throws Exception {
		// Reads and parses the preset on every call; a missing file or bad SNBT throws to the
		// caller, which either logs it or raises RECOVERY.
		CompoundTag tag = TagParser.parseCompoundFully(Files.readString(Path.of(PRESET_PATH))).getCompoundOrEmpty("data").copy();
		// strip the preset's identity, owner and passengers so every copy is a clean, unowned Lexi
		tag.remove("UUID"); tag.remove("Owner"); tag.remove("OwnerData"); tag.remove("Passengers");
		// Builds the entity from the tag without adding it to the world; the identity function
		// returns it unchanged.
		Entity entity = EntityType.loadEntityRecursive(tag, server.overworld(), new EntitySpawnRequest(EntitySpawnReason.COMMAND, false), e -> e);
		if (!(entity instanceof Mob m) || !(entity instanceof EasyNPC)) throw new IOException("Preset is not EasyNPC mob");
		// A null landing means no permitted spot exists within the radius; the caller decides
		// whether to widen the search.
		Vec3 target = landing(m, anchor, caller, radius);
		if (target == null) return null;
		// A fresh random UUID keeps each copy distinct, and the tag lets taggedLexi adopt her if
		// her record is lost.
		m.setUUID(UUID.randomUUID()); m.setPos(target); m.addTag(TAG);
		// record PENDING before adding her, so an interrupted add is caught on recovery
		state.npc = m.getUUID().toString(); state.phase = "PENDING"; state.homeX = target.x; state.homeY = target.y; state.homeZ = target.z; remember(m); save();
		guard(m);
		// If addFreshEntity refuses her, the UUID stays recorded and the phase becomes RECOVERY
		// instead of another entity being created.
		if (!server.overworld().addFreshEntity(m)) { fault("Bootstrap add failed; reserved UUID retained"); return null; }
		// Setting recovered skips startup reconciliation, since she was just added to the world.
		cached = m; recovered = true;
		state.phase = "IDLE"; save();
		LOGGER.info("LEXI_FAE {} npc={} home={}", origin, state.npc, target);
		return m;
	}

	// find an already-spawned Lexi by her identity tag, so an unrecorded one is adopted
	// instead of spawning a second
	Mob taggedLexi() {
		// Scans only loaded overworld entities, so a tagged Lexi in an unloaded chunk is not
		// found.
		for (Entity e : server.overworld().getAllEntities())
			if (e instanceof Mob m && e instanceof EasyNPC && e.entityTags().contains(TAG)) return m;
		return null;
	}

	// AUTOCREATION: only while UNBOUND with no NPC recorded; adopts a tagged Lexi first,
	// otherwise creates one near world spawn.
	boolean autoCreate() {
		if (!state.npc.isEmpty() || !"UNBOUND".equals(state.phase)) return false;
		Mob tagged = taggedLexi();
		if (tagged != null) { // already exists, just un-recorded: adopt instead of duplicating
			state.npc = tagged.getUUID().toString(); state.phase = "IDLE"; state.homeX = tagged.getX(); state.homeY = tagged.getY(); state.homeZ = tagged.getZ();
			remember(tagged); save(); guard(tagged); cached = tagged; recovered = true;
			LOGGER.info("LEXI_FAE autocreate adopted tagged npc={}", state.npc);
			return true;
		}
		// Anchors at the world spawn point; the search tries radius 3 first, then widens to 8.
		BlockPos spawn = server.overworld().getRespawnData().pos();
		try {
			Mob m = createDesignated(spawn, null, 3, "autocreate");
			if (m == null) m = createDesignated(spawn, null, 8, "autocreate");
			// If both radii fail it returns false, and pulse schedules a retry 200 ticks later.
			if (m != null) return true;
			LOGGER.error("LEXI_FAE autocreate failed: no safe unclaimed landing near spawn; retrying in 200 ticks");
			return false;
		} catch (Exception ex) {
			LOGGER.error("LEXI_FAE autocreate failed: {}", ex.getClass().getSimpleName());
			LOGGER.error("Autocreate", ex);
			return false;
		}
	}

	int bootstrap(ServerPlayer admin) {
		if (admin == null || !admin.isAlive() || !inOverworld(admin) || admin.gameMode.getGameModeForPlayer() == GameType.SPECTATOR || !state.npc.isEmpty()) {
			tell(admin, "Bootstrap needs: a living non-spectator admin in the Overworld, and no designated Lexi yet."); return 0;
		}
		// A RECOVERY phase is cleared here only after the no-NPC check above, so bootstrap never
		// replaces a designated NPC that is already recorded.
		if ("RECOVERY".equals(state.phase)) { state.fault = ""; state.phase = "UNBOUND"; save(); }
		if (!"UNBOUND".equals(state.phase)) {
			tell(admin, "Bootstrap needs: a living non-spectator admin in the Overworld, and no designated Lexi yet."); return 0;
		}
		Mob tagged = taggedLexi();
		if (tagged != null) {
			state.npc = tagged.getUUID().toString(); state.phase = "IDLE"; state.homeX = tagged.getX(); state.homeY = tagged.getY(); state.homeZ = tagged.getZ();
			remember(tagged); save(); guard(tagged); cached = tagged; recovered = true;
			tell(admin, "Found Lexi already here — bound to her instead of creating another.");
			LOGGER.info("LEXI_FAE bootstrap adopted tagged npc={}", state.npc);
			return 1;
		}
		// The admin's own block must be unclaimed before the ring search starts; the search then
		// also checks each candidate spot for the admin.
		if (!LexiClaims.unclaimed(server, server.overworld(), admin.blockPosition())) {
			tell(admin, "Choose unclaimed ground for her home."); return 0;
		}
		try {
			Mob m = createDesignated(admin.blockPosition(), admin, 3, "bootstrap");
			if (m == null) { tell(admin, "No safe unclaimed home beside you."); return 0; }
			tell(admin, "Lexi is here, and this spot is her home. She will pick her own favorites from now on.");
			return 1;
		} catch (Exception ex) {
			// Any exception during creation, such as an unreadable preset, puts the state into
			// RECOVERY.
			fault("Bootstrap failed: " + ex.getClass().getSimpleName()); LOGGER.error("Bootstrap", ex); return 0;
		}
	}

	// candidates are ranked by LexiPower score, highest first, ties broken by UUID
	record Candidate(ServerPlayer player, String uuid, long power) {}

	/**
	 * Ranks eligible players and, as a side effect, records every score in lastKnownPower; players
	 * with no score are skipped. Sorting is by power descending, with ties by UUID string
	 * ascending, so two players at power 50 are ordered by their UUID text.
	 */
	List<Candidate> assessCandidates() {
		List<Candidate> out = new ArrayList<>();
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (!eligible(p)) continue;
			OptionalLong power = LexiPower.score(p);
			if (power.isEmpty()) continue;
			out.add(new Candidate(p, p.getUUID().toString(), power.getAsLong()));
			state.lastKnownPower.put(p.getUUID().toString(), power.getAsLong());
		}
		out.sort((a, b) -> { int byPower = Long.compare(b.power(), a.power()); return byPower != 0 ? byPower : a.uuid().compareTo(b.uuid()); });
		return out;
	}

	/**
	 * Landing and teleport must both succeed before follow, stash hand-off and target change
	 * happen, so a failed attach leaves the previous favorite and phase untouched.
	 */
	boolean attach(Mob m, ServerPlayer p) {
		// she does not cross dimensions; the attach is declined instead of dragging her along
		if (!inOverworld(p)) {
			LOGGER.info("LEXI_FAE attach deferred player={} reason=not_in_overworld", p.getUUID());
			return false;
		}
		Vec3 dest = landing(m, p.blockPosition(), p, 3);
		if (dest == null) { LOGGER.info("LEXI_FAE attach blocked player={} reason=no_validated_landing", p.getUUID()); return false; }
		if (!teleportNear(m, dest)) { LOGGER.info("LEXI_FAE attach blocked player={} reason=teleport_failed", p.getUUID()); return false; }
		remember(m); follow(m, p);
		// a stash registered to the previous victim stays behind as their recovery chest
		if (state.stashSet) {
			String registrant = stashRegistrant(stashPos());
			// An unregistered stash is kept and later claimed for the new favorite in
			// serviceStash; only a stash registered to someone else is abandoned.
			if (!registrant.isEmpty() && !registrant.equals(p.getUUID().toString())) {
				LOGGER.info("LEXI_LOOT stash at={} is registered to the previous victim; leaving it as their recovery chest", posKey(stashPos()));
				state.stashSet = false;   // next service pass establishes a fresh stash for THIS victim
			}
		}
		state.target = p.getUUID().toString(); state.phase = "ATTACHED"; save();
		morph.setForm(LexiForms.FAE, "attach");   // arriving resets to herself
		tell(p, "Oh, hello. Lexi - woodland fae, professional nuisance, occasional good luck. Nobody summoned me; I simply liked the look of you.");
		LOGGER.info("LEXI_FAE ATTACHED npc={} target={} power={}", state.npc, state.target, state.lastKnownPower.get(state.target));
		return true;
	}

	/**
	 * Runs only in IDLE or ATTACHED with the NPC loaded. It stamps lastReassessTick, so pulse
	 * waits a full REASSESS_INTERVAL before the next scheduled call.
	 */
	void reassess() {
		if (server == null || state.phase.equals("UNBOUND") || state.phase.equals("RECOVERY")) return;
		Mob m = npc(); if (m == null) return; state.lastReassessTick = tick;
		List<Candidate> candidates = assessCandidates();
		ServerPlayer current = player(state.target);
		boolean currentEligible = current != null && eligible(current);
		// With no favorite she attaches to the top candidate. This is not counted as a transfer,
		// and a failed attach leaves her IDLE until the next interval.
		if (state.target.isEmpty()) {
			lastEvalHadCandidate = !candidates.isEmpty();
			if (!candidates.isEmpty()) attach(m, candidates.get(0).player());
			save(); return;   // attaching from home is not a transfer
		}
		// If the favorite is offline or ineligible, she switches to the best candidate, counting a
		// transfer and sending the Dear John note only when the attach succeeds, or detaches when
		// nobody qualifies.
		if (!currentEligible) {
			lastEvalHadCandidate = !candidates.isEmpty();
			if (!candidates.isEmpty() && !candidates.get(0).uuid().equals(state.target)) {
				String previous = state.target;
				if (attach(m, candidates.get(0).player())) { state.transferCount += 1; refreshCareerTier(); leaveDearJohn(previous); save(); }
			} else if (candidates.isEmpty()) {
				follow(m, null); state.target = ""; state.phase = "IDLE"; save();
				LOGGER.info("LEXI_FAE detached: favorite ineligible, no eligible replacement");
			}
			return;
		}
		OptionalLong currentPower = LexiPower.score(current);
		// An unknown power keeps the current favorite rather than risk a transfer based on missing
		// data.
		if (currentPower.isEmpty()) {
			lastEvalHadCandidate = true;
			LOGGER.info("LEXI_FAE retain target={} reason=power_unknown", state.target);
			save(); return;
		}
		state.lastKnownPower.put(state.target, currentPower.getAsLong());
		// only the strongest other candidate is considered; it must beat the favorite by more than 20%
		for (Candidate c : candidates) {
			if (c.uuid().equals(state.target)) continue;
			// Integer form of power > 1.2 × current, with no division: at current power 100 a
			// challenger needs 5p > 600, so 121 wins and 120 does not.
			if (c.power() * 5L > currentPower.getAsLong() * 6L) {
				String previous = state.target;
				if (attach(m, c.player())) { state.transferCount += 1; refreshCareerTier(); leaveDearJohn(previous); save(); }
				return;
			}
			// The break means only the first non-favorite candidate counts, which is the strongest
			// because the list is sorted.
			break;
		}
		lastEvalHadCandidate = true;
		save();
	}

	/**
	 * Called every 200 ticks while she is attached; the four events each have their own
	 * tier-scaled cooldown and can all fire in one call.
	 */
	void mischief(Mob m, ServerPlayer target) {
		// every cooldown scales with her career tier
		long teaseCd = TEASE_COOLDOWNS[tierIndex()];
		if (tick - state.lastTeaseTick >= teaseCd) {
			// E.g. at tier 1 on tick 36000: 36000 / 12000 = 3, and 3 % 4 = 3, giving the fourth
			// tease.
			tell(target, TEASES.get((int) ((tick / teaseCd) % TEASES.size())));
			state.lastTeaseTick = tick;
		}
		long surpriseCd = SURPRISE_COOLDOWNS[tierIndex()];
		// The surprise needs her to be more than 32 blocks from the favorite and a landing within
		// radius 3 of them; the cooldown restarts only on a successful arrival.
		if (inOverworld(target) && tick - state.lastSurpriseTick >= surpriseCd   // overworld only
				&& m.distanceToSqr(target.getX(), target.getY(), target.getZ()) > SURPRISE_MIN_DIST_SQR) {
			Vec3 dest = landing(m, target.blockPosition(), target, 3);
			if (dest != null && teleportNear(m, dest)) {
				remember(m);
				// surprise arrivals pick one of her unlocked animal forms, never a player
				List<LexiForms> forms = LexiForms.unlockedAnimals(state.morphTier);
				// The form index reuses the tick quotient; with two unlocked animals and a
				// quotient of 5, 5 % 2 = 1 picks the second form.
				if (!forms.isEmpty()) morph.setForm(forms.get((int) ((tick / surpriseCd) % forms.size())), "surprise");
				tell(target, SURPRISES.get((int) ((tick / surpriseCd) % SURPRISES.size())));
				state.lastSurpriseTick = tick;
			}
		}
		// loot theft first (when enabled), rotten flesh as the fallback; lastStealTick only
		// advances when she actually stole something
		if (inOverworld(target) && tick - state.lastStealTick >= STEAL_COOLDOWNS[tierIndex()]) {
			// This short-circuits: with loot stealing off in config, the rotten-flesh fallback
			// runs directly.
			boolean stole = cfg.lootStealEnabled && lootStealEvent(m, target);
			if (!stole) {
				int took = stealRottenFlesh(target);
				if (took > 0) {
					tell(target, "Yoink! " + took + " piece" + (took == 1 ? "" : "s") + " of rotten flesh, liberated for the fae pantry. You were not using it. (You were. I do not care.)");
					state.stashPendingFlesh += took; // held until it can be put into her stash
					stole = true;
				}
			}
			if (stole) {
				state.lastStealTick = tick;
				state.careerSteals += 1;
				refreshCareerTier();
				// The stash is serviced right away so that new flesh or ledger loot can be
				// deposited and a missing stash placed.
				serviceStash(m);
			}
		}
		long hintCd = HINT_COOLDOWNS[tierIndex()];
		if (tick - state.lastHintTick >= hintCd) {
			tell(target, HINTS.get((int) ((tick / hintCd) % HINTS.size())));
			state.lastHintTick = tick;
		}
		// One save per call persists whichever last-fired ticks changed.
		save();
	}

	// takes up to the tier's cap of rotten flesh from the inventory, in slot order.
	// Returns how many were taken.
	int stealRottenFlesh(ServerPlayer target) {
		Inventory inv = target.getInventory();
		// The cap is a total across slots: at tier 3 (cap 4), stacks of 2 and 5 lose 2 and then 2,
		// leaving 0 and 3.
		int remaining = STEAL_CAPS[tierIndex()];
		int took = 0;
		for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
			ItemStack stack = inv.getItem(i);
			if (stack.isEmpty() || !stack.is(Items.ROTTEN_FLESH)) continue;
			int take = Math.min(stack.getCount(), remaining);
			// The slot is rewritten with a shrunk copy through setItem rather than by mutating the
			// stack in place.
			ItemStack next = stack.copy();
			next.shrink(take);
			inv.setItem(i, next.isEmpty() ? ItemStack.EMPTY : next);
			remaining -= take;
			took += take;
		}
		if (took > 0) LOGGER.info("LEXI_FAE steal target={} took={} (rotten flesh only)", target.getUUID(), took);
		return took;
	}

	// --- ledger + stash-registry plumbing ---

	/** ItemStack -> SNBT via the registry-bound codec. Empty string on failure so callers never write a broken entry. */
	String stackToSnbt(ItemStack stack) {
		try {
			// Registry-aware ops let the codec encode item components that refer to registry
			// entries.
			RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
			// A codec error gives an empty result, which maps to the empty string the callers
			// check for.
			return ItemStack.CODEC.encodeStart(ops, stack).result().map(tag -> tag.toString()).orElse("");
		} catch (RuntimeException ex) {
			return "";
		}
	}

	/** SNBT -> ItemStack, or ItemStack.EMPTY if it will not parse/decode. */
	ItemStack snbtToStack(String snbt) {
		try {
			CompoundTag tag = TagParser.parseCompoundFully(snbt);
			RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
			// Any parse exception or codec failure comes back as EMPTY, which depositLedger treats
			// as unparseable and keeps.
			return ItemStack.CODEC.parse(ops, tag).result().orElse(ItemStack.EMPTY);
		} catch (Exception ex) {
			return ItemStack.EMPTY;
		}
	}

	/** Append a taken stack to the pending list keyed by the victim that lost it. Returns false on an
	 *  encode failure (the caller then returns the item to its source). */
	boolean ledgerAdd(String victim, ItemStack stack) {
		String snbt = stackToSnbt(stack);
		if (snbt.isEmpty()) {
			LOGGER.error("LEXI_LOOT ledger encode FAILED victim={} item={} count={} — returning the item to its source",
				victim, BuiltInRegistries.ITEM.getKey(stack.getItem()), stack.getCount());
			return false;
		}
		// Each stolen stack becomes its own ledger entry, appended in theft order under the
		// victim's UUID string.
		state.lootLedger.computeIfAbsent(victim, k -> new ArrayList<>()).add(snbt);
		return true;
	}

	int ledgerStacks(String victim) {
		List<String> l = state.lootLedger.get(victim);
		return l == null ? 0 : l.size();
	}

	/**
	 * Key format shared by the victimStashes values and stashRegistrant lookups; (10, 64, -3)
	 * becomes "10,64,-3".
	 */
	static String posKey(BlockPos p) { return p.getX() + "," + p.getY() + "," + p.getZ(); }

	/** The victim registered to this stash position, or "" if it is unclaimed. */
	String stashRegistrant(BlockPos p) {
		// Linear reverse lookup over the victim-to-position map, returning the first victim whose
		// value matches.
		String key = posKey(p);
		for (Map.Entry<String, String> e : state.victimStashes.entrySet()) {
			if (e.getValue().equals(key)) return e.getKey();
		}
		return "";
	}

	// --- steal + deposit cores (Container-generic, so the test suite can drive them) ---

	/** Takes a single (optionally partial) stack from a random nonempty slot not in {@code excluded}.
	 *  Unstackable items are taken whole; others at most {@code maxFromStack}. Returns the item
	 *  taken, or ItemStack.EMPTY if nothing was eligible. */
	ItemStack stealFromContainer(Container container, Set<Integer> excluded, int maxFromStack, Random random) {
		// Candidates are every nonempty slot that is not excluded. One is picked uniformly with
		// the supplied Random, which the callers seed from the tick so picks are repeatable.
		List<Integer> slots = new ArrayList<>();
		for (int i = 0; i < container.getContainerSize(); i++) {
			if (!excluded.contains(i) && !container.getItem(i).isEmpty()) slots.add(i);
		}
		if (slots.isEmpty()) return ItemStack.EMPTY;
		int slot = slots.get(random.nextInt(slots.size()));
		ItemStack cur = container.getItem(slot);
		// Unstackable items such as tools go whole; with a cap of 8, a 40-item cobblestone stack
		// loses 8 and keeps 32.
		int take = cur.getMaxStackSize() <= 1 ? cur.getCount() : Math.min(cur.getCount(), maxFromStack);
		ItemStack taken = cur.copy();
		taken.setCount(take);
		ItemStack rest = cur.copy();
		rest.shrink(take);
		// The shrunk copy is written back and the container is marked changed so a block entity
		// persists the edit.
		container.setItem(slot, rest.isEmpty() ? ItemStack.EMPTY : rest);
		container.setChanged();
		return taken;
	}

	/** Steal from the victim's own inventory. Excludes the armor slots (36-39), the offhand (40)
	 *  and the currently selected hotbar slot. */
	boolean lootStealFromInventory(ServerPlayer target) {
		Inventory inv = target.getInventory();
		// A mutable HashSet is needed because Set.of is immutable and the selected slot is added
		// next.
		Set<Integer> excluded = new HashSet<>(Set.of(36, 37, 38, 39, 40)); // armor + offhand
		excluded.add(inv.getSelectedSlot()); // never reach into the item currently in hand
		ItemStack taken = stealFromContainer(inv, excluded, cfg.lootStealMaxItemsFromStack,
			new Random(tick * 31L + target.getUUID().hashCode()));
		if (taken.isEmpty()) return false;
		// On an encode failure the item goes back through addToContainer, which may place it in a
		// different slot from the one it came from.
		if (!ledgerAdd(target.getUUID().toString(), taken)) {
			// encode failed: put the item back where it came from
			addToContainer(inv, taken);
			return false;
		}
		save();
		tell(target, "Yoink! That " + taken.getHoverName().getString() + " of yours? Mine now. It is somewhere safe, darling. MY safe place.");
		LOGGER.info("LEXI_LOOT steal_inv victim={} item={} count={}", target.getUUID(), BuiltInRegistries.ITEM.getKey(taken.getItem()), taken.getCount());
		return true;
	}

	/** Scan a bounded, loaded region around her for a stocked container the favorite may access; pick one. */
	BlockPos findChestCandidate(Mob m, ServerPlayer target) {
		ServerLevel level = server.overworld();
		BlockPos c = m.blockPosition();
		// Scans a (2r+1) by (2r+1) area across nine heights around her; with r = 8 that is 17 × 17
		// × 9 = 2601 positions per call.
		int r = cfg.lootStealChestSearchRadius;
		List<BlockPos> found = new ArrayList<>();
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				for (int dy = -4; dy <= 4; dy++) {
					BlockPos p = c.offset(dx, dy, dz);
					if (!level.hasChunkAt(p)) continue;
					// Any block entity implementing Container qualifies, not only chests.
					if (!(level.getBlockEntity(p) instanceof Container chestContainer)) continue;
					if (state.stashSet && p.equals(stashPos())) continue;   // never steal back from herself
					// any victim's registered stash is off-limits, not just the current target's
					if (!stashRegistrant(p).isEmpty()) continue;
					if (BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()).toString().contains("lootr")) continue; // lootr containers are skipped
					if (stashTotal(chestContainer) <= 0) continue;   // empty candidates are never picked
					// The claims gate runs last, after the cheaper checks, and asks whether the
					// favorite may open this container.
					if (!LexiClaims.chestAccessPermitted(server, target, level, p)) continue;
					found.add(p.immutable());
				}
			}
		}
		if (found.isEmpty()) return null;
		// Uniform pick, seeded by the tick and the hash of her block position.
		return found.get(new Random(tick * 17L + c.hashCode()).nextInt(found.size()));
	}

	/** Steal from an accessible stored container. */
	boolean lootStealFromChest(Mob m, ServerPlayer target) {
		BlockPos p = findChestCandidate(m, target);
		if (p == null) return false;
		ServerLevel level = server.overworld();
		// The block entity is fetched again, since findChestCandidate returns only a position.
		if (!(level.getBlockEntity(p) instanceof Container cont)) return false;
		ItemStack taken = stealFromContainer(cont, Set.of(), cfg.lootStealMaxItemsFromStack,
			new Random(tick * 13L + p.hashCode()));
		if (taken.isEmpty()) return false;
		// If encoding fails, the item goes back into the same chest and the theft is reported as
		// not happening.
		if (!ledgerAdd(target.getUUID().toString(), taken)) {
			addToContainer(cont, taken);   // encode failed: leave the chest as we found it
			return false;
		}
		save();
		tell(target, "A little bird tells me something has flown from your storage, darling. Fae tax. It is somewhere safe. MY safe place.");
		LOGGER.info("LEXI_LOOT steal_chest victim={} at={} item={} count={}", target.getUUID(), posKey(p), BuiltInRegistries.ITEM.getKey(taken.getItem()), taken.getCount());
		return true;
	}

	/** One steal event: a coin flip between inventory and an accessible chest, falling back to the
	 *  other if the first yields nothing. Returns whether anything was taken. */
	boolean lootStealEvent(Mob m, ServerPlayer target) {
		// Seeded only by the tick, so the chest-or-inventory order is the same for every call on a
		// given tick.
		boolean chestFirst = new Random(tick * 7L).nextBoolean();
		// Each source is tried at most once, chest then inventory or inventory then chest, and the
		// chest is skipped whenever chest theft is disabled.
		if (chestFirst && cfg.lootStealChestEnabled && lootStealFromChest(m, target)) return true;
		if (lootStealFromInventory(target)) return true;
		if (!chestFirst && cfg.lootStealChestEnabled && lootStealFromChest(m, target)) return true;
		return false;
	}

	/** Move a victim's pending stacks into the given chest, in order. What does not fit stays in the
	 *  ledger for a later deposit; unparseable entries are kept too. Returns the total items moved. */
	int depositLedger(String victim, Container chest) {
		// Deposits in ledger order and stops at the first stack that does not fully fit, so a
		// later small stack never jumps ahead of an earlier one.
		List<String> pending = state.lootLedger.get(victim);
		if (pending == null || pending.isEmpty()) return 0;
		int moved = 0;
		List<String> keep = new ArrayList<>();
		boolean blocked = false; // once a stack cannot fully fit, stop to preserve order
		for (String snbt : pending) {
			// E.g. pending 10 arrows, 64 stone and 5 gold, with room for 30 items: the arrows
			// move, 20 stone move, 44 stone stay as a rewritten entry, gold waits behind them, and
			// moved = 30.
			if (blocked) { keep.add(snbt); continue; }
			ItemStack stack = snbtToStack(snbt);
			if (stack.isEmpty()) {
				// unparseable entry: keep it in the ledger rather than destroy loot
				LOGGER.error("LEXI_LOOT ledger entry unparseable victim={} — retained in ledger, never destroyed", victim);
				keep.add(snbt);
				continue;
			}
			int left = addToContainer(chest, stack);
			if (left == 0) {
				moved += stack.getCount();
			} else if (left < stack.getCount()) {
				moved += stack.getCount() - left;
				ItemStack rest = stack.copy();
				rest.setCount(left);
				String reSnbt = stackToSnbt(rest);
				// The remainder is re-encoded with its new count; if that encode fails, the
				// original entry is retained instead.
				keep.add(reSnbt.isEmpty() ? snbt : reSnbt);
				blocked = true;
			} else {
				keep.add(snbt); // nothing fit: chest full
				blocked = true;
			}
		}
		// A victim left with nothing pending is removed from the ledger, so the status summaries
		// stop counting them.
		if (keep.isEmpty()) state.lootLedger.remove(victim); else state.lootLedger.put(victim, keep);
		if (moved > 0) {
			save();
			LOGGER.info("LEXI_LOOT deposit victim={} items={} pendingStacks={}", victim, moved, keep.size());
		}
		return moved;
	}

	/**
	 * Reports the loot config values, each victim's pending stack count and each victim-to-stash
	 * mapping.
	 */
	String lootStatusSummary() {
		StringBuilder sb = new StringBuilder("Lexi loot: enabled=" + cfg.lootStealEnabled
			+ " chest=" + cfg.lootStealChestEnabled + " maxFromStack=" + cfg.lootStealMaxItemsFromStack
			+ " radius=" + cfg.lootStealChestSearchRadius);
		for (Map.Entry<String, List<String>> e : state.lootLedger.entrySet()) {
			sb.append(" | victim ").append(e.getKey()).append(" pending ").append(e.getValue().size()).append(" stack(s)");
		}
		for (Map.Entry<String, String> e : state.victimStashes.entrySet()) {
			sb.append(" | stash ").append(e.getKey()).append(" -> ").append(e.getValue());
		}
		if (state.lootLedger.isEmpty() && state.victimStashes.isEmpty()) sb.append(" | no victims yet");
		return sb.toString();
	}

	// --- in-world acceptance suite (checks on the production steal/deposit + gate logic) ---

	private int lootTestPass, lootTestFail;

	/**
	 * Adds to the pass and fail totals reported by runLootTest; the details go only to the log.
	 */
	void lootCheck(String name, boolean ok, String detail) {
		if (ok) lootTestPass++; else lootTestFail++;
		LOGGER.info("LEXI_LOOTTEST {} {} {}", ok ? "PASS" : "FAIL", name, detail);
	}

	/**
	 * Sums counts across all slots regardless of item.
	 */
	static int countItems(Container c) {
		int t = 0;
		for (int i = 0; i < c.getContainerSize(); i++) t += c.getItem(i).getCount();
		return t;
	}

	static int countItem(Container c, Item item) {
		int t = 0;
		for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) t += c.getItem(i).getCount();
		return t;
	}

	/** Run the loot-theft acceptance checks against the production cores (stealFromContainer,
	 *  depositLedger, the gate, the registry, persistence) using synthetic victim uuids. Afterwards the
	 *  test chests placed beside her are set back to air and the synthetic ledger/stash entries removed.
	 *  A block that may not be replaced at any of the three chest spots fails the suite before any check. */
	int runLootTest(CommandSourceStack src) {
		Mob m = npc();
		if (m == null) { src.sendFailure(Component.literal("Lexi: loottest needs her NPC loaded.")); return 0; }
		ServerLevel level = server.overworld();
		lootTestPass = 0; lootTestFail = 0;
		// The fixed seed keeps the random slot picks the same on every run.
		Random rnd = new Random(20251025L);
		// Fresh random victim ids keep the test entries apart from real ledger and registry data.
		String victimA = UUID.randomUUID().toString();
		String victimB = UUID.randomUUID().toString();
		List<BlockPos> placed = new ArrayList<>();
		try {
			// The three test chests go only where a block may be replaced, as for her stash, so no
			// built block or chest beside her is overwritten and then cleared.
			for (int dx = 2; dx <= 4; dx++) if (!level.getBlockState(m.blockPosition().offset(dx, 0, 0)).canBeReplaced()) throw new IllegalStateException("test chest spot occupied");
			// T1 - excluded slots are never taken, items are conserved, and the stolen stack
			// round-trips into the victim's ledger.
			SimpleContainer inv = new SimpleContainer(41); // 36 storage + 4 armor + offhand
			inv.setItem(0, new ItemStack(Items.NETHERITE_SWORD));   // excluded slot (stands in for the held item)
			inv.setItem(36, new ItemStack(Items.DIAMOND_CHESTPLATE)); // armor slot, excluded
			inv.setItem(5, new ItemStack(Items.DIAMOND_SWORD));     // plain loot in storage - the only target
			int before = countItems(inv);
			Set<Integer> excl = Set.of(0, 36, 37, 38, 39, 40);
			// Only slot 5 is both nonempty and not excluded, so the pick is forced whatever the
			// seed.
			ItemStack taken = stealFromContainer(inv, excl, cfg.lootStealMaxItemsFromStack, rnd);
			lootCheck("T1-equipment-theft",
				taken.is(Items.DIAMOND_SWORD) && inv.getItem(0).is(Items.NETHERITE_SWORD) && inv.getItem(36).is(Items.DIAMOND_CHESTPLATE),
				"taken=" + taken);
			lootCheck("T1-conservation", countItems(inv) + taken.getCount() == before,
				"before=" + before + " after=" + (countItems(inv) + taken.getCount()));
			// Writes into the live state and saves it to disk; the finally block removes these
			// entries again.
			boolean okLedger = ledgerAdd(victimA, taken);
			save();
			lootCheck("T1-ledger", okLedger && ledgerStacks(victimA) == 1
				&& snbtToStack(state.lootLedger.get(victimA).get(0)).is(Items.DIAMOND_SWORD), "stacks=" + ledgerStacks(victimA));

			// T2 - partial stack: a 40-item stack is split at the configured cap.
			SimpleContainer inv2 = new SimpleContainer(41);
			inv2.setItem(3, new ItemStack(Items.COBBLESTONE, 40));
			ItemStack taken2 = stealFromContainer(inv2, excl, cfg.lootStealMaxItemsFromStack, rnd);
			lootCheck("T2-partial-stack", taken2.is(Items.COBBLESTONE) && taken2.getCount() == cfg.lootStealMaxItemsFromStack
				&& inv2.getItem(3).getCount() == 40 - cfg.lootStealMaxItemsFromStack, "took=" + taken2.getCount() + " left=" + inv2.getItem(3).getCount());
			ledgerAdd(victimA, taken2);
			save();

			// T3 - chest theft from a real block; the gate must refuse a null favorite (fail-closed).
			BlockPos chestPos = m.blockPosition().offset(2, 0, 0);
			// Flag 3 updates neighbours and sends the change to clients; every placed position is
			// recorded for cleanup.
			level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
			placed.add(chestPos);
			if (!(level.getBlockEntity(chestPos) instanceof Container chest)) throw new IllegalStateException("test chest missing");
			chest.setItem(0, new ItemStack(Items.GOLD_INGOT, 20));
			chest.setItem(1, new ItemStack(Items.DIAMOND, 3));
			int chestBefore = countItems(chest);
			ItemStack taken3 = stealFromContainer(chest, Set.of(), cfg.lootStealMaxItemsFromStack, rnd);
			lootCheck("T3-chest-theft", !taken3.isEmpty() && countItems(chest) + taken3.getCount() == chestBefore,
				"took=" + taken3 + " chestBefore=" + chestBefore + " chestAfter=" + countItems(chest));
			ledgerAdd(victimA, taken3);
			save();
			// Calls the claims gate with a null player, which must refuse.
			lootCheck("T3b-gate-fail-closed", !LexiClaims.chestAccessPermitted(server, null, level, chestPos), "null favorite refused");

			// T4 - register A's stash, deposit, recover (A ends with exactly its own stacks).
			BlockPos stashAPos = m.blockPosition().offset(3, 0, 0);
			level.setBlock(stashAPos, Blocks.CHEST.defaultBlockState(), 3);
			placed.add(stashAPos);
			if (!(level.getBlockEntity(stashAPos) instanceof Container stashA)) throw new IllegalStateException("test stash A missing");
			state.victimStashes.put(victimA, posKey(stashAPos));
			save();
			// One diamond sword, one capped cobblestone take and the chest take, all of which fit
			// in the empty stash chest.
			int expectedDeposit = 1 + cfg.lootStealMaxItemsFromStack + taken3.getCount();
			int moved = depositLedger(victimA, stashA);
			lootCheck("T4-deposit", moved == expectedDeposit && ledgerStacks(victimA) == 0, "moved=" + moved + " expected=" + expectedDeposit);
			lootCheck("T4-recovery", countItem(stashA, Items.DIAMOND_SWORD) == 1
				&& countItem(stashA, Items.COBBLESTONE) == cfg.lootStealMaxItemsFromStack, "stash holds A's property");

			// T5 - one-victim-per-stash: B's stolen stack must NOT land in A's stash.
			ledgerAdd(victimB, new ItemStack(Items.EMERALD, 2));
			save();
			depositLedger(victimA, stashA); // A empty: no-op
			lootCheck("T5-no-mixing", ledgerStacks(victimB) == 1 && countItem(stashA, Items.EMERALD) == 0, "B pending=" + ledgerStacks(victimB));
			// B routes to ITS OWN stash, registered to B, and A's stash is never touched.
			BlockPos stashBPos = m.blockPosition().offset(4, 0, 0);
			level.setBlock(stashBPos, Blocks.CHEST.defaultBlockState(), 3);
			placed.add(stashBPos);
			if (!(level.getBlockEntity(stashBPos) instanceof Container stashB)) throw new IllegalStateException("test stash B missing");
			state.victimStashes.put(victimB, posKey(stashBPos));
			save();
			int movedB = depositLedger(victimB, stashB);
			lootCheck("T5-b-deposit", movedB == 2 && countItem(stashB, Items.EMERALD) == 2 && countItem(stashA, Items.EMERALD) == 0,
				"movedB=" + movedB);

			// T6 - full stash: nothing is silently dropped; the remainder stays in the ledger.
			for (int i = 0; i < stashA.getContainerSize(); i++) stashA.setItem(i, new ItemStack(Items.DIRT, 64));
			// Every slot now holds 64 dirt, so nothing can merge or find an empty slot.
			int fullTotal = countItems(stashA);
			ledgerAdd(victimA, new ItemStack(Items.DIAMOND, 1));
			save();
			int movedFull = depositLedger(victimA, stashA);
			lootCheck("T6-full-stash", movedFull == 0 && ledgerStacks(victimA) == 1 && countItems(stashA) == fullTotal
				&& snbtToStack(state.lootLedger.get(victimA).get(0)).is(Items.DIAMOND),
				"moved=" + movedFull + " pending=" + ledgerStacks(victimA) + " chestTotal=" + countItems(stashA));

			// T7 - hoard junk can sit alongside a victim's stacks without disturbing them.
			int emeralds = countItem(stashB, Items.EMERALD);
			// Seeded hoard roll, added into B's stash beside B's emeralds.
			for (ItemStack junk : rollHoard(new Random(42L))) addToContainer(stashB, junk);
			lootCheck("T7-junk-alongside", countItem(stashB, Items.EMERALD) == emeralds && countItems(stashB) > emeralds,
				"stashB total=" + countItems(stashB));

			// T8 - persistence: ledger + registry survive save->load.
			save();
			// Reloads from the file save() just wrote, into a separate object, leaving the live
			// state alone.
			LexiState loaded = LexiState.load(file);
			lootCheck("T8-persistence", loaded.lootLedger.getOrDefault(victimA, List.of()).size() == 1
				&& loaded.victimStashes.containsKey(victimA) && loaded.victimStashes.containsKey(victimB)
				&& snbtToStack(loaded.lootLedger.get(victimA).get(0)).is(Items.DIAMOND), "schema=" + loaded.schema);
		} catch (Exception ex) {
			// An exception counts as one failure and skips the remaining checks; cleanup still
			// runs.
			lootCheck("SUITE", false, "threw " + ex.getClass().getSimpleName());
			LOGGER.error("LEXI_LOOTTEST threw", ex);
		} finally {
			// remove the synthetic victims and the test chests
			state.lootLedger.remove(victimA); state.lootLedger.remove(victimB);
			state.victimStashes.remove(victimA); state.victimStashes.remove(victimB);
			save();
			for (BlockPos p : placed) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
			LOGGER.info("LEXI_LOOTTEST DONE pass={} fail={}", lootTestPass, lootTestFail);
			src.sendSuccess(() -> Component.literal("Lexi loottest: pass=" + lootTestPass + " fail=" + lootTestFail + " (details in server log: LEXI_LOOTTEST)"), false);
		}
		// Returns 1 only when no check failed.
		return lootTestFail == 0 ? 1 : 0;
	}

	boolean returnHome(Mob m) {
		// Lands within radius 3 of home, then drops any follow objective and resets her form;
		// pulse backs off 12000 ticks when this fails.
		Vec3 dest = landing(m, BlockPos.containing(state.homeX, state.homeY, state.homeZ), null, 3);
		if (dest == null || !teleportNear(m, dest)) {
			LOGGER.info("LEXI_FAE home blocked reason=no_validated_landing");
			return false;
		}
		remember(m); follow(m, null);
		morph.setForm(LexiForms.FAE, "home");
		LOGGER.info("LEXI_FAE home npc={}", state.npc);
		return true;
	}

	// a daytime hop to somewhere near home, sometimes in an animal form
	void roamHop(Mob m) {
		// Hops to anywhere within 8 blocks of home, not of where she stands: the search starts from
		// a tick-seeded point up to 4 blocks from home and looks at most 4 blocks around it.
		Random roll = new Random(tick * 11L);
		Vec3 dest = landing(m, BlockPos.containing(state.homeX + roll.nextInt(9) - 4, state.homeY, state.homeZ + roll.nextInt(9) - 4), null, 4);
		if (dest == null || !teleportNear(m, dest)) return;
		remember(m);
		// lastRoamTick only moves on a successful hop, so a blocked hop is retried at the next
		// 200-tick check.
		state.lastRoamTick = tick;
		LOGGER.info("LEXI_FAE roam npc={}", state.npc);
		List<LexiForms> forms = LexiForms.unlockedAnimals(state.morphTier);
		// Animal forms only in even 12000-tick windows: tick 36000 gives quotient 3, odd, so her
		// form stays; tick 48000 gives 4 and, with three unlocked forms, picks index 1.
		if (!forms.isEmpty() && (tick / 12000) % 2 == 0) morph.setForm(forms.get((int) ((tick / 12000) % forms.size())), "roam");
	}

	/**
	 * Clamps to 0..4: tier 0 or below maps to index 0, and anything above 5 maps to index 4.
	 */
	int tierIndex() { return Math.max(0, Math.min(CAREER_TIER_COUNT - 1, state.careerTier - 1)); }

	/**
	 * All integer arithmetic: 4 steals, 2 transfers and 24000 attached ticks score 12 + 10 + 4 =
	 * 26.
	 */
	long careerScore() {
		return state.careerSteals * CAREER_STEAL_POINTS + state.transferCount * CAREER_TRANSFER_POINTS
			+ state.careerAttachedTicks / CAREER_ATTACHED_TICKS_PER_POINT;
	}

	int computedCareerTier() {
		long score = careerScore();
		int tier = 1;
		// Keeps the last threshold met; a score of 26 meets 0 and 20 but not 60, giving tier 2.
		for (int t = 1; t <= CAREER_TIER_COUNT; t++) if (score >= CAREER_TIER_THRESHOLDS[t - 1]) tier = t;
		return tier;
	}

	// cooldowns in minutes (1200 ticks each) for the log line
	static String annoyanceSummary(int tier) {
		// Expects tier 1..5; tier 1 reports tease 12000/1200 = 10m and steal 36000/1200 = 30m x3.
		int i = tier - 1;
		return "tease " + TEASE_COOLDOWNS[i] / 1200L + "m, surprise " + SURPRISE_COOLDOWNS[i] / 1200L + "m, steal "
			+ STEAL_COOLDOWNS[i] / 1200L + "m x" + STEAL_CAPS[i] + ", hint " + HINT_COOLDOWNS[i] / 1200L + "m";
	}

	// the tier only ever climbs
	void refreshCareerTier() {
		int earned = computedCareerTier();
		// Returns without change unless the earned tier is higher; morphTier rises with it,
		// unlocking that tier's form.
		if (earned <= state.careerTier) return;
		state.careerTier = earned;
		state.morphTier = earned;
		save();
		LOGGER.info("LEXI_FAE tier up tier={} score={} steals={} transfers={} attachedTicks={} annoyance=\"{}\"",
			earned, careerScore(), state.careerSteals, state.transferCount, state.careerAttachedTicks, annoyanceSummary(earned));
		LOGGER.info("LEXI_FAE morph milestone tier={} form={} (UNLOCKED: live render-only morph via LexiMorphProvider; mob forms only, never a player)",
			earned, MORPH_MILESTONES.get(earned - 1));
		if (!state.target.isEmpty()) {
			ServerPlayer t = player(state.target);
			if (t != null) tell(t, "I have been practicing, darling. I am officially worse now. You are welcome.");
		}
	}

	// the junk she keeps in her stash
	static final List<Item> HOARD_ITEMS = List.of(Items.ROTTEN_FLESH, Items.STRING, Items.BONE,
		Items.FEATHER, Items.WHEAT_SEEDS, Items.POPPY, Items.DANDELION, Items.STICK, Items.CLAY_BALL, Items.FLINT,
		Items.PAPER);

	/**
	 * Rebuilds the stash position from the stored coordinates; it is only meaningful while
	 * stashSet is true.
	 */
	BlockPos stashPos() { return new BlockPos(state.stashX, state.stashY, state.stashZ); }

	/**
	 * Raw item count across slots; serviceStash restocks when this is two or fewer.
	 */
	int stashTotal(Container chest) {
		int total = 0;
		for (int i = 0; i < chest.getContainerSize(); i++) total += chest.getItem(i).getCount();
		return total;
	}

	/** Merges into matching stacks first, then fills empty slots. Returns how many items did not fit. */
	int addToContainer(Container chest, ItemStack stack) {
		// Two passes: first top up stacks with the same item and components, then fill empty slots
		// in order. E.g. 70 flesh into a chest holding one stack of 60 flesh: 4 merge, then empty
		// slots get 64 and 2.
		int remaining = stack.getCount();
		for (int i = 0; i < chest.getContainerSize() && remaining > 0; i++) {
			ItemStack cur = chest.getItem(i);
			if (cur.isEmpty() || !ItemStack.isSameItemSameComponents(cur, stack)) continue;
			int move = Math.min(cur.getMaxStackSize() - cur.getCount(), remaining);
			if (move > 0) {
				// grow mutates the chest's own stack; setItem is still called so the container
				// registers the change.
				cur.grow(move);
				chest.setItem(i, cur);
				remaining -= move;
			}
		}
		for (int i = 0; i < chest.getContainerSize() && remaining > 0; i++) {
			if (!chest.getItem(i).isEmpty()) continue;
			// Each new slot is filled up to the item's max stack size.
			int move = Math.min(stack.getMaxStackSize(), remaining);
			ItemStack put = stack.copy();
			put.setCount(move);
			chest.setItem(i, put);
			remaining -= move;
		}
		chest.setChanged();
		return remaining;
	}

	List<ItemStack> rollHoard(Random random) {
		List<ItemStack> out = new ArrayList<>();
		// Three to six stacks, each holding 1 to 8 of a random hoard item; the same item can come
		// up more than once.
		int stacks = 3 + random.nextInt(4);
		for (int i = 0; i < stacks; i++) {
			out.add(new ItemStack(HOARD_ITEMS.get(random.nextInt(HOARD_ITEMS.size())), 1 + random.nextInt(8)));
		}
		return out;
	}

	// same ring search as landing(), but for a replaceable, entity-free block to put the stash chest in
	BlockPos stashSpot(Mob m, int maxRadius) {
		ServerLevel level = server.overworld();
		BlockPos anchor = m.blockPosition();
		for (int radius = 1; radius <= maxRadius; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
					for (int dy = 0; dy <= 2; dy++) {
						BlockPos b = anchor.offset(dx, dy, dz);
						if (!level.hasChunkAt(b) || !arrivalPermitted(m, b, null) || !level.getWorldBorder().isWithinBounds(b)
								|| !level.getBlockState(b.below()).isFaceSturdy(level, b.below(), Direction.UP)
								|| !level.getFluidState(b).isEmpty() || !level.getFluidState(b.below()).isEmpty()) continue;
						String floor = BuiltInRegistries.BLOCK.getKey(level.getBlockState(b.below()).getBlock()).toString();
						if (floor.contains("magma") || floor.contains("campfire") || floor.contains("cactus")) continue;
						// Needs a replaceable block, such as air or grass, with no entity in its
						// cube; the claims gate is asked with no player.
						if (level.getBlockState(b).canBeReplaced() && level.getEntities((Entity) null, new AABB(b)).isEmpty()) return b;
					}
				}
			}
		}
		return null;
	}

	// places, relocates, restocks and deposits into her stash chest
	void serviceStash(Mob m) {
		if (server == null) return;
		ServerLevel level = server.overworld();
		// Placement branch: it honours the backoff, searches radius 6 then 12 around her, places a
		// chest, fills it with junk, and registers it to the current favorite if there is one.
		if (!state.stashSet) {
			if (tick < stashRetryTick) return;
			BlockPos spot = stashSpot(m, 6);
			if (spot == null) spot = stashSpot(m, 12);
			if (spot == null) {
				stashRetryTick = tick + STASH_CHECK_INTERVAL;
				LOGGER.info("LEXI_FAE stash placement failed reason=no_validated_spot_near_her; backing off");
				return;
			}
			// Overwrites the replaceable block that stashSpot found.
			level.setBlock(spot, Blocks.CHEST.defaultBlockState(), 3);
			state.stashSet = true;
			state.stashX = spot.getX(); state.stashY = spot.getY(); state.stashZ = spot.getZ();
			save();
			LOGGER.info("LEXI_FAE stash placed at={},{},{}", state.stashX, state.stashY, state.stashZ);
			stockStash("placed");
			if (!state.target.isEmpty()) {
				state.victimStashes.put(state.target, posKey(spot));
				save();
				LOGGER.info("LEXI_LOOT stash registered victim={} at={}", state.target, posKey(spot));
			}
			return;
		}
		BlockPos pos = stashPos();
		// 64 blocks squared is 4096; at 65 blocks away (4225) she abandons the stash.
		long farSqr = (long) STASH_FAR_DISTANCE * STASH_FAR_DISTANCE;
		if (m.blockPosition().distSqr(pos) > farSqr) {
			LOGGER.info("LEXI_FAE stash left behind at={},{},{} (she is {} blocks away); establishing a new one near her",
				state.stashX, state.stashY, state.stashZ, (long) Math.sqrt(m.blockPosition().distSqr(pos)));
			state.stashSet = false;
			save();
			// Clearing the backoff lets the recursive call place the new stash in the same pass;
			// the old chest and any registration to it stay in the world.
			stashRetryTick = -1;
			serviceStash(m);
			return;
		}
		// An unloaded stash chunk postpones servicing rather than treating the chest as gone.
		if (!level.hasChunkAt(pos)) return;
		if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
			LOGGER.info("LEXI_FAE stash gone at={},{},{}; will re-establish", state.stashX, state.stashY, state.stashZ);
			state.stashSet = false;
			// Any victim registered to the vanished chest is unregistered, and placement waits a
			// full interval.
			state.victimStashes.values().removeIf(v -> v.equals(posKey(pos)));
			save();
			stashRetryTick = tick + STASH_CHECK_INTERVAL;
			return;
		}
		// Pending flesh from the fallback steal goes in first; whatever does not fit stays
		// pending.
		if (state.stashPendingFlesh > 0) {
			int before = state.stashPendingFlesh;
			int left = addToContainer(chest, new ItemStack(Items.ROTTEN_FLESH, before));
			state.stashPendingFlesh = left;
			if (left < before) {
				save();
				LOGGER.info("LEXI_FAE stash deposit rotten_flesh={} pending={}", before - left, left);
			}
		}
		// Ledger loot goes only into a stash registered to the current favorite. An unregistered
		// stash is claimed for them first, while one registered to someone else is left alone.
		if (!state.target.isEmpty() && ledgerStacks(state.target) > 0) {
			String registrant = stashRegistrant(pos);
			if (registrant.isEmpty()) {
				registrant = state.target;
				state.victimStashes.put(state.target, posKey(pos));
				save();
				LOGGER.info("LEXI_LOOT stash claimed for victim={} at={}", state.target, posKey(pos));
			}
			if (registrant.equals(state.target)) depositLedger(state.target, chest);
		}
		// Topping up at two or fewer items keeps some junk in the stash.
		if (stashTotal(chest) <= 2) stockStash("restock");
	}

	void stockStash(String why) {
		ServerLevel level = server.overworld();
		BlockPos pos = stashPos();
		if (!level.hasChunkAt(pos)) return;
		if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) return;
		// Seeded by game time and position, so each roll varies from call to call.
		Random random = new Random(level.getGameTime() * 31L + pos.hashCode());
		int stacks = 0, items = 0;
		// Counts every attempted stack, but only the items that actually fit.
		for (ItemStack stack : rollHoard(random)) {
			int left = addToContainer(chest, stack);
			stacks++;
			items += stack.getCount() - left;
		}
		LOGGER.info("LEXI_FAE stash {} stacks={} items={} at={},{},{}", why, stacks, items, state.stashX, state.stashY, state.stashZ);
	}

	void pulse() {
		if (server == null) return;
		tick++;
		// && binds tighter than ||, so the startup flag alone triggers once tick reaches 100,
		// while a scheduled retry also requires UNBOUND with no NPC recorded.
		if (autoCreatePending && tick >= 100 || autoCreateRetryTick > 0 && tick >= autoCreateRetryTick
				&& "UNBOUND".equals(state.phase) && state.npc.isEmpty()) {
			autoCreatePending = false;
			autoCreateRetryTick = -1;
			// Both triggers are cleared before the attempt; a failure schedules the next one 200
			// ticks later.
			if (!autoCreate()) autoCreateRetryTick = tick + 200;
		}
		// UNBOUND and RECOVERY end the tick here; creation, bootstrap or admin reconcile move the
		// phase out of them.
		if (state.phase.equals("UNBOUND") || state.phase.equals("RECOVERY")) return;
		if (!recovered) {
			// startup reconciliation: keep her recorded chunk loaded, then require her to be present
			if (tick % 20 == 0) loadRecordedChunk();
			if (tick < 100) return;
			Mob m = npc();
			if (m == null) { fault("Designated UUID missing after recorded-chunk reconciliation; no replacement"); return; }
			guard(m); cached = m; recovered = true;
			// PENDING means creation stopped after the record was saved; it is surfaced as
			// RECOVERY for an admin to inspect.
			if (state.phase.equals("PENDING")) { fault("Interrupted transition; inspect designated NPC then admin reconcile"); return; }
		}
		Mob m = npc();
		if (m == null) {
			// Grace period: RECOVERY is raised after 400 consecutive missing ticks, with her chunk
			// re-ticketed every 20 ticks in the meantime.
			if (missingSince < 0) missingSince = tick;
			if (tick % 20 == 0) loadRecordedChunk();
			if (tick - missingSince > 400) fault("Designated UUID unavailable after bounded recorded-chunk load; no replacement");
			return;
		}
		missingSince = -1;
		// On every tick she is present, the cache, guards and position record are refreshed.
		cached = m; guard(m); remember(m);
		if (!stashSettled) { stashSettled = true; serviceStash(m); }
		else if (tick % STASH_CHECK_INTERVAL == 0) serviceStash(m);
		if (state.phase.equals("IDLE")) {
			if (tick - state.lastReassessTick >= REASSESS_INTERVAL) reassess();
			// The phase is checked again because reassess may have attached her; the home-or-roam
			// step runs every 200 ticks, and only while the last evaluation found no candidate.
			if (state.phase.equals("IDLE") && tick % 200 == 0 && !lastEvalHadCandidate) {
				double homeDistSqr = m.distanceToSqr(state.homeX, state.homeY, state.homeZ);
				// By day she is sent home only when more than 16 blocks away and otherwise roams;
				// at night the limit is 4 blocks and she never roams.
				double threshold = isNight() ? HOME_RETURN_NIGHT_DIST_SQR : HOME_RETURN_DAY_DIST_SQR;
				if (homeDistSqr >= threshold) {
					if (tick >= homeReturnRetryTick && !returnHome(m)) homeReturnRetryTick = tick + 12000;
				} else if (!isNight() && tick - state.lastRoamTick >= ROAM_INTERVAL) {
					roamHop(m);
				}
			}
		} else if (state.phase.equals("ATTACHED")) {
			// Attached ticks accrue every tick, adding one career point per 6000.
			state.careerAttachedTicks++;
			ServerPlayer target = player(state.target);
			// An offline or ineligible favorite makes reassess run on every tick until she
			// transfers or detaches.
			if (target != null && eligible(target)) {
				if (tick - state.lastReassessTick >= REASSESS_INTERVAL) reassess();
				// The target is looked up again, since reassess may have switched favorites.
				target = player(state.target);
				if (target != null && eligible(target) && tick % 200 == 0) mischief(m, target);
			} else {
				reassess();
			}
		}
		// Every 1200 ticks the tier is rechecked, which is where accumulated attached ticks get
		// credited, and state is saved.
		if (tick % 1200 == 0) { refreshCareerTier(); save(); }
	}
}
