/*
 * Exercises the rules beneath the Brindie mercenary jobs: bid ranking and award, which attacks the
 * NPC may make, contract stamps on its arrows, death and respawn timing, career tiers and saving
 * of its state. Each test borrows a BrindieJobsTest, points it at this test's temporary world and
 * starts it. It then drives the server with console lines through t.run and reads the results back
 * from b() and s() directly. The last test works on a BrindieState alone.
 */
package keith.brindiemercenary;

import static keith.brindiemercenary.BrindieJobsTest.b;
import static keith.brindiemercenary.BrindieJobsTest.s;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the Brindie jobs rest on, one family per test; the console helpers come from BrindieJobsTest. */
class BrindieRulesTest {
    @TempDir Path world;
    final BrindieJobsTest t = new BrindieJobsTest();

    /**
     * The world folder must be set before t.start(), so the borrowed server runs in this test's
     * own temporary directory.
     */
    @BeforeEach
    void start() throws Exception { t.world = world; t.start(); }

    Entity e(String uuid) { return t.host.entity(uuid); }
    boolean allowed(Entity target) { return b().allowedAttack(b().npc(), target); }
    /**
     * Marks the target as a threat by mapping its UUID to b().tick + 600, a tick 600 past the
     * current one.
     */
    void threat(Entity target) { b().threats.put(target.getUUID(), b().tick + 600); }
    double value(Holder<Attribute> attribute) { return b().npc().getAttribute(attribute).getValue(); }

    @Test
    void bidsRankByAmountThenEarliestAndRebidKeepsItsPlace() {
        t.run("join Alex", "join Bea", "join Cid", "give Alex diamond 9", "give Bea diamond 9", "give Cid diamond 9",
                "Alex /brindie call", "Alex /brindie bid 7", "Bea /brindie bid 9", "Cid /brindie bid 9");
        // Bea and Cid tie at 9, and Bea takes the tie as the earlier bidder.
        assertEquals("Bea", b().highBid().name);
        // Raising to 9 ties the top again, yet Alex now leads: the rebid keeps the place of Alex's
        // first bid, which came before Bea's.
        t.run("Alex /brindie bid 9");
        assertEquals("Alex", b().highBid().name);
        // Dropping back to 8 puts Bea in front, and the award at tick 2400 takes 9 diamonds from
        // her alone, leaving Alex's and Cid's 9 untouched.
        t.run("Alex /brindie bid 8", "tick 2400");
        assertEquals("Bea", s().employerName);
        assertEquals("9 0 9", t.diamonds("Alex") + " " + t.diamonds("Bea") + " " + t.diamonds("Cid"));
    }

    @Test
    void awardSkipsUnreadyAndUnpayingAndRefundsAFailedSpawn() {
        // Bids run Dan 20, Alex 12, Bea 10, Eve 8, Cid 6. Dan has left, Alex is in creative, Bea
        // holds only 5 for a bid of 10, and Eve's spawn finds no landing beside Bea's claim, so
        // the award falls through to Cid.
        t.run("join Alex", "join Bea", "join Cid", "join Dan", "join Eve", "give Alex diamond 12", "give Bea diamond 5",
                "give Cid diamond 6", "give Dan diamond 20", "give Eve diamond 8",
                "tp Bea 8 64 8", "Bea /openpac-claims claim", "tp Eve 8 64 8",   // no landing around Eve: Bea's claim
                "Alex /brindie call", "Dan /brindie bid 20", "Alex /brindie bid 12", "Bea /brindie bid 10",
                "Eve /brindie bid 8", "Cid /brindie bid 6", "leave Dan", "gamemode Alex creative", "tick 2400");
        // Cid pays the full 6, Eve's 8 come back after the failed spawn, and the skipped bidders
        // keep what they had.
        assertEquals("Cid", s().employerName);
        assertEquals(6, s().diamondsPaid);
        assertEquals(0, t.diamonds("Cid"));
        assertEquals(12, t.diamonds("Alex"));
        assertEquals(5, t.diamonds("Bea"));
        assertEquals(8, t.diamonds("Eve"));
    }

    @Test
    void allowedAttackRefusesProtectedTargetsAndUnsafePvp() {
        t.hire("Alex", 7);
        t.run("join Bea", "tp Bea 40 64 40", "Bea /openpac-claims claim", "tp Bea 3 64 3");
        // The second zombie stands at 41 64 41, inside the chunk Bea claimed from 40 64 40.
        Entity zombie = e(t.summon("minecraft:zombie", "5 64 0 Alex")), claimed = e(t.summon("minecraft:zombie", "41 64 41 Alex"));
        Entity villager = e(t.summon("minecraft:villager", "3 64 0")), npc = e(t.summon("easy_npc:humanoid_slim", "4 64 2"));
        Entity bea = t.host.player("Bea");
        // Making these threats shows that protection still wins over threat status.
        for (Entity x : new Entity[] {villager, npc, claimed}) threat(x);
        assertTrue(allowed(zombie));
        assertFalse(allowed(villager) || allowed(npc) || allowed(claimed) || allowed(t.host.player("Alex")) || allowed(b().npc()));
        assertFalse(allowed(bea));   // no threat yet
        threat(bea);
        assertTrue(allowed(bea));
        // With PvP off, the attack is refused even though Bea is a threat.
        t.host.server.setPvpAllowed(false);
        assertFalse(allowed(bea));
        t.host.server.setPvpAllowed(true);
        t.run("gamemode Bea creative");
        assertFalse(allowed(bea));
        // Back in survival but standing in her own claim, Bea is still refused.
        t.run("gamemode Bea survival", "tp Bea 40 64 40");
        assertFalse(allowed(bea));
        t.run("gamemode Alex creative");
        assertFalse(allowed(zombie));   // the employer must be ready
    }

