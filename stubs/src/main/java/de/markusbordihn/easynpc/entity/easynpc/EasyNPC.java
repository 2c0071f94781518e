// Stand-in for EasyNPC's EasyNPC marker: only what this project calls.
package de.markusbordihn.easynpc.entity.easynpc;

public interface EasyNPC {}
