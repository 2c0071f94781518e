/*
 * Server-to-client "form update": which form to draw the NPC with this UUID in. The form travels
 * as the LexiForms name, so a client that does not know it falls back to drawing her as herself.
 */
package keith.lexifae;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Registered by both entrypoints through registerType(), which lets only the first call through.
 */
public record LexiFormPayload(UUID npc, String form) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<LexiFormPayload> TYPE =
			new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(LexiFae.MOD_ID, "form"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LexiFormPayload> CODEC = StreamCodec.composite(
			UUIDUtil.STREAM_CODEC, LexiFormPayload::npc,
			ByteBufCodecs.STRING_UTF8, LexiFormPayload::form,
			LexiFormPayload::new);
	private static boolean registered;

	public static synchronized void registerType() {
		// The type registry refuses a second registration of one type.
		if (registered) return;
		registered = true;
		PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
	}

	@Override
	public Type<LexiFormPayload> type() { return TYPE; }
}
