/*
 * Tracks which animal form each NPC should be drawn as on the client, and swaps that NPC's render
 * state for one built from a dummy entity of the form's type. update stores or clears an entry in
 * FORMS keyed by UUID. trySubstitute reads that entry each time an entity is extracted, fetches or
 * creates the cached dummy through dummyFor, copies her pose into it with poseLike, then asks the
 * dummy's own renderer for a state. Dummies are shared per form, so posing and state creation must
 * run back to back for each entity.
 */
package keith.lexifae.client;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import keith.lexifae.LexiEntities;
import keith.lexifae.LexiFae;
import keith.lexifae.LexiForms;
import keith.lexifae.mixin.client.WalkAnimationStateAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side render substitution. Holds NPC-entity-UUID → chosen [LexiForms] from the
 * [LexiFormPayload] "form update" channel.
 *
 * Substitution is called from the extractEntity mixin: a cached dummy of the form's registered
 * type is posed like the NPC, and its renderer's createRenderState(dummy, partialTick) is
 * returned in place of the NPC's own state.
 *
 * Every step is defended diagnostically: an exception inside the substitution returns "not
 * handled" (vanilla render) and logs one line, per-form first occurrence only.
 */
public final class LexiClientForms {

    /** NPC entity UUID → chosen animal form. [LexiForms.FAE] is never stored (human = no override). */
    private static final Map<UUID, LexiForms> FORMS = new ConcurrentHashMap<>();

    /** Cached per-form dummy entities, reused across frames/entities. Created lazily against the
     *  current level. */
    private static final Map<LexiForms, Entity> DUMMIES = new EnumMap<>(LexiForms.class);

    /** Diagnostics: the last updated NPC and first-occurrence guards for the LEXI_DIAG log lines. */
    private static volatile UUID watchedUuid;
    /**
     * Set on the first trySubstitute call only, as a sign that the render hook is firing at all.
     */
    private static volatile boolean mixinAliveLogged;
    /**
     * Keyed by NPC UUID, unlike the sets below, which are keyed by form, so each watched NPC gets
     * its own single lookup line.
     */
    private static final Set<UUID> lookupLogged =
            ConcurrentHashMap.newKeySet();
    private static final Set<LexiForms> dummyLogged =
            ConcurrentHashMap.newKeySet();
    private static final Set<LexiForms> rendererLogged =
            ConcurrentHashMap.newKeySet();
    private static final Set<LexiForms> stateLogged =
            ConcurrentHashMap.newKeySet();
    /**
     * FAE also serves as the key for failures raised before a form was looked up, since FAE is
     * never a stored form.
     */
    private static final Set<LexiForms> failLogged =
            ConcurrentHashMap.newKeySet();

    private LexiClientForms() {}

    /** [LexiFormPayload] receiver funnels here. */
    static void update(UUID npc, String formName) {
        // A null UUID is ignored and leaves both the map and watchedUuid untouched.
        if (npc == null) return;
        // Only the most recently updated NPC is watched, so lookup lines appear for that one
        // alone.
        watchedUuid = npc;
        LexiForms resolved = LexiForms.fromName(formName);
        // Unknown names, for which fromName gives null, are treated like FAE: the entry is removed
        // so vanilla renders her. Removing an absent key has no effect, so repeated FAE updates
        // change nothing.
        if (resolved == null || resolved == LexiForms.FAE) {
            FORMS.remove(npc); // human disguise or unknown: no render override
            LexiFae.LOGGER.info("LEXI_DIAG update npc={} form={} stored=FAE/cleared mapSize={}",
                    npc, formName, FORMS.size());
        } else {
            // put replaces any earlier form, so the last update received wins.
            FORMS.put(npc, resolved);
            LexiFae.LOGGER.info("LEXI_DIAG update npc={} form={} stored={} mapSize={}",
                    npc, formName, resolved.name(), FORMS.size());
        }
    }

