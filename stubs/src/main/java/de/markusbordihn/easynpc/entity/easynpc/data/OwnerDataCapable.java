// Stand-in for EasyNPC's OwnerDataCapable: only what this project calls.
package de.markusbordihn.easynpc.entity.easynpc.data;

import java.util.UUID;

public interface OwnerDataCapable<E> {
    boolean hasNPCOwner();
    void setNPCOwnerUUID(UUID owner);
}
