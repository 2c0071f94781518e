// Stand-in for Minecraft's Inventory (36 storage slots, 36-39 armour, 40 offhand): only what this project calls.
package net.minecraft.world.entity.player;

import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    private int selected;

    public Inventory() { super(41); }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }
    public boolean add(ItemStack stack) {
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack cur = getItem(i);
            if (cur.isEmpty() || !ItemStack.isSameItemSameComponents(cur, stack)) continue;
            int move = Math.min(cur.getMaxStackSize() - cur.getCount(), stack.getCount());
            if (move > 0) { cur.grow(move); stack.shrink(move); }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (!getItem(i).isEmpty()) continue;
            ItemStack put = stack.copy();
            put.setCount(Math.min(stack.getMaxStackSize(), stack.getCount()));
            setItem(i, put);
            stack.shrink(put.getCount());
        }
        // This gives true only when the whole stack fitted, while Minecraft's add returns true
        // when any of it did.
        return stack.isEmpty();
    }
    /**
     * The prediction is ignored and leftovers stay in the stack, whereas Minecraft drops what does
     * not fit.
     */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) { add(stack); }
}
