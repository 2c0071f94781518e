/*
 * Checks each Brindie Mercenary behaviour end to end by driving a fresh Host with console lines
 * and then asserting on the printed output, on the live BrindieState fields and on the NPC entity.
 * Each test starts a server on its own temporary world, and restart() stops it and starts a new
 * one on the same folder, so the saved JSON is what carries state across. Many tests edit state
 * fields directly between commands to force a phase or position that would be slow to reach
 * through play. Tick counts are in server ticks at 20 per second, so the 2400 ticks in hire() span
 * the 120-second bidding window.
 */
package keith.brindiemercenary;

import static org.junit.jupiter.api.Assertions.*;

import de.markusbordihn.easynpc.data.objective.ObjectiveType;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPCEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import keith.Host;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One short test per Brindie Mercenary job (B1-B15), run through the server console. */
class BrindieJobsTest {
    /**
     * JUnit supplies a new empty folder for each test, so no record or NPC leaks from one test
     * into the next.
     */
    @TempDir Path world;
    Host host;

    @BeforeEach
    void start() throws Exception { host = new Host(world); }

    /**
     * Both are looked up on every call rather than kept in fields, so after restart() they reach
     * whatever the new server holds instead of the stopped one.
     */
    static BrindieMercenary b() { return BrindieMercenary.get(); }
    static BrindieState s() { return b().state; }

    String run(String... lines) { return host.run(lines); }

    void restart() throws Exception { host.restart(); }

    Mob npc() { return b().npc(); }
    String npcId() { return s().npc; }

    /** NAME joins with D diamonds, opens the window at once, bids D, and the window closes. */
    String hire(String name, int d) { return run("join " + name, "give " + name + " diamond " + d, name + " /brindie call", name + " /brindie bid " + d, "tick 2400"); }

    /** Summons TYPE at "X Y Z [TARGET]" and returns its UUID. */
    String summon(String type, String at) { String[] out = run("summon " + type + " " + at).trim().split("\n"); return out[out.length - 1]; }

    /**
     * Sums diamonds across every inventory slot, so split stacks count too; hire() then expects 0
     * once the winning bid is collected.
     */
    int diamonds(String name) {
        var inv = host.player(name).getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(Items.DIAMOND)) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    void b1ModStartHooksEventsAndCommands() {
        assertSame(host.server, b().server);
        // Three ticks must advance the mod's own tick counter by exactly three, which shows its
        // tick hook runs once per server tick.
        assertTrue(run("tick 3", "/brindie status").contains("Brindie phase=AVAILABLE"));
        assertEquals(3, b().tick);
    }

    @Test
    void b2WorldStartClearsRecoveryAndCreatesStandbyWithRetry() throws Exception {
        // lastY is set last so the restart has a RECOVERY record with a saved position but no
        // ground to stand on.
        s().phase = "RECOVERY"; s().careerKills = 3; s().lastSet = true; s().lastY = -100;   // anchor deep in stone: no ground
        restart();
        assertEquals("AVAILABLE", s().phase);
        assertEquals(3, s().careerKills);
        run("tick 100");
        assertEquals("", npcId());
        s().lastY = 64;
        // The ground is fixed at tick 100, yet no NPC appears after 299 ticks in all; the next
        // line expects one on tick 300, so the fix is only noticed when the next attempt comes
        // due.
        run("tick 199");
        assertEquals("", npcId());
        run("tick 1");
        assertTrue(npc().entityTags().contains(BrindieMercenary.TAG));
        String first = npcId();
        // Clearing the stored UUID while the tagged NPC still exists shows that the next start
        // finds her by tag and records her again.
        s().npc = "";
        restart();
        run("tick 100");
        assertEquals(first, npcId());   // adopted, not a second one
    }

