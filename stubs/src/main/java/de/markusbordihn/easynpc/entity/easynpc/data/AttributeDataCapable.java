// Stand-in for EasyNPC's AttributeDataCapable: only what this project calls.
package de.markusbordihn.easynpc.entity.easynpc.data;

import de.markusbordihn.easynpc.data.attribute.EntityAttributes;

public interface AttributeDataCapable<E> {
    EntityAttributes getEntityAttributes();
    void refreshEntityAttributes();
}