    @Test
    void npcArrowsCarryTheirContractStamp() {
        t.hire("Alex", 7);
        ServerLevel level = t.host.server.overworld();
        Mob m = b().npc();
        LivingEntity zombie = (LivingEntity) e(t.summon("minecraft:zombie", "5 64 0 Alex"));
        Projectile arrow = (Projectile) EntityType.ARROW.create(level, EntitySpawnReason.COMMAND);
        arrow.setOwner(m);
        level.addFreshEntity(arrow);
        // The arrow is owned by the NPC and added to the level under the current contract, so its
        // damage lands.
        assertTrue(zombie.hurtServer(level, new DamageSource(arrow, m), 1));
        s().contractStartTick += 1;   // a later contract
        // After contractStartTick moves, the same arrow belongs to an older contract and its
        // damage is refused.
        assertFalse(zombie.hurtServer(level, new DamageSource(arrow, m), 1));
        arrow.discard();
        // Discarding the arrow also drops its entry from arrowService.
        assertFalse(b().arrowService.containsKey(arrow.getUUID()));
    }

    @Test
    void deadRespawnsOnlyAfterADayNearItsLastPosition() throws Exception {
        t.run("tick 5");
        // Forces the DEAD phase with a last position set but no death time yet.
        s().phase = "DEAD"; s().lastSet = true; s().lastX = 40.5; s().lastY = 64; s().lastZ = 40.5;
        t.run("tick 1");
        long died = t.host.server.overworld().getGameTime();
        assertEquals(died, s().deathGameTime);   // pulse stamps an unset death time
        // The stamped death time must survive a restart for the one-day wait to hold.
        t.restart();
        // 23999 ticks after the death she is still dead, and the next tick revives her.
        t.run("tick 23999");
        assertEquals("DEAD", s().phase);
        t.run("tick 1");
        assertEquals("AVAILABLE", s().phase);
        assertEquals(0, s().deathGameTime);
        assertTrue(b().npc().distanceToSqr(40.5, 64, 40.5) <= 18.5);   // the landing ring, radius 3
    }

    @Test
    void careerTiersSetGearAndReplacePerks() {
        t.run("tick 100");
        Item[][] gear = {{Items.IRON_SWORD, Items.IRON_HELMET}, {Items.DIAMOND_SWORD, Items.IRON_HELMET},
                {Items.DIAMOND_SWORD, Items.DIAMOND_HELMET}, {Items.NETHERITE_SWORD, Items.DIAMOND_HELMET},
                {Items.NETHERITE_SWORD, Items.NETHERITE_HELMET}};
        // Each row is contracts, kills and expected tier. The repeated {2, 5, 2} row and the final
        // return to tier 1 with base values show that equipGear replaces earlier perks rather than
        // stacking them.
        int[][] cases = {{2, 4, 1}, {2, 5, 2}, {2, 5, 2}, {7, 5, 3}, {17, 4, 3}, {17, 5, 4}, {35, 0, 5}, {0, 0, 1}};
        for (int[] c : cases) {
            s().careerContracts = c[0]; s().careerKills = c[1];
            b().equipGear(b().npc());
            int steps = c[2] - 1;
            assertEquals(c[2], b().careerTier());
            assertTrue(b().npc().getItemBySlot(EquipmentSlot.MAINHAND).is(gear[steps][0]));
            assertTrue(b().npc().getItemBySlot(EquipmentSlot.HEAD).is(gear[steps][1]));
            // Stats rise by tier - 1 steps. At tier 3 (steps 2) that is 24 health, 3 attack
            // damage, 0.7 × 1.04 = 0.728 speed, 2 toughness and 0.1 knockback resistance.
            assertEquals(20 + 2 * steps, value(Attributes.MAX_HEALTH), 1e-9);
            assertEquals(2 + 0.5 * steps, value(Attributes.ATTACK_DAMAGE), 1e-9);
            assertEquals(0.7 * (1 + 0.02 * steps), value(Attributes.MOVEMENT_SPEED), 1e-9);
            assertEquals(steps, value(Attributes.ARMOR_TOUGHNESS), 1e-9);
            assertEquals(0.05 * steps, value(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        }
    }

    @Test
    void stateSurvivesJsonRoundTrip(@TempDir Path dir) throws Exception {
        BrindieState a = new BrindieState();
        a.phase = "DEAD"; a.npc = "n"; a.employerName = "Alex"; a.careerKills = 3; a.deathGameTime = 99; a.lastX = 1.5; a.lastSet = true;
        BrindieState.Bid bid = new BrindieState.Bid();
        bid.player = "p"; bid.name = "Alex"; bid.amount = 7; bid.seq = 2;
        a.bids.add(bid);
        Path f = dir.resolve("w/brindie-mercenary.json");
        a.save(f);
        // Comparing the Gson output of the saved and reloaded state checks every serialized field
        // at once.
        assertEquals(new Gson().toJson(a), new Gson().toJson(BrindieState.load(f)));
        // The save goes into a w folder that did not exist yet and leaves no .tmp file behind.
        assertFalse(Files.exists(dir.resolve("w/brindie-mercenary.json.tmp")));
        // A missing file and an unreadable one both load as a fresh state in phase AVAILABLE.
        assertEquals("AVAILABLE", BrindieState.load(dir.resolve("none.json")).phase);
        Files.writeString(f, "{not json");
        assertEquals("AVAILABLE", BrindieState.load(f).phase);
    }
}