    @Test
    void b3CallOpensWindowRefusesAndReports() throws Exception {
        run("join Alex", "gamemode Alex creative");
        assertTrue(run("Alex /brindie call").contains("Call me from the Overworld"));
        run("gamemode Alex survival");
        s().phase = "RECOVERY";
        assertTrue(run("Alex /brindie call").contains("/brindie admin reset"));
        s().phase = "CONTRACTED"; s().employerName = "Bea";
        assertTrue(run("Alex /brindie call").contains("under contract to Bea"));
        s().phase = "AVAILABLE";
        assertTrue(run("Alex /brindie call").contains("Bidding closes in 120 seconds"));
        assertEquals("EVALUATE_BIDS", s().phase);
        // 200 ticks are 10 seconds, so the 120-second window reads 110s left.
        assertTrue(run("Alex /brindie bid 6", "tick 200", "Alex /brindie call").contains("(110s left, high bid 6 diamonds by Alex)"));
        // The counter is pushed far ahead before the call so that the window's end tick lies well
        // beyond what a fresh server's counter will show after restart.
        b().tick = 1_000_000; s().phase = "AVAILABLE";
        run("Alex /brindie call");
        restart();   // a long-running server restarts mid-window
        assertTrue(run("join Alex", "Alex /brindie call").contains("(120s left)"));
    }

    @Test
    void b4BidRecordsOrReplaces() {
        run("join Alex");
        assertTrue(run("Alex /brindie bid 6").contains("No bidding window is open"));
        run("Alex /brindie call");
        assertTrue(run("Alex /brindie bid 4").contains("opening bid is 5"));
        // A spectator bid is refused with the Overworld message even while standing in the
        // Overworld, so the message covers the game mode check as well.
        assertTrue(run("gamemode Alex spectator", "Alex /brindie bid 6", "gamemode Alex survival").contains("You must be in the Overworld"));
        assertTrue(run("Alex /brindie bid 5").contains("Bid recorded: 5"));
        // A second bid from the same player replaces the first, leaving one entry with the new
        // amount.
        assertTrue(run("Alex /brindie bid 9").contains("Your bid stands at 9"));
        assertEquals(1, s().bids.size());
        assertEquals(9, s().bids.get(0).amount);
    }

    @Test
    void b5AwardSpawnsThenReusesOrFallsBack() {
        assertTrue(hire("Alex", 7).contains("Alex wins my contract at 7 diamonds"));
        assertEquals("CONTRACTED", s().phase);
        assertEquals(0, diamonds("Alex"));
        assertTrue(npc().distanceToSqr(host.player("Alex")) < 20);
        String spawned = npcId();
        run("Alex /brindie release", "give Alex diamond 6", "tp Alex 30 64 30", "Alex /brindie call", "Alex /brindie bid 6");
        // The tickets are wiped by hand so that any ticket seen 20 ticks later must have been
        // added during the open window.
        host.server.overworld().getChunkSource().tickets.clear();
        run("tick 20");
        assertFalse(host.server.overworld().getChunkSource().tickets.isEmpty());   // her chunk stays ticketed through the window
        // 20 plus 2380 ticks close the 2400-tick window.
        run("tick 2380");
        assertEquals(spawned, npcId());   // reused, brought beside the winner
        assertTrue(npc().distanceToSqr(host.player("Alex")) < 20);
        assertEquals(0, diamonds("Alex"));
        // Bea has no diamonds, so her bid of 9 cannot be paid and the round closes with no
        // contract and an emptied bid list.
        run("Alex /brindie release", "join Bea", "Bea /brindie call", "Bea /brindie bid 9");
        assertTrue(run("tick 2400").contains("No valid contract this round"));
        assertEquals("AVAILABLE", s().phase);
        assertTrue(s().bids.isEmpty());
    }

    @Test
    void b6StatusReportsWindowAndContract() {
        run("join Alex", "Alex /brindie call", "Alex /brindie bid 6");
        assertTrue(run("Alex /brindie status").contains("phase=EVALUATE_BIDS employer= npc=, high=Alex:6, windowLeftSec=120 "));
        // Alex holds no diamonds yet, so the unpaid bid of 6 is dropped before a paid bid of 5
        // replaces it.
        s().bids.clear();
        run("give Alex diamond 5", "Alex /brindie bid 5", "tick 2400");
        assertTrue(run("/brindie status").contains("phase=CONTRACTED employer=Alex npc=" + npcId() + " diamondsPaid=5 totalContracts=1 tier=1 career=0c/0k"));
    }

