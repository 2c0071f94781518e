/*
 * Runs one hireable EasyNPC mercenary on a Fabric server. Players open a timed bidding window, and
 * the highest bidder who is online and can pay in diamonds wins a contract. The NPC then follows
 * and fights for that employer until release, logout or its death. Every handler and command reads
 * and rewrites the state object loaded from the world file, and save() runs after each phase
 * change so a restart resumes the same phase. Server events record damage, kills and projectiles.
 * pulse() runs each tick as the state machine over AVAILABLE, EVALUATE_BIDS, CONTRACTED, DEAD and
 * RECOVERY, and it spawns, reuses, re-equips or respawns the NPC as the phase requires, while
 * career points raise a tier that drives gear and attribute bonuses.
 */
package keith.brindiemercenary;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import de.markusbordihn.easynpc.data.attribute.CombatAttributes;
import de.markusbordihn.easynpc.data.attribute.EntityAttributes;
import de.markusbordihn.easynpc.data.objective.ObjectiveDataEntry;
import de.markusbordihn.easynpc.data.objective.ObjectiveType;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import de.markusbordihn.easynpc.entity.easynpc.data.AttributeDataCapable;
import de.markusbordihn.easynpc.entity.easynpc.data.ObjectiveDataCapable;
import de.markusbordihn.easynpc.entity.easynpc.data.OwnerDataCapable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import keith.brindiemercenary.BrindieState.Bid;
import keith.lexifae.LexiClaims;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Created by the Fabric loader; onInitialize stores the object in instance so other code can reach
 * the live state through get().
 */
