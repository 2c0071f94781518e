// Stand-in for Fabric API's PacketSender: only what this project calls.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
