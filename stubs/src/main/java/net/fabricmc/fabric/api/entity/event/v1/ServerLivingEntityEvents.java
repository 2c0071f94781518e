// Stand-in for Fabric API's ServerLivingEntityEvents (ALLOW_*: all must allow, the first false wins): only what this project calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(hs -> (e, s, a) -> {
        for (AllowDamage h : hs) if (!h.allowDamage(e, s, a)) return false;
        return true;
    });
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(hs -> (e, s, a) -> {
        for (AllowDeath h : hs) if (!h.allowDeath(e, s, a)) return false;
        return true;
    });

    public interface AllowDamage { boolean allowDamage(LivingEntity entity, DamageSource source, float amount); }
    public interface AllowDeath { boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount); }
}