public final class BrindieMercenary implements ModInitializer {
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final String MOD_ID = "brindie_mercenary";
    /**
     * Entity tag put on every NPC this code creates; taggedBrindie looks for it to adopt an
     * existing NPC instead of spawning a second one.
     */
    static final String TAG = MOD_ID + ":contract";
    /**
     * Read again on every spawn and standby creation; the relative path resolves against the
     * server's working directory, and the file's data compound becomes the NPC.
     */
    static final String PRESET_PATH = "config/easy_npc/preset/humanoid_slim/2554309d-ecaa-4167-8b12-fcbcd3688a02.npc.snbt";
    /**
     * Minimum bid in diamonds; bid() rejects anything lower even though the command argument
     * accepts amounts down to 1.
     */
    static final int OPENING_BID = 5;
    /**
     * Counted in pulse ticks: 40 * 60 = 2400 ticks, which at the normal 20 ticks per second is the
     * 120 seconds announced by call().
     */
    static final long BIDDING_WINDOW_TICKS = 40 * 60;
    /**
     * Compared against overworld game time, not the pulse counter: 24,000 ticks is one in-game day
     * before a DEAD NPC is recreated.
     */
    static final long RESPAWN_TICKS = 24_000L;
    /**
     * Block radius for inflating the NPC's bounding box, both when assist looks for targets and
     * when combatBusy looks for mobs aiming at the NPC or employer.
     */
    static final double SCAN_RADIUS = 24.0;
    static final int TIER_COUNT = 5;
    static final long CAREER_CONTRACT_POINTS = 10;
    static final long CAREER_KILL_POINTS = 1;
    /**
     * Career score is contracts * 10 + kills * 1, and careerTier keeps the highest tier whose
     * threshold the score reaches, so the array needs TIER_COUNT ascending entries starting at 0.
     */
    static final long[] TIER_THRESHOLDS = {0, 25, 75, 175, 350};
    private static BrindieMercenary instance;
    /**
     * tick counts END_SERVER_TICK callbacks since the server started and is the clock for
     * bidding windows, threats and combat timers; file and server stay null until SERVER_STARTED,
     * which is why helpers test server first.
     */
    BrindieState state = new BrindieState(); Path file; MinecraftServer server; long tick;
    /**
     * threats maps an entity UUID to the tick until which it counts as hostile (now + 600, thirty
     * seconds); combat maps a UUID to the last tick it dealt or took damage; arrowService maps
     * each projectile the NPC fired to the contractStartTick current when it loaded. pulse drops
     * expired threat and combat entries every 1200 ticks.
     */
    final Map<UUID, Long> threats = new HashMap<>(), combat = new HashMap<>(), arrowService = new HashMap<>();
    /**
     * combatMob and combatMode record which NPC entity last got an attack objective and for which
     * weapon, so objectives are rebuilt only on change. missingSince is the tick the NPC was first
     * not found (-1 while found), autoCreateRetryTick and nextRespawnTry schedule retries,
     * guardApplied marks that guard ran since startup, and appliedTier is the tier equipGear last
     * applied.
     */
    String combatMode = ""; Mob combatMob; long missingSince = -1; boolean autoCreatePending; long autoCreateRetryTick = -1, nextRespawnTry = -1; boolean guardApplied; int appliedTier = -1;
    /**
     * Returns the object stored by onInitialize, or null before it has run.
     */
    public static BrindieMercenary get(){return instance;}
    /**
     * Builds the one-line /brindie status report. Countdowns are whole seconds from ticks / 20,
     * clamped at zero, so 2401 ticks left shows 120. The respawn countdown appears only in DEAD
     * once deathGameTime has been stamped.
     */
    public String statusSummary(){String high="";Bid top=highBid();if(top!=null)high=", high="+top.name+":"+top.amount;long left="EVALUATE_BIDS".equals(state.phase)?Math.max(0,(state.windowEndsTick-tick)/20):0;String respawn="";if("DEAD".equals(state.phase)&&server!=null&&state.deathGameTime>0){long leftTicks=Math.max(0,RESPAWN_TICKS-(server.overworld().getGameTime()-state.deathGameTime));respawn=", respawnInSec="+leftTicks/20;}return "Brindie phase="+state.phase+" employer="+state.employerName+" npc="+state.npc+high+(("EVALUATE_BIDS".equals(state.phase))?", windowLeftSec="+left:"")+respawn+" diamondsPaid="+state.diamondsPaid+" totalContracts="+state.totalContracts+" tier="+careerTier()+" career="+state.careerContracts+"c/"+state.careerKills+"k"+(state.fault.isEmpty()?"":" fault="+state.fault);}
    /**
     * Only registers hooks and commands; nothing touches the world here, because server and file
     * are set later in SERVER_STARTED.
     */
    @Override public void onInitialize(){instance=this;
        // The state file lives in the world folder. A RECOVERY phase with no recorded NPC leaves
        // nothing to check, so it is cleared to AVAILABLE. An AVAILABLE phase with no NPC sets
        // autoCreatePending, so pulse creates or adopts a standby NPC once the world is running.
        // The per-run fields start over, as a single-player session starts a new server per world
        // on this same object, and a saved bidding window closes at most BIDDING_WINDOW_TICKS
        // after the start, since windowEndsTick was counted on the last run's tick.
        ServerLifecycleEvents.SERVER_STARTED.register(server->{this.server=server; file=server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("brindie-mercenary.json"); state=BrindieState.load(file); tick=0;missingSince=-1;autoCreateRetryTick=-1;nextRespawnTry=-1;guardApplied=false;combatMob=null;combatMode="";threats.clear();combat.clear(); if("EVALUATE_BIDS".equals(state.phase))state.windowEndsTick=Math.min(state.windowEndsTick,tick+BIDDING_WINDOW_TICKS); if("RECOVERY".equals(state.phase)&&state.npc.isEmpty()){state.fault="";state.phase="AVAILABLE";save();LOGGER.info("BRINDIE cleared stale RECOVERY (no NPC); treating as AVAILABLE");} if("AVAILABLE".equals(state.phase)&&state.npc.isEmpty()) autoCreatePending=true; LOGGER.info("BRINDIE loaded phase={} npc={} employer={} autocreate={} tier={} career={}c/{}k",state.phase,state.npc,state.employer,autoCreatePending,careerTier(),state.careerContracts,state.careerKills);});
        // Saving on shutdown writes the latest positions and counters even when no phase change
        // triggered a save.
        ServerLifecycleEvents.SERVER_STOPPING.register(server->save());
        ServerTickEvents.END_SERVER_TICK.register(server->pulse());
        // Every damage event stamps both victim and attacker in combat for combatBusy. Hits by the
        // NPC must pass allowedAttack, and a projectile hit also needs arrowService to hold the
        // current contractStartTick. An untracked arrow (-1) or one loaded under another contract
        // is cancelled by returning false. Accepted NPC hits, anyone hurting the employer or NPC,
        // and anything the employer hurts become threats for 600 ticks.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount)->{combat.put(entity.getUUID(),tick);if(source.getEntity()!=null)combat.put(source.getEntity().getUUID(),tick); if(source.getEntity() instanceof Mob m&&designated(m)){boolean valid=allowedAttack(m,entity);if(source.getDirectEntity() instanceof Projectile arrow)valid&=arrowService.getOrDefault(arrow.getUUID(),-1L)==state.contractStartTick;if(!valid){LOGGER.info("BRINDIE_COMBAT blocked_hit target={}",entity.getUUID());return false;}threats.put(entity.getUUID(),tick+600);LOGGER.info("BRINDIE_COMBAT hit target={} damage={}",entity.getUUID(),amount);}ServerPlayer employer=player(state.employer);if(employer!=null&&source.getEntity() instanceof LivingEntity living&&(entity==employer||designated(entity)))threats.put(living.getUUID(),tick+600);if(employer!=null&&source.getEntity()==employer)threats.put(entity.getUUID(),tick+600);return true;});
        // Never cancels a death. A kill by the NPC during a contract adds one career kill. When
        // the NPC itself dies, a running contract still counts as finished and its last position
        // becomes the respawn anchor. Employer, payment, bids and NPC id are then cleared without
        // refund before DEAD is stamped with the overworld game time that pulse measures
        // RESPAWN_TICKS from.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity,source,amount)->{ if(!designated(entity)&&"CONTRACTED".equals(state.phase)&&designated(source.getEntity())){int tierBefore=careerTier();state.careerKills+=1;if(careerTier()>tierBefore)logTierUp(careerTier());save();} if(!designated(entity))return true; boolean contracted="CONTRACTED".equals(state.phase); if(contracted){int tierBefore=careerTier();state.careerContracts+=1;if(careerTier()>tierBefore)logTierUp(careerTier());} if(entity instanceof Mob m){state.lastX=m.getX();state.lastY=m.getY();state.lastZ=m.getZ();state.lastSet=true;} LOGGER.info("BRINDIE slain npc={} contracted={} employer={} respawn in {} ticks",state.npc,contracted,state.employer,RESPAWN_TICKS); combatMob=null;combatMode=""; state.employer=""; state.employerName=""; state.diamondsPaid=0; state.bids=new ArrayList<>(); state.npc=""; state.deathGameTime=server.overworld().getGameTime(); state.phase="DEAD"; save(); if(contracted)broadcast("My contract ends with me — I'll be back on my feet shortly. Call again when I'm standing."); return true;});
        // Projectiles owned by the NPC are stamped with the current contract start as they enter
        // the world; the damage hook compares against that stamp.
        ServerEntityEvents.ENTITY_LOAD.register((entity,level)->{if(entity instanceof Projectile shot&&designated(shot.getOwner()))arrowService.put(shot.getUUID(),state.contractStartTick);});
        // Dropping entries on unload keeps the map limited to projectiles still in the world.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity,level)->arrowService.remove(entity.getUUID()));
        // An employer logging out ends the contract through endContract, so it still counts toward
        // the career score.
        ServerPlayConnectionEvents.DISCONNECT.register((handler,srv)->{ServerPlayer p=handler.getPlayer();if(p!=null&&"CONTRACTED".equals(state.phase)&&p.getUUID().toString().equals(state.employer)){LOGGER.info("BRINDIE_CONTRACT ended reason=logout employer={}",p.getUUID());endContract("logout");}});
        CommandRegistrationCallback.EVENT.register((dispatcher,registryAccess,environment)->registerCommands(dispatcher));
        LOGGER.info("Brindie Mercenary (Fabric) initialized");
    }
    /**
     * Writes the whole state to the world file; every change that must survive a restart is
     * followed by a call here.
     */
    void save(){state.save(file);}
    /**
     * RECOVERY makes call() refuse until /brindie admin reset, and award and spawnFor stop when
     * they see it.
     */
    void fault(String why){state.phase="RECOVERY";state.fault=why;save();LOGGER.error("BRINDIE fault={}",why);}
    /**
     * Messages carry the name prefix and are dropped when the player is null.
     */
    void tell(ServerPlayer p,String text){if(p!=null)p.sendSystemMessage(Component.literal("Brindie: "+text));}
    /**
     * Sends to every online player; does nothing before the server is known.
     */
    void broadcast(String text){if(server!=null)server.getPlayerList().broadcastSystemMessage(Component.literal("Brindie: "+text),false);}
    /**
     * Returns null for no server, an empty id, a string that is not a UUID, or a player who is not
     * online.
     */
    ServerPlayer player(String id){if(server==null||id==null||id.isEmpty())return null;try{return server.getPlayerList().getPlayer(UUID.fromString(id));}catch(Exception ignored){return null;}}
    /**
     * Lets npc() return null rather than touch EasyNPC entities when the easy_npc mod is not
     * loaded.
     */
    boolean easynpcPresent(){return FabricLoader.getInstance().isModLoaded("easy_npc");}
    /**
     * Matches only the entity whose UUID string equals the recorded NPC id and that is an EasyNPC;
     * a null entity or no recorded id gives false.
     */
    boolean designated(Entity e){return e!=null&&!state.npc.isEmpty()&&e.getUUID().toString().equals(state.npc)&&e instanceof EasyNPC;}
    /**
     * Looks only in the overworld, so an NPC in another dimension or an unloaded chunk reads as
     * missing until loadRecordedChunk brings it in.
     */
    Mob npc(){return state.npc.isEmpty()||server==null||!easynpcPresent()?null:(server.overworld().getEntity(UUID.fromString(state.npc)) instanceof Mob m&&m instanceof EasyNPC?m:null);}
    /**
     * Walks every loaded overworld entity and returns the first tagged EasyNPC mob, so with
     * duplicates the result depends on iteration order.
     */
    Mob taggedBrindie(){if(server==null) return null;for(Entity e:server.overworld().getAllEntities())if(e instanceof Mob m&&e instanceof EasyNPC&&m.entityTags().contains(TAG))return m;return null;}
    /**
     * Shared gate for calling, bidding, winning and being assisted: alive, in Survival or
     * Adventure, and in the overworld where the NPC lives.
     */
    boolean ready(ServerPlayer p){if(p==null||!p.isAlive())return false;GameType mode=p.gameMode.getGameModeForPlayer();return (mode==GameType.SURVIVAL||mode==GameType.ADVENTURE)&&server!=null&&p.level()==server.overworld();}
    /**
     * Landing is allowed only where LexiClaims reports claims available and lets the caller
     * interact. Any runtime or linkage failure answers false, so without the claims provider no
     * landing spot is ever found.
     */
    boolean arrivalPermitted(Mob m,BlockPos pos,ServerPlayer caller){
        try{if(!LexiClaims.available(server))return false;return LexiClaims.interactPermitted(server,caller,server.overworld(),pos);}catch(RuntimeException|LinkageError failure){return false;}
    }