    @Test
    void b7ReleaseOnlyByEmployerAndNotMidFight() {
        hire("Alex", 7);
        assertTrue(run("join Bea", "Bea /brindie release").contains("don't hold my current contract"));
        // The zombie is summoned with the NPC as its target, which makes release refuse while the
        // fight lasts.
        String z = summon("minecraft:zombie", "6 64 0 " + npcId());
        assertTrue(run("Alex /brindie release").contains("We're mid-fight"));
        host.entity(z).discard();
        assertTrue(run("Alex /brindie release").contains("Contract closed"));
        assertEquals("AVAILABLE", s().phase);
        // A release counts toward careerContracts.
        assertEquals(1, s().careerContracts);
        assertFalse(((EasyNPCEntity) npc()).hasObjective(ObjectiveType.FOLLOW_PLAYER));
    }

    @Test
    void b8ServiceFollowsKeepsGearAndPicksNearestAllowedTarget() {
        hire("Alex", 7);
        run("tick 1");   // the first pulse guards (re-equips) the NPC once
        EasyNPCEntity m = (EasyNPCEntity) npc();
        assertEquals("Alex", m.getObjective(ObjectiveType.FOLLOW_PLAYER).getTargetPlayerName());
        m.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        String villager = summon("minecraft:villager", "2 64 2");
        // Alex attacking the villager marks it as a threat, but it must not become her target.
        run("attack Alex " + villager + " 1");   // a threat, yet never a target
        summon("minecraft:zombie", "9 64 0 Alex");
        String near = summon("minecraft:zombie", "5 64 0 Alex");
        // Twenty ticks give the service pulse time to re-equip the sword, pick the zombie at 5
        // over the one at 9, and swap following for melee.
        run("tick 20");
        assertTrue(m.getMainHandItem().is(Items.IRON_SWORD));
        assertTrue(m.hasObjective(ObjectiveType.MELEE_ATTACK));
        assertEquals(near, m.getTarget().getUUID().toString());
        assertNull(m.getObjective(ObjectiveType.FOLLOW_PLAYER));
    }

    @Test
    void b9DamageHooksGateHitsRecordThreatsAndKills() {
        hire("Alex", 7);
        String z = summon("minecraft:zombie", "6 64 0"), victim = summon("minecraft:zombie", "7 64 0");
        // With no threat recorded yet, her hit on the zombie is blocked.
        assertTrue(run("attack " + npcId() + " " + z + " 1").contains("No damage"));
        // The zombie hitting Alex makes it a threat; Alex hitting the other zombie makes that one
        // a threat too.
        run("attack " + z + " Alex 1", "attack Alex " + victim + " 1");
        assertTrue(b().threats.containsKey(UUID.fromString(victim)));
        assertTrue(run("attack " + npcId() + " " + z + " 1").contains("Hit"));
        assertTrue(run("shoot " + npcId() + " " + z + " 1").contains("Hit"));
        // A 100-damage hit kills, raising careerKills from 0 to 1.
        run("attack " + npcId() + " " + z + " 100");
        assertEquals(1, s().careerKills);
    }

    @Test
    void b10DeathEndsContractAndMarksDead() {
        hire("Alex", 7);
        String z = summon("minecraft:zombie", "4 64 4");
        assertTrue(run("attack " + z + " " + npcId() + " 100").contains("My contract ends with me"));
        assertEquals("DEAD", s().phase);
        assertEquals(host.server.overworld().getGameTime(), s().deathGameTime);
        assertEquals(1, s().careerContracts);
        // Concatenating both fields checks in one assertion that employer and npc are both empty.
        assertEquals("", s().employer + npcId());
        assertTrue(s().lastSet);
        // Status is read at the moment of death, so the full 1200-second wait is expected.
        assertTrue(run("/brindie status").contains("respawnInSec=1200"));
    }

