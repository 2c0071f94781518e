// Stand-in for EasyNPC's ObjectiveDataCapable: only what this project calls.
package de.markusbordihn.easynpc.entity.easynpc.data;

import de.markusbordihn.easynpc.data.objective.ObjectiveDataEntry;
import de.markusbordihn.easynpc.data.objective.ObjectiveType;

public interface ObjectiveDataCapable<E> {
    boolean hasObjective(ObjectiveType type);
    void removeCustomObjective(ObjectiveType type);
    void addOrUpdateCustomObjective(ObjectiveDataEntry entry);
}