    /**
     * allowedAttack needs this to be true for both the NPC's block and a non-player target's
     * block.
     */
    boolean unclaimed(BlockPos pos){return LexiClaims.unclaimed(server,server.overworld(),pos);}
    /**
     * Searches square rings around center at radius 1, 2 and 3 (8, 16 and 24 columns; the center
     * column is never tried). In each column it tries heights 0, 1 and 2 above, returning the
     * bottom center of the first block that passes, so the nearest ring always wins.
     */
    Vec3 landing(Mob m,BlockPos center,ServerPlayer caller){ServerLevel level=server.overworld();
        // The max(|dx|,|dz|)==radius test keeps only the ring's edge, so cells already tried at a
        // smaller radius are skipped.
        for(int radius=1;radius<=3;radius++)for(int dx=-radius;dx<=radius;dx++)for(int dz=-radius;dz<=radius;dz++){if(Math.max(Math.abs(dx),Math.abs(dz))!=radius)continue;for(int dy=0;dy<=2;dy++){BlockPos b=center.offset(dx,dy,dz);
            // A spot needs a loaded chunk, landing permission, a place inside the world border, a
            // sturdy top face below and no fluid at feet or floor. The floor's registry id is
            // rejected by substring, so any id containing magma, campfire or cactus fails. Last,
            // the mob's box is shifted to the spot and must touch no block and no entity.
            if(!level.hasChunkAt(b)||!arrivalPermitted(m,b,caller)||!level.getWorldBorder().isWithinBounds(b)||!level.getBlockState(b.below()).isFaceSturdy(level,b.below(),Direction.UP)||!level.getFluidState(b).isEmpty()||!level.getFluidState(b.below()).isEmpty())continue;String floor=BuiltInRegistries.BLOCK.getKey(level.getBlockState(b.below()).getBlock()).toString();if(floor.contains("magma")||floor.contains("campfire")||floor.contains("cactus"))continue;Vec3 v=Vec3.atBottomCenterOf(b);AABB mv=m.getBoundingBox().move(v.x-m.getX(),v.y-m.getY(),v.z-m.getZ());if(level.noCollision(m,mv)&&level.getEntities(m,mv).isEmpty())return v;}}
        return null;}
    /**
     * Prepares an NPC for service. It sets persistence so the NPC is not despawned, clears any NPC
     * owner, and makes it attackable by players and not invulnerable. Gear and tier perks then
     * come from equipGear. Without AttributeDataCapable only the attackability step is skipped.
     */
    void guard(Mob m){m.setPersistenceRequired();if(m instanceof OwnerDataCapable<?> owner&&owner.hasNPCOwner())owner.setNPCOwnerUUID(null);if(m instanceof AttributeDataCapable<?> attrs){EntityAttributes entityAttrs=attrs.getEntityAttributes();CombatAttributes combat=entityAttrs.getCombatAttributes();if(combat==null){combat=new CombatAttributes(true,false,false,false,false,false,0.0);}else{combat=combat.withIsAttackableByPlayers(true).withIsInvulnerable(false);}entityAttrs.setCombatAttributes(combat);attrs.refreshEntityAttributes();}else{LOGGER.warn("BRINDIE guard: entity does not expose AttributeDataCapable; attackability not enforced");}equipGear(m);LOGGER.info("BRINDIE_GEAR npc={} tier={} mainhand={} head={} chest={} legs={} feet={}",state.npc,careerTier(),BuiltInRegistries.ITEM.getKey(m.getItemBySlot(EquipmentSlot.MAINHAND).getItem()),BuiltInRegistries.ITEM.getKey(m.getItemBySlot(EquipmentSlot.HEAD).getItem()),BuiltInRegistries.ITEM.getKey(m.getItemBySlot(EquipmentSlot.CHEST).getItem()),BuiltInRegistries.ITEM.getKey(m.getItemBySlot(EquipmentSlot.LEGS).getItem()),BuiltInRegistries.ITEM.getKey(m.getItemBySlot(EquipmentSlot.FEET).getItem()));}
    long careerScore(){return state.careerContracts*CAREER_CONTRACT_POINTS+state.careerKills*CAREER_KILL_POINTS;}
    /**
     * Starts at tier 1 and keeps the last t whose threshold the score meets. Score 0 gives 1; 3
     * contracts and 10 kills score 40, passing 25 but not 75, for tier 2; score 180 gives 4.
     */
    int careerTier(){long score=careerScore();int tier=1;for(int t=1;t<=TIER_COUNT;t++)if(score>=TIER_THRESHOLDS[t-1])tier=t;return tier;}
    void logTierUp(int tier){LOGGER.info("BRINDIE_TIER tier={} contracts={} kills={} score={} perks=\"{}\"",tier,state.careerContracts,state.careerKills,careerScore(),perkSummary(tier));}
    /**
     * Log text mirroring applyTierPerks: tier 3 (two steps) reads hp+4 dmg+1.0 spd+4% tough+2
     * kb+0.10.
     */
    static String perkSummary(int tier){int steps=tier-1;return "hp+"+(steps*2)+" dmg+"+(steps*0.5)+" spd+"+(steps*2)+"% tough+"+steps+" kb+"+String.format(java.util.Locale.ROOT,"%.2f",steps*0.05);}
    /**
     * Fixed modifier ids let setPerk find the previous tier's modifier and replace it instead of
     * stacking another.
     */
    static final Identifier PERK_HEALTH=Identifier.fromNamespaceAndPath(MOD_ID,"tier_max_health");
    static final Identifier PERK_DAMAGE=Identifier.fromNamespaceAndPath(MOD_ID,"tier_attack_damage");
    static final Identifier PERK_SPEED=Identifier.fromNamespaceAndPath(MOD_ID,"tier_movement_speed");
    static final Identifier PERK_TOUGHNESS=Identifier.fromNamespaceAndPath(MOD_ID,"tier_armor_toughness");
    static final Identifier PERK_KNOCKBACK=Identifier.fromNamespaceAndPath(MOD_ID,"tier_knockback_resistance");
    /**
     * Each tier above 1 adds 2 max health, 0.5 attack damage, 2% of base movement speed, 1 armor
     * toughness and 0.05 knockback resistance; tier 1 has zero steps and so removes every perk.
     */
    void applyTierPerks(Mob m,int tier){int steps=tier-1;
        setPerk(m,Attributes.MAX_HEALTH,PERK_HEALTH,steps*2.0,AttributeModifier.Operation.ADD_VALUE);
        setPerk(m,Attributes.ATTACK_DAMAGE,PERK_DAMAGE,steps*0.5,AttributeModifier.Operation.ADD_VALUE);
        setPerk(m,Attributes.MOVEMENT_SPEED,PERK_SPEED,steps*0.02,AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setPerk(m,Attributes.ARMOR_TOUGHNESS,PERK_TOUGHNESS,steps*1.0,AttributeModifier.Operation.ADD_VALUE);
        setPerk(m,Attributes.KNOCKBACK_RESISTANCE,PERK_KNOCKBACK,steps*0.05,AttributeModifier.Operation.ADD_VALUE);}
    /**
     * Removes any modifier with the same id first, so re-applying replaces rather than adds; a
     * zero amount leaves none. Mobs without the attribute are skipped.
     */
    void setPerk(Mob m,net.minecraft.core.Holder<Attribute> attribute,Identifier id,double amount,AttributeModifier.Operation operation){AttributeInstance instance=m.getAttribute(attribute);if(instance==null)return;if(instance.getModifier(id)!=null)instance.removeModifier(id);if(amount!=0.0)instance.addPermanentModifier(new AttributeModifier(id,amount,operation));}
    /**
     * Tier 1 wears all iron. Tier 2 upgrades the sword to diamond, tier 3 the armor, tier 4 the
     * sword to netherite and tier 5 the armor. Slots other than these five get EMPTY, and each
     * call builds new stacks.
     */
    static ItemStack gearFor(EquipmentSlot slot,int tier){return switch(slot){
        case MAINHAND->new ItemStack(tier>=4?Items.NETHERITE_SWORD:tier>=2?Items.DIAMOND_SWORD:Items.IRON_SWORD);
        case HEAD->new ItemStack(tier>=5?Items.NETHERITE_HELMET:tier>=3?Items.DIAMOND_HELMET:Items.IRON_HELMET);
        case CHEST->new ItemStack(tier>=5?Items.NETHERITE_CHESTPLATE:tier>=3?Items.DIAMOND_CHESTPLATE:Items.IRON_CHESTPLATE);
        case LEGS->new ItemStack(tier>=5?Items.NETHERITE_LEGGINGS:tier>=3?Items.DIAMOND_LEGGINGS:Items.IRON_LEGGINGS);
        case FEET->new ItemStack(tier>=5?Items.NETHERITE_BOOTS:tier>=3?Items.DIAMOND_BOOTS:Items.IRON_BOOTS);
        default->ItemStack.EMPTY;};}
    /**
     * Overwrites all five slots whatever they held, applies the perks and records appliedTier,
     * which pulse compares to notice a tier change.
     */
    void equipGear(Mob m){if(m==null)return;int tier=careerTier();for(EquipmentSlot slot:List.of(EquipmentSlot.MAINHAND,EquipmentSlot.HEAD,EquipmentSlot.CHEST,EquipmentSlot.LEGS,EquipmentSlot.FEET))m.setItemSlot(slot,gearFor(slot,tier));applyTierPerks(m,tier);appliedTier=tier;}
    /**
     * Fills only empty slots at the current tier and leaves perks and appliedTier alone; pulse
     * uses it between tier changes to replace lost items.
     */
    void equipGearIfMissing(Mob m){if(m==null)return;int tier=careerTier();for(EquipmentSlot slot:List.of(EquipmentSlot.MAINHAND,EquipmentSlot.HEAD,EquipmentSlot.CHEST,EquipmentSlot.LEGS,EquipmentSlot.FEET))if(m.getItemBySlot(slot).isEmpty())m.setItemSlot(slot,gearFor(slot,tier));}
    /**
     * The recorded position feeds chunk loading, the respawn anchor and standby creation.
     */
    void rememberPos(Mob m){if(m==null)return;state.lastX=m.getX();state.lastY=m.getY();state.lastZ=m.getZ();state.lastSet=true;}
    /**
     * Chunk coordinates are the floored block coordinate shifted right by 4, which rounds toward
     * negative infinity: x = -0.5 gives block -1 and chunk -1, x = 37.2 gives chunk 2. The
     * radius-2 PORTAL ticket keeps the area loaded, and getChunk forces the load now so a later
     * npc() lookup can find the entity.
     */
    void loadRecordedChunk(){ChunkPos pos=new ChunkPos(((int)Math.floor(state.lastX))>>4,((int)Math.floor(state.lastZ))>>4);server.overworld().getChunkSource().addTicketWithRadius(TicketType.PORTAL,pos,2);server.overworld().getChunk(pos.x(),pos.z());}
    // Replaces any follow objective; a null player just leaves the NPC standing.
    void follow(Mob m,ServerPlayer p){ObjectiveDataCapable<?> data=(ObjectiveDataCapable<?>)m;if(data.hasObjective(ObjectiveType.FOLLOW_PLAYER))data.removeCustomObjective(ObjectiveType.FOLLOW_PLAYER);m.getNavigation().stop();if(p!=null){ObjectiveDataEntry entry=new ObjectiveDataEntry(ObjectiveType.FOLLOW_PLAYER);entry.setTargetPlayerName(p.getGameProfile().name());entry.setFollowOffset(new Vec3(2.4,0.0,0.6));data.addOrUpdateCustomObjective(entry);}}
    /**
     * Sums diamonds over every inventory slot; award compares this with the bid before charging.
     */
    int diamondCount(ServerPlayer p){int total=0;var inv=p.getInventory();for(int i=0;i<inv.getContainerSize();i++){ItemStack stack=inv.getItem(i);if(stack.is(Items.DIAMOND))total+=stack.getCount();}return total;}
    /**
     * Takes from slots in order until the amount is met. A player holding fewer loses all of them
     * with no error, so callers check diamondCount first.
     */
    void takeDiamonds(ServerPlayer p,int amount){int remaining=amount;var inv=p.getInventory();for(int i=0;i<inv.getContainerSize()&&remaining>0;i++){ItemStack stack=inv.getItem(i);if(stack.is(Items.DIAMOND)){int take=Math.min(stack.getCount(),remaining);stack.shrink(take);if(stack.isEmpty())inv.setItem(i,ItemStack.EMPTY);remaining-=take;}}}
    /**
     * Returns one stack of the amount, and when add cannot fit it, placeItemBackInInventory takes
     * over. Null players and non-positive amounts are ignored.
     */
    void refundDiamonds(ServerPlayer p,int amount){if(p==null||amount<=0)return;ItemStack stack=new ItemStack(Items.DIAMOND,amount);if(!p.getInventory().add(stack))p.getInventory().placeItemBackInInventory(stack,net.minecraft.util.Prediction.SERVER_ONLY);}

    /**
     * Decides every target for both the scan in assist and the damage hook. Nothing is allowed
     * outside CONTRACTED, when the employer is not ready, or against the employer, the NPC itself,
     * dead targets or another level. Players need a live threat and an empty pvpDenied reason.
     * EasyNPCs, villagers and owned pets are always refused. Other targets must share unclaimed
     * ground with the NPC and be mobs aiming at the employer or NPC, or under a live threat.
     */
    boolean allowedAttack(Mob m,Entity target){ServerPlayer employer=player(state.employer);if(!"CONTRACTED".equals(state.phase)||!ready(employer)||target==null||!target.isAlive()||target==employer||target==m||target.level()!=m.level())return false;if(target instanceof LivingEntity living){if(target instanceof ServerPlayer other)return threats.getOrDefault(other.getUUID(),-1L)>=tick&&CombatRules.pvpDenied(employer,other,m).isEmpty();if(target instanceof EasyNPC||target instanceof net.minecraft.world.entity.npc.villager.AbstractVillager)return false;if(target instanceof net.minecraft.world.entity.OwnableEntity owned&&owned.getOwnerReference()!=null)return false;if(!unclaimed(m.blockPosition())||!unclaimed(target.blockPosition()))return false;return target instanceof Mob hostile&&(hostile.getTarget()==employer||hostile.getTarget()==m||threats.getOrDefault(target.getUUID(),-1L)>=tick);}return false;}
    // Switches the attack objective to the held weapon, drops disallowed targets and picks the nearest allowed one.
    void assist(Mob m){if(combatMob!=m){combatMob=m;combatMode="";}String mode=m.getMainHandItem().getItem() instanceof BowItem?"bow":m.getMainHandItem().getItem() instanceof CrossbowItem?"crossbow":"melee";if(!mode.equals(combatMode)){ObjectiveDataCapable<?> data=(ObjectiveDataCapable<?>)m;for(ObjectiveType type:List.of(ObjectiveType.BOW_ATTACK,ObjectiveType.CROSSBOW_ATTACK,ObjectiveType.MELEE_ATTACK))if(data.hasObjective(type))data.removeCustomObjective(type);ObjectiveType type=mode.equals("bow")?ObjectiveType.BOW_ATTACK:mode.equals("crossbow")?ObjectiveType.CROSSBOW_ATTACK:ObjectiveType.MELEE_ATTACK;data.addOrUpdateCustomObjective(new ObjectiveDataEntry(type,1).setSpeedModifier(1.0).setAttackRadius(15.0F).setAttackInterval(40));combatMode=mode;AttributeInstance damage=m.getAttribute(Attributes.ATTACK_DAMAGE);if(damage!=null&&damage.getBaseValue()<2.0)damage.setBaseValue(2.0);LOGGER.info("BRINDIE_COMBAT mode={} npc={}",mode,state.npc);}LivingEntity current=m.getTarget();if(current!=null&&(!allowedAttack(m,current)||m.distanceToSqr(current)>1024.0)){m.setTarget(null);m.getNavigation().stop();}ObjectiveDataCapable<?> objectives=(ObjectiveDataCapable<?>)m;if(m.getTarget()!=null&&objectives.hasObjective(ObjectiveType.FOLLOW_PLAYER))objectives.removeCustomObjective(ObjectiveType.FOLLOW_PLAYER);if(m.getTarget()==null&&ready(player(state.employer))&&!objectives.hasObjective(ObjectiveType.FOLLOW_PLAYER))follow(m,player(state.employer));if(tick%10==0&&m.getTarget()==null&&ready(player(state.employer))){List<LivingEntity> candidates=server.overworld().getEntitiesOfClass(LivingEntity.class,m.getBoundingBox().inflate(SCAN_RADIUS),target->allowedAttack(m,target));candidates.sort(Comparator.comparingDouble(m::distanceToSqr));if(!candidates.isEmpty()){LivingEntity chosen=candidates.getFirst();m.setTarget(chosen);if(objectives.hasObjective(ObjectiveType.FOLLOW_PLAYER))objectives.removeCustomObjective(ObjectiveType.FOLLOW_PLAYER);LOGGER.info("BRINDIE_COMBAT target={} acquired={} employer={} mode={}",chosen.getUUID(),m.getTarget()!=null,state.employer,mode);}}}
    /**
     * Says whether release must wait. That is so for a live target, or when the NPC or employer is
     * hurt now or was in combat within 600 ticks (thirty seconds). It is also so when any mob
     * within SCAN_RADIUS targets either of them. The -10,000 default makes an entity never
     * recorded in combat count as calm.
     */
    boolean combatBusy(Mob m,ServerPlayer p){if(m.getTarget()!=null&&m.getTarget().isAlive())return true;if(m.hurtTime>0||tick-combat.getOrDefault(m.getUUID(),-10_000L)<30*20)return true;if(p!=null&&(tick-combat.getOrDefault(p.getUUID(),-10_000L)<30*20||p.hurtTime>0))return true;return !server.overworld().getEntitiesOfClass(Mob.class,m.getBoundingBox().inflate(SCAN_RADIUS),x->x!=m&&x.getTarget()!=null&&(x.getTarget()==m||x.getTarget()==p)).isEmpty();}

    /**
     * Highest amount wins and ties go to the lower seq: A at 10 with seq 1 beats B at 10 with seq
     * 2. Returns null when there are no bids.
     */
    Bid highBid(){Bid best=null;for(Bid b:state.bids)if(best==null||b.amount>best.amount||(b.amount==best.amount&&b.seq<best.seq))best=b;return best;}
    /**
     * Returns 1 when bidding is open or has just been opened and 0 on refusal; a call during an
     * open window only reports time left and the high bid.
     */
    int call(ServerPlayer p){LOGGER.info("BRINDIE_CALL caller={} phase={}",p.getUUID(),state.phase);
        if(!ready(p)){tell(p,"Call me from the Overworld in Survival or Adventure.");return 0;}
        if("RECOVERY".equals(state.phase)){tell(p,"My saved state needs an administrator check; ask your server keeper to run /brindie admin reset.");return 0;}
        if("CONTRACTED".equals(state.phase)){tell(p,"I'm under contract to "+state.employerName+" right now. Call again when I'm free.");return 0;}
        if("EVALUATE_BIDS".equals(state.phase)){Bid top=highBid();long left=Math.max(0,(state.windowEndsTick-tick)/20);tell(p,"Bidding is already open ("+left+"s left"+(top==null?"":", high bid "+top.amount+" diamonds by "+top.name)+"). Place your bid with /brindie bid <amount>.");return 1;}
        // Opening resets bids and the sequence counter, so seq only orders bids within one window;
        // pulse calls award once tick reaches windowEndsTick.
        state.bids=new ArrayList<>();state.bidSeq=0;state.windowEndsTick=tick+BIDDING_WINDOW_TICKS;state.phase="EVALUATE_BIDS";save();broadcast("Mercenary for hire! Expeditions, dungeons, boss work, roads nobody sensible walks alone. My opening bid is 5 diamonds. Bid with /brindie bid <amount> — I go to the HIGHEST bidder, not the first caller. Bidding closes in 120 seconds.");LOGGER.info("BRINDIE_BIDDING opened caller={} windowEndsTick={}",p.getUUID(),state.windowEndsTick);return 1;}
    /**
     * Each player holds one bid. Bidding again replaces the amount, higher or lower, but keeps the
     * first seq and so its tie priority. Diamonds are checked only at award.
     */
    int bid(ServerPlayer p,int amount){if(!"EVALUATE_BIDS".equals(state.phase)){tell(p,"No bidding window is open. Use /brindie call to open one.");return 0;}if(!ready(p)){tell(p,"You must be in the Overworld in Survival or Adventure to bid.");return 0;}if(amount<OPENING_BID){tell(p,"My opening bid is "+OPENING_BID+" diamonds. Bid at least that.");return 0;}String id=p.getUUID().toString();for(Bid b:state.bids)if(b.player.equals(id)){b.amount=amount;b.name=p.getGameProfile().name();save();tell(p,"Your bid stands at "+amount+" diamonds.");LOGGER.info("BRINDIE_BID raised player={} amount={}",id,amount);return 1;}Bid b=new Bid();b.player=id;b.name=p.getGameProfile().name();b.amount=amount;b.seq=++state.bidSeq;state.bids.add(b);save();tell(p,"Bid recorded: "+amount+" diamonds. If you're outbid, I wait — highest wins.");LOGGER.info("BRINDIE_BID player={} amount={} seq={}",id,amount,b.seq);return 1;}

    /**
     * Tries bidders by highest amount, then earliest seq, skipping anyone not ready or short of
     * diamonds. A found, tagged or chunk-reloaded NPC is reused: it is guarded and teleported
     * beside the winner, and payment is taken only after the teleport works. Otherwise payment
     * comes first and is refunded if spawnFor throws or returns null, and a RECOVERY during
     * spawning ends the loop. With no winner the phase goes back to AVAILABLE unless it is
     * RECOVERY.
     */
    void award(){List<Bid> order=new ArrayList<>(state.bids);order.sort((a,other)->a.amount!=other.amount?Integer.compare(other.amount,a.amount):Long.compare(a.seq,other.seq));Mob tagged=taggedBrindie();if(!state.npc.isEmpty()&&tagged!=null&&!tagged.getUUID().toString().equals(state.npc)){fault("Conflicting Brindie entities found at award; refusing to create another");broadcast("Something's wrong with my last contract — ask your server keeper to check on me.");return;}for(Bid b:order){ServerPlayer winner=player(b.player);if(!ready(winner)){LOGGER.info("BRINDIE_AWARD skipped player={} reason=not_ready",b.player);continue;}if(diamondCount(winner)<b.amount){LOGGER.info("BRINDIE_AWARD skipped player={} reason=cannot_pay bid={}",b.player,b.amount);continue;}Mob m=npc();if(m==null&&tagged!=null){state.npc=tagged.getUUID().toString();m=tagged;}if(m==null&&!state.npc.isEmpty()&&state.lastSet){loadRecordedChunk();m=npc();}boolean reused=false;if(m!=null){guard(m);Vec3 dest=landing(m,winner.blockPosition(),winner);if(dest==null||!m.teleportTo(server.overworld(),dest.x,dest.y,dest.z,Set.of(),m.getYRot(),m.getXRot(),false)){LOGGER.info("BRINDIE_AWARD skipped player={} reason=no_landing_reuse",b.player);continue;}rememberPos(m);follow(m,winner);combatMob=null;combatMode="";reused=true;LOGGER.info("BRINDIE_REUSE npc={} employer={} at={}",state.npc,winner.getUUID(),dest);}else{takeDiamonds(winner,b.amount);try{m=spawnFor(winner);}catch(Exception ex){refundDiamonds(winner,b.amount);LOGGER.error("BRINDIE_AWARD spawn failed for {}",b.player,ex);continue;}if(m==null){refundDiamonds(winner,b.amount);LOGGER.info("BRINDIE_AWARD skipped player={} reason=no_landing_or_add_failed",b.player);if("RECOVERY".equals(state.phase))break;continue;}}if(reused)takeDiamonds(winner,b.amount);state.employer=winner.getUUID().toString();state.employerName=winner.getGameProfile().name();state.diamondsPaid=b.amount;state.contractStartTick=tick;state.totalContracts+=1;state.lastEmployer=state.employer;state.phase="CONTRACTED";state.bids=new ArrayList<>();save();broadcast(state.employerName+" wins my contract at "+b.amount+" diamonds. Professional to the last swing.");tell(winner,"Contract sealed at "+b.amount+" diamonds. Use /brindie release when you're done with me.");LOGGER.info("BRINDIE_CONTRACT employer={} diamonds={} npc={}",state.employer,b.amount,state.npc);return;}if("RECOVERY".equals(state.phase))return;state.bids=new ArrayList<>();state.phase="AVAILABLE";save();broadcast("No valid contract this round — the bidding window closed with no bidder able to pay. Call me again when you're ready.");LOGGER.info("BRINDIE_AWARD no_valid_bidder");}

    /**
     * Builds the NPC from the preset's data compound without its UUID, owner data and passengers,
     * then gives it a random UUID. The id is saved before the entity is added and cleared if
     * addFreshEntity fails. It returns null with no landing or when RECOVERY shows after the save.
     * Read, parse and wrong-type errors are thrown, and award refunds for them.
     */
    Mob spawnFor(ServerPlayer p)throws Exception{net.minecraft.nbt.CompoundTag tag=net.minecraft.nbt.TagParser.parseCompoundFully(Files.readString(Path.of(PRESET_PATH))).getCompoundOrEmpty("data").copy();tag.remove("UUID");tag.remove("Owner");tag.remove("OwnerData");tag.remove("Passengers");Entity entity=EntityType.loadEntityRecursive(tag,server.overworld(),new EntitySpawnRequest(EntitySpawnReason.COMMAND,false),e->e);if(entity instanceof Mob m&&m instanceof EasyNPC){Vec3 target=landing(m,p.blockPosition(),p);if(target==null)return null;m.setUUID(UUID.randomUUID());m.setPos(target);m.addTag(TAG);state.npc=m.getUUID().toString();save();if("RECOVERY".equals(state.phase))return null;guard(m);follow(m,p);if(!server.overworld().addFreshEntity(m)){state.npc="";save();return null;}rememberPos(m);combatMob=null;combatMode="";LOGGER.info("BRINDIE_SPAWN npc={} employer={} at={}",state.npc,p.getUUID(),target);return m;}throw new IOException("Preset is not EasyNPC mob");}
    /**
     * Loads the preset the same way as spawnFor, but places the NPC around an anchor with no
     * caller. When the ring search fails, the anchor block itself gets the same floor, fluid,
     * claim and collision checks. Success saves AVAILABLE with the new id and position. If the
     * entity cannot be added, both the id and lastSet are cleared, so the next attempt anchors on
     * the world respawn point.
     */
    Mob createStandby(BlockPos anchor)throws Exception{net.minecraft.nbt.CompoundTag tag=net.minecraft.nbt.TagParser.parseCompoundFully(Files.readString(Path.of(PRESET_PATH))).getCompoundOrEmpty("data").copy();tag.remove("UUID");tag.remove("Owner");tag.remove("OwnerData");tag.remove("Passengers");Entity entity=EntityType.loadEntityRecursive(tag,server.overworld(),new EntitySpawnRequest(EntitySpawnReason.COMMAND,false),e->e);if(entity instanceof Mob m&&m instanceof EasyNPC){Vec3 target=landing(m,anchor,null);if(target==null){ServerLevel level=server.overworld();Vec3 v=Vec3.atBottomCenterOf(anchor);AABB box=m.getBoundingBox().move(v.x-m.getX(),v.y-m.getY(),v.z-m.getZ());String floor=BuiltInRegistries.BLOCK.getKey(level.getBlockState(anchor.below()).getBlock()).toString();if(level.hasChunkAt(anchor)&&arrivalPermitted(m,anchor,null)&&level.getWorldBorder().isWithinBounds(anchor)&&level.getBlockState(anchor.below()).isFaceSturdy(level,anchor.below(),Direction.UP)&&level.getFluidState(anchor).isEmpty()&&level.getFluidState(anchor.below()).isEmpty()&&!floor.contains("magma")&&!floor.contains("campfire")&&!floor.contains("cactus")&&level.noCollision(m,box)&&level.getEntities(m,box).isEmpty())target=v;}if(target==null)return null;m.setUUID(UUID.randomUUID());m.setPos(target);m.addTag(TAG);state.npc=m.getUUID().toString();state.phase="AVAILABLE";rememberPos(m);save();guard(m);if(!server.overworld().addFreshEntity(m)){state.npc="";state.lastSet=false;save();return null;}combatMob=null;combatMode="";LOGGER.info("BRINDIE_STANDBY_CREATE npc={} at={}",state.npc,target);return m;}throw new IOException("Preset is not EasyNPC mob");}
    /**
     * Runs only when AVAILABLE with no recorded NPC, and adopts an already tagged NPC before
     * spawning. The anchor is the last position, or the overworld respawn point if none is
     * recorded; (int) truncates toward zero, so x = -3.7 anchors at -3. A false return makes pulse
     * retry 200 ticks later.
     */
    boolean autoCreate(){if(state.npc.isEmpty()&&"AVAILABLE".equals(state.phase)){Mob tagged=taggedBrindie();if(tagged!=null){state.npc=tagged.getUUID().toString();rememberPos(tagged);save();guard(tagged);guardApplied=true;LOGGER.info("BRINDIE_AUTOCREATE adopted tagged npc={}",state.npc);return true;}BlockPos anchor=state.lastSet?BlockPos.containing((int)state.lastX,(int)state.lastY,(int)state.lastZ):server.overworld().getRespawnData().pos();try{Mob m=createStandby(anchor);if(m==null){LOGGER.error("BRINDIE autocreate failed: no safe unclaimed ground at anchor; retrying in 200 ticks (award-spawn still works)");return false;}guardApplied=true;return true;}catch(Exception ex){LOGGER.error("BRINDIE autocreate failed: {}",ex.getClass().getSimpleName());LOGGER.error("Autocreate",ex);return false;}}return false;}
    /**
     * Runs once the DEAD timer has expired. Success clears deathGameTime and returns to AVAILABLE;
     * failure stays DEAD, and pulse retries 1200 game ticks later.
     */
    boolean respawnToStandby(){BlockPos anchor=state.lastSet?BlockPos.containing((int)state.lastX,(int)state.lastY,(int)state.lastZ):server.overworld().getRespawnData().pos();try{Mob m=createStandby(anchor);if(m==null){LOGGER.warn("BRINDIE respawn failed: no safe unclaimed ground at anchor; retrying");return false;}state.deathGameTime=0;state.phase="AVAILABLE";save();guardApplied=true;LOGGER.info("BRINDIE respawn npc={} standby",state.npc);return true;}catch(Exception ex){LOGGER.error("BRINDIE respawn failed: {}",ex.getClass().getSimpleName());return false;}}
    /**
     * Every end of a live contract comes here, so each one adds a career contract. A present NPC
     * goes back to standby with no follow, no target, full gear refreshed and its position kept,
     * while a missing NPC has its id cleared. diamondsPaid is reset without refund, and the
     * broadcast is sent only for the logout reason.
     */
    void endContract(String reason){int tierBefore=careerTier();state.careerContracts+=1;if(careerTier()>tierBefore)logTierUp(careerTier());Mob m=npc();if(m!=null){follow(m,null);m.setTarget(null);m.getNavigation().stop();equipGear(m);rememberPos(m);LOGGER.info("BRINDIE_STANDBY npc={} reason={}",state.npc,reason);}else state.npc="";combatMob=null;combatMode="";state.employer="";state.employerName="";state.diamondsPaid=0;state.bids=new ArrayList<>();state.phase="AVAILABLE";save();if("logout".equals(reason))broadcast("My employer has headed home — my contract ends, and I'm available again.");}
    /**
     * Only the current employer may release, and a release during a fight reported by combatBusy
     * changes nothing and returns 0.
     */
    int release(ServerPlayer p){if(!"CONTRACTED".equals(state.phase)||!p.getUUID().toString().equals(state.employer)){tell(p,"You don't hold my current contract.");return 0;}Mob live=npc();if(live!=null&&combatBusy(live,p)){tell(p,"We're mid-fight — I'll finish this trouble first, then you can release me.");return 0;}LOGGER.info("BRINDIE_CONTRACT ended reason=release employer={}",p.getUUID());tell(p,"Contract closed. Pleasure doing business — call again when the road calls.");endContract("release");return 1;}

    /**
     * Runs once per server tick after the counter advances. Standby creation first runs at tick
     * 100, and guard runs once per start on the found NPC. DEAD stamps an unset death time, then
     * respawns after RESPAWN_TICKS. EVALUATE_BIDS renews the recorded NPC's chunk ticket every 20
     * ticks and awards when the window closes. CONTRACTED
     * reloads the NPC's chunk while it is missing and reverts to AVAILABLE after 400 ticks without
     * counting a contract; it ends on employer absence, refreshes gear every 20 ticks and assists
     * a ready employer.
     */
    void pulse(){tick++;if(server==null)return;if(tick%1200==0){threats.values().removeIf(until->until<tick);combat.values().removeIf(last->tick-last>=30*20);}if((autoCreatePending&&tick>=100)||(autoCreateRetryTick>0&&tick>=autoCreateRetryTick&&"AVAILABLE".equals(state.phase)&&state.npc.isEmpty())){autoCreatePending=false;autoCreateRetryTick=-1;if(!autoCreate())autoCreateRetryTick=tick+200;}if(!guardApplied){Mob live=npc();if(live!=null){guard(live);guardApplied=true;}}if("DEAD".equals(state.phase)){long now=server.overworld().getGameTime();if(state.deathGameTime<=0){state.deathGameTime=now;save();return;}if(now-state.deathGameTime>=RESPAWN_TICKS&&now>=nextRespawnTry){if(respawnToStandby())nextRespawnTry=-1;else nextRespawnTry=now+1200;}return;}if("EVALUATE_BIDS".equals(state.phase)&&tick%20==0&&!state.npc.isEmpty()&&state.lastSet)loadRecordedChunk();if("EVALUATE_BIDS".equals(state.phase)&&tick>=state.windowEndsTick){award();return;}if("CONTRACTED".equals(state.phase)){Mob m=npc();if(m==null){if(state.lastSet)loadRecordedChunk();if(missingSince<0)missingSince=tick;if(tick-missingSince>400){LOGGER.warn("BRINDIE_RECONCILE npc_missing employer={} -> AVAILABLE",state.employer);missingSince=-1;state.npc="";state.employer="";state.employerName="";state.diamondsPaid=0;state.phase="AVAILABLE";save();}return;}missingSince=-1;rememberPos(m);ServerPlayer employer=player(state.employer);if(employer==null){LOGGER.info("BRINDIE_CONTRACT ended reason=employer_offline employer={}",state.employer);endContract("logout");return;}if(tick%20==0){if(careerTier()!=appliedTier)equipGear(m);else equipGearIfMissing(m);}if(ready(employer))assist(m);return;}if("AVAILABLE".equals(state.phase)){Mob m=npc();if(m!=null){missingSince=-1;rememberPos(m);if(tick%20==0&&state.lastSet)loadRecordedChunk();return;}if(!state.npc.isEmpty()){if(state.lastSet)loadRecordedChunk();if(missingSince<0)missingSince=tick;if(tick-missingSince>400){LOGGER.warn("BRINDIE_RECONCILE standby_missing -> npc cleared");missingSince=-1;state.npc="";save();}}}}

    /**
     * Null when the command source is not a player entity, as for the server console.
     */
    static ServerPlayer playerOf(CommandContext<CommandSourceStack> ctx){return ctx.getSource().getEntity() instanceof ServerPlayer p?p:null;}
    /**
     * call, bid, release and status are open to every source, while the admin branch needs
     * gamemaster permission. admin reset discards the tagged NPC and clears the run state and last
     * position, but keeps career counts and total contracts. combatcheck reports pvpDenied for a
     * named player, where an empty reason means allowed once a threat exists.
     */
    void registerCommands(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher){LiteralArgumentBuilder<CommandSourceStack>root=Commands.literal("brindie");root.then(Commands.literal("call").executes(c->{ServerPlayer p=playerOf(c);if(p==null){c.getSource().sendFailure(Component.literal("Brindie: only a player can call."));return 0;}return call(p);}));root.then(Commands.literal("bid").then(Commands.argument("amount",IntegerArgumentType.integer(1,1_000_000)).executes(c->{ServerPlayer p=playerOf(c);if(p==null){c.getSource().sendFailure(Component.literal("Brindie: only a player can bid."));return 0;}return bid(p,IntegerArgumentType.getInteger(c,"amount"));})));root.then(Commands.literal("release").executes(c->{ServerPlayer p=playerOf(c);if(p==null){c.getSource().sendFailure(Component.literal("Brindie: only a player can release."));return 0;}return release(p);}));root.then(Commands.literal("status").executes(c->{c.getSource().sendSuccess(()->Component.literal(statusSummary()),false);return 1;}));root.then(Commands.literal("admin").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.literal("end").executes(c->{if(!"CONTRACTED".equals(state.phase)){c.getSource().sendFailure(Component.literal("Brindie: no live contract to end."));return 0;}LOGGER.info("BRINDIE_CONTRACT ended reason=admin");endContract("admin");c.getSource().sendSuccess(()->Component.literal("Brindie contract ended by admin."),false);return 1;})).then(Commands.literal("reset").executes(c->{Mob tagged=taggedBrindie();if(tagged!=null)tagged.discard();combatMob=null;combatMode="";state.npc="";state.employer="";state.employerName="";state.diamondsPaid=0;state.bids=new ArrayList<>();state.lastX=state.lastY=state.lastZ=0;state.lastSet=false;state.deathGameTime=0;state.fault="";state.phase="AVAILABLE";save();c.getSource().sendSuccess(()->Component.literal("Brindie state reset to AVAILABLE."),false);return 1;})).then(Commands.literal("combatcheck").then(Commands.argument("player",StringArgumentType.word()).executes(c->{ServerPlayer target=server.getPlayerList().getPlayerByName(StringArgumentType.getString(c,"player"));Mob m=npc();ServerPlayer employer=player(state.employer);String reason=m==null?"npc_missing":CombatRules.pvpDenied(employer,target,m);c.getSource().sendSuccess(()->Component.literal("Brindie PvP guard: "+(reason.isEmpty()?"allowed by current providers (requires active threat)":reason)),false);return 1;}))));dispatcher.register(root);}
}