    @Test
    void b11EmployerLogoutOrOfflineEndsContract() {
        hire("Alex", 7);
        assertTrue(run("join Bea", "leave Alex").contains("[Bea] Brindie: My employer has headed home"));
        assertEquals("AVAILABLE", s().phase);
        assertEquals(1, s().careerContracts);
        // A random UUID matches no online player, so only the per-tick check can end this
        // contract.
        s().phase = "CONTRACTED"; s().employer = UUID.randomUUID().toString();   // employer gone without a logout event
        run("tick 1");
        assertEquals("AVAILABLE", s().phase);
        assertEquals(2, s().careerContracts);
    }

    @Test
    void b12MissingNpcGivenUpAfter400Ticks() {
        hire("Alex", 7);
        npc().discard();
        // After 401 ticks without her entity the contract and her chunk ticket are both still
        // held; one more tick gives up.
        run("tick 401");
        assertEquals("CONTRACTED", s().phase);
        assertFalse(host.server.overworld().getChunkSource().tickets.isEmpty());
        run("tick 1");
        assertEquals("AVAILABLE", s().phase);
        assertEquals("", s().employer + npcId());
        // Unlike release, logout or death, giving up on a missing NPC does not add a career
        // contract.
        assertEquals(0, s().careerContracts);
    }

    @Test
    void b13AdminEndResetCombatcheck() {
        assertTrue(run("/brindie admin end").contains("no live contract"));
        hire("Alex", 7);
        // Alex is refused the admin branch as if it did not exist.
        assertTrue(run("Alex /brindie admin end").contains("Unknown or incomplete command"));
        run("join Bea");
        assertTrue(run("/brindie admin combatcheck Bea").contains("allowed by current providers"));
        host.server.setPvpAllowed(false);
        // Switching server PvP off changes combatcheck's answer to the CombatRules reason code.
        assertTrue(run("/brindie admin combatcheck Bea").contains("server_pvp_off"));
        assertTrue(run("/brindie admin end").contains("contract ended by admin"));
        assertEquals(1, s().careerContracts);
        Mob m = npc();
        // Reset discards the NPC and its saved position but keeps totalContracts.
        assertTrue(run("/brindie admin reset").contains("reset to AVAILABLE"));
        assertTrue(m.isRemoved());
        assertEquals("", npcId());
        assertFalse(s().lastSet);
        assertEquals(1, s().totalContracts);
    }

    @Test
    void b14KillsRaiseTierAndGear() {
        hire("Alex", 7);
        // One more kill takes the count to 25, which the next assertions expect to mean tier 2, a
        // diamond sword and 22 max health.
        s().careerKills = 24;
        String z = summon("minecraft:zombie", "6 64 0 Alex");
        run("attack " + npcId() + " " + z + " 100", "tick 20");
        assertEquals(2, b().careerTier());
        assertTrue(npc().getMainHandItem().is(Items.DIAMOND_SWORD));
        assertEquals(22.0, npc().getAttribute(Attributes.MAX_HEALTH).getValue());
        assertTrue(run("/brindie status").contains("tier=2 career=0c/25k"));
    }

    @Test
    void b15StopSavesState() throws Exception {
        hire("Alex", 7);
        String id = npcId();
        // The tick after the teleport records her position, so lastX reads 10 after restart.
        run("tp " + id + " 10 64 10", "tick 1");
        restart();
        // The record is pretty-printed by Gson, hence the space after the colon in the expected
        // text.
        assertTrue(Files.readString(world.resolve("brindie-mercenary.json")).contains("\"employerName\": \"Alex\""));
        assertEquals("CONTRACTED", s().phase);
        assertEquals(7, s().diamondsPaid);
        assertEquals(10.0, s().lastX);
        assertTrue(host.entity(id).entityTags().contains(BrindieMercenary.TAG));
    }
}