    /**
     * Returns the substitute state for an entity with a synced animal form, or null to let vanilla
     * render the entity. Any failure is logged once per form and yields null.
     */
    public static EntityRenderState trySubstitute(EntityRenderDispatcher dispatcher, Entity entity, float partialTick) {
        if (!mixinAliveLogged) {
            mixinAliveLogged = true;
            LexiFae.LOGGER.info("LEXI_DIAG mixin extractEntity reached (first entity type={})",
                    entity.getType());
        }
        LexiForms form = null;
        try {
            form = FORMS.get(entity.getUUID());
            UUID watched = watchedUuid;
            // add returns true only the first time, so each UUID's lookup is logged once. For
            // example, after updates for A then B, later lookups of A log nothing because A is no
            // longer watched.
            if (watched != null && watched.equals(entity.getUUID()) && lookupLogged.add(entity.getUUID())) {
                LexiFae.LOGGER.info("LEXI_DIAG lookup uuid={} result={}", entity.getUUID(),
                        (form == null) ? "MISS (no synced animal form for her)" : "HIT form=" + form.name());
            }
            // A miss is the usual case for ordinary entities; null keeps the vanilla render path.
            if (form == null) return null;
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null || entity.level() != level) return null; // stale client level guard

            Entity dummy = dummyFor(form, level);
            if (dummy == null) return null; // type not in registry

            // The shared dummy is overwritten here for each NPC, so its state must be created
            // before the next entity of the same form is posed.
            poseLike(dummy, entity);

            // Looking the renderer up by the dummy rather than by her is what yields the form's
            // renderer and model.
            EntityRenderer<?, ?> renderer = dispatcher.getRenderer(dummy);
            if (rendererLogged.add(form)) {
                LexiFae.LOGGER.info("LEXI_DIAG renderer form={} renderer={}",
                        form.name(), (renderer == null) ? "null" : renderer.getClass().getName());
            }
            if (renderer == null) return null; // renderer not registered on the client
            // The renderer was resolved for the dummy itself, so the raw call is type-safe.
            @SuppressWarnings({"unchecked", "rawtypes"})
            EntityRenderer typed = (EntityRenderer) renderer;
            // The state is filled from the dummy's freshly mirrored fields, so its class belongs
            // to the form's renderer, for example an OwlRenderState for OWL, and it is returned in
            // place of her own.
            EntityRenderState substituteState = typed.createRenderState(dummy, partialTick);
            if (stateLogged.add(form)) {
                LexiFae.LOGGER.info("LEXI_DIAG state form={} state={} stateEntityType={}",
                        form.name(), (substituteState == null) ? "null" : substituteState.getClass().getName(),
                        (substituteState == null) ? "null" : String.valueOf(substituteState.entityType));
            }
            return substituteState;
        } catch (Throwable t) {
            // Throwable is caught, so even errors leave the frame on the vanilla path rather than
            // propagating into rendering.
            LexiForms key = (form != null) ? form : LexiForms.FAE;
            if (failLogged.add(key)) {
                LexiFae.LOGGER.warn("LEXI_DIAG substitute THREW form={} (first occurrence only; pass-through continues)",
                        key.name(), t);
            }
            return null;
        }
    }

    /** Lazily create (and cache per form) a level-owned dummy of the form's type. */
    private static Entity dummyFor(LexiForms form, ClientLevel level) {
        Entity dummy = DUMMIES.get(form);
        // A cached dummy is reused only while it belongs to the current level; after a level
        // change a new one is created and replaces it in the map.
        if (dummy != null && dummy.level() == level) return dummy;
        // OWL comes straight from LexiEntities; every other form resolves its registryId string
        // through the entity registry.
        EntityType<?> type = (form == LexiForms.OWL)
                ? LexiEntities.OWL
                : BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(form.registryId()));
        if (type == null) {
            if (dummyLogged.add(form)) {
                LexiFae.LOGGER.info("LEXI_DIAG dummy form={} typeId={} typeFound=false",
                        form.name(), form.registryId());
            }
            return null;
        }
        dummy = type.create(level, EntitySpawnReason.COMMAND);
        if (dummyLogged.add(form)) {
            LexiFae.LOGGER.info("LEXI_DIAG dummy form={} typeId={} typeFound=true created={}",
                    form.name(), form.registryId(), (dummy == null) ? "null" : dummy.getClass().getName());
        }
        // A null from create is not cached, so the next frame tries again, though dummyLogged
        // keeps that retry from being logged.
        if (dummy != null) DUMMIES.put(form, dummy);
        return dummy;
    }

    /**
     * Mirror the positional state the animal renderers read (position lerp, rotations, limb
     * swing, tick count) from her so the substitute animates as a continuation of her.
     */
    private static void poseLike(Entity dummy, Entity her) {
        // Her id is copied too, so the dummy reports the same id as her while it is rendered.
        dummy.setId(her.getId());
        dummy.setPos(her.getX(), her.getY(), her.getZ());
        // Both previous-position fields are copied because renderers interpolate between old and
        // current values using partialTick. Since one dummy serves every NPC of the form, leaving
        // them would lerp from the previous NPC's position.
        dummy.xo = her.xo; dummy.yo = her.yo; dummy.zo = her.zo;
        dummy.xOld = her.xOld; dummy.yOld = her.yOld; dummy.zOld = her.zOld;
        dummy.setYRot(her.getYRot());
        dummy.yRotO = her.yRotO;
        dummy.setXRot(her.getXRot());
        dummy.xRotO = her.xRotO;
        // tickCount carries her age, so time-driven animation continues from hers.
        dummy.tickCount = her.tickCount;
        dummy.setOnGround(her.onGround());

        // Body, head, walk and name data are mirrored only when both are LivingEntity; otherwise
        // only the base fields above are set.
        if (dummy instanceof LivingEntity dl
                && her instanceof LivingEntity hl) {
            dl.yBodyRot = hl.yBodyRot;
            dl.yBodyRotO = hl.yBodyRotO;
            dl.yHeadRot = hl.yHeadRot;
            dl.yHeadRotO = hl.yHeadRotO;
            // Copy the walk-animation lerp inputs through the accessor mixin.
            WalkAnimationStateAccessor src =
                    (WalkAnimationStateAccessor) hl.walkAnimation;
            WalkAnimationStateAccessor dst =
                    (WalkAnimationStateAccessor) dl.walkAnimation;
            dst.lexi$setSpeedOld(src.lexi$getSpeedOld());
            dst.lexi$setSpeed(src.lexi$getSpeed());
            dst.lexi$setPosition(src.lexi$getPosition());
            dst.lexi$setPositionScale(src.lexi$getPositionScale());
            // Show her name above the substitute.
            dl.setCustomName(hl.getName());
            // The name stays on the shared dummy until the next NPC's pose overwrites it.
            dl.setCustomNameVisible(true);
        }
    }
}
