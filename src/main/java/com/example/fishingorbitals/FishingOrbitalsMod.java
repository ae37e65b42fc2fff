/*
 * Turns fishing rods into delayed, component-tagged payloads: a ring burst of primed TNT dropped
 * from above, a column of explosions straight down, a pack of tamed wolves, or a one-time teleport
 * to stored coordinates. Rods come from the moderator-only /osc command or from two custom
 * crafting recipes gated by a runtime flag, and each rod's kind lives in its custom name, item
 * model and custom data, decoded again by getPayload and getStasisTarget on every use. The use
 * handler only queues work into static pending collections; an end-of-server-tick handler counts
 * each entry down, runs it, and breaks the single-use rod that fired. Nuke shots force-load a disc
 * of chunks under reference counts that are released after a hold time or when the server stops.
 */
package com.example.fishingorbitals;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FishingOrbitalsMod implements ModInitializer {
	/**
	 * Serves as the namespace of the recipe serializer ids and every item model id, and
	 * getNukeRingCount depends on it as the prefix of nuke model ids.
	 */
	public static final String MOD_ID = "uuaccurateosc";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Rod names are compared exactly against the stack's custom name string in getPayload, so a
	 * rod renamed to anything else stops firing.
	 */
	private static final String NUKE_NAME = "Nuke Shot";
	private static final String STAB_NAME = "Stab Shot";
	private static final String WOLVES_NAME = "Wolf Rod";
	/**
	 * Used only to build the stasis rod's display name; a stasis rod is recognised by its custom
	 * data and model, never by this text.
	 */
	private static final String STASIS_NAME_PREFIX = "Stasis Chamber";
	private static final int DEFAULT_NUKE_RINGS = 10;
	private static final int MIN_NUKE_RINGS = 1;
	private static final int MAX_NUKE_RINGS = 10;
	/**
	 * Tick delays count server ticks from the use click to the effect; at the usual 20 ticks per
	 * second, 20 is one second.
	 */
	private static final int NUKE_DELAY_TICKS = 20;
	private static final int WOLVES_DELAY_TICKS = 10;
	private static final int DEFAULT_WOLF_COUNT = 100;
	private static final int MIN_WOLF_COUNT = 1;
	private static final int MAX_WOLF_COUNT = 250;
	private static final double WOLF_SPAWN_RADIUS = 1.0D;
	private static final int STAB_DELAY_TICKS = 20;
	private static final int STAB_EXPLOSIONS_PER_LEVEL = 2;
	private static final float STAB_EXPLOSION_POWER = 4.0F;
	/**
	 * Players take a quarter of the usual explosion knockback from stab blasts; every other entity
	 * keeps the default multiplier.
	 */
	private static final ExplosionDamageCalculator STAB_PLAYER_KNOCKBACK_25_CALCULATOR = new ExplosionDamageCalculator() {
		@Override
		public float getKnockbackMultiplier(Entity entity) {
			return entity instanceof Player ? 0.25F : super.getKnockbackMultiplier(entity);
		}
	};
	private static final double STAB_EXPLOSION_KNOCKBACK_MULTIPLIER = 0.25D;
	private static final int STASIS_DELAY_TICKS = 5;

	/**
	 * Checked by both recipes' matches and toggled by /osc craftable; starts false each time the
	 * class loads, since nothing here saves it.
	 */
	private static boolean orbitalCraftingEnabled = false;

	/**
	 * Assigned in registerRecipeSerializers and handed back by the recipes' getSerializer, so they
	 * are null until onInitialize has run.
	 */
	private static RecipeSerializer<? extends CustomRecipe> NUKE_SHOT_RECIPE_SERIALIZER;
	private static RecipeSerializer<? extends CustomRecipe> STAB_SHOT_RECIPE_SERIALIZER;

	/**
	 * Ring index i moves outward at (value - 1) / 100 * NUKE_SPREAD blocks per tick: ring 1 (7)
	 * gives 0.06 * 1.8 = 0.108, ring 10 (95) gives 0.94 * 1.8 = 1.692.
	 */
	private static final int[] NUKE_RING_VALUES = {7, 15, 25, 35, 45, 55, 65, 75, 85, 95};

	/**
	 * Together with STAB_NAME this model marks a stab rod; getPayload requires both.
	 */
	private static final Identifier STAB_ITEM_MODEL = Identifier.fromNamespaceAndPath(MOD_ID, "stab_shot");
	private static final Identifier STASIS_BREAKABLE_ITEM_MODEL = Identifier.fromNamespaceAndPath(MOD_ID, "stasis_breakable");
	private static final Identifier STASIS_UNBREAKABLE_ITEM_MODEL = Identifier.fromNamespaceAndPath(MOD_ID, "stasis_unbreakable");
	/**
	 * Wolf and stasis rods set this model explicitly, and both decoders require it, so a plain rod
	 * without the component is not matched.
	 */
	private static final Identifier VANILLA_FISHING_ROD_MODEL = Identifier.fromNamespaceAndPath("minecraft", "fishing_rod");
	/**
	 * Reach of the crosshair fallback used when the bobber gives no target.
	 */
	private static final double CROSSHAIR_DISTANCE = 500.0D;
	private static final int NUKE_FUSE = 100;
	private static final int NUKE_CHUNK_RELEASE_BUFFER_TICKS = 40;
	/**
	 * 20 + 100 + 40 = 160 ticks: the nuke spawns after 20, its TNT bursts 100 ticks later, and the
	 * chunks stay forced 40 ticks beyond that.
	 */
	private static final int NUKE_CHUNK_HOLD_TICKS = NUKE_DELAY_TICKS + NUKE_FUSE + NUKE_CHUNK_RELEASE_BUFFER_TICKS;
	/**
	 * Bounds of the command argument only; giveNukeRod clamps the lower end to 0 so the shorter
	 * command forms can pass 0.
	 */
	private static final int MIN_ADDITIONAL_TNT_PER_RING = 1;
	private static final int MAX_ADDITIONAL_TNT_PER_RING = 250;
	/**
	 * Base TNT count for each ring index; each ring's total is this plus the rod's additional TNT
	 * per ring.
	 */
	private static final int[] DEFAULT_NUKE_TNT_PER_RING = {50, 70, 90, 100, 110, 120, 120, 120, 120, 130};
	/**
	 * Each ring puts round(total * 30 / 110) TNT at evenly spaced angles and the rest at random
	 * angles; ring 1 with no extra gives round(13.64) = 14 spaced and 36 random.
	 */
	private static final int DEFAULT_EXTRA_TNT_PER_RING = 30;
	private static final int DEFAULT_TOTAL_TNT_PER_RING = 110;
	private static final double NUKE_SPREAD = 1.8D;
	/**
	 * Every nuke TNT gets this small upward velocity on top of its outward speed.
	 */
	private static final double NUKE_VERTICAL_SPEED = 0.05D;
	/**
	 * Even-spaced TNT angles are nudged by up to this many radians either way.
	 */
	private static final double EXTRA_TNT_ANGLE_JITTER = 0.025D;
	private static final Random RANDOM = new Random();
	/**
	 * Keyed by player UUID, so a player can have one rod queued for breaking at a time; a second
	 * fire before the tick ends replaces the first entry.
	 */
	private static final Map<UUID, PendingBreak> PENDING_BREAKS = new HashMap<>();
	private static final List<PendingNuke> PENDING_NUKES = new ArrayList<>();
	private static final List<PendingNukeChunkRelease> PENDING_NUKE_CHUNK_RELEASES = new ArrayList<>();
	/**
	 * Per-level count of how many pending nukes hold each chunk; a chunk stays forced while its
	 * count is above zero, so overlapping nukes share chunks without unforcing each other's.
	 */
	private static final Map<ServerLevel, Map<ForcedNukeChunk, Integer>> FORCED_NUKE_CHUNK_REFERENCES = new HashMap<>();
	private static final List<PendingWolves> PENDING_WOLVES = new ArrayList<>();
	private static final List<PendingStab> PENDING_STABS = new ArrayList<>();
	private static final List<PendingStasis> PENDING_STASIS = new ArrayList<>();

	/**
	 * Chunk coordinates; as a record it has value equality and so works as a map key for the
	 * reference counts.
	 */
	private record ForcedNukeChunk(int x, int z) {
	}

	/**
	 * One release per nuke, carrying exactly the chunks that nuke took a reference on.
	 */
	private static final class PendingNukeChunkRelease {
		private final ServerLevel level;
		private final List<ForcedNukeChunk> chunks;
		private int ticksLeft;

		private PendingNukeChunkRelease(ServerLevel level, List<ForcedNukeChunk> chunks, int ticksLeft) {
			this.level = level;
			this.chunks = chunks;
			this.ticksLeft = ticksLeft;
		}
	}

	private static enum Payload {
		NUKE,
		STAB,
		WOLVES
	}

	/**
	 * ringOrWolfCount holds the ring count for NUKE, the wolf count for WOLVES and 0 for STAB;
	 * record equality lets breakPendingRods check that the held rod still decodes to the payload
	 * that fired.
	 */
	private record RodPayload(Payload payload, int ringOrWolfCount, int additionalTntPerRing) {
	}

	/**
	 * The hand is kept so the break hits the stack in the same hand that fired.
	 */
	private record PendingBreak(InteractionHand hand, RodPayload rodPayload) {
	}

	/**
	 * spawnY is already raised above the target block by scheduleNuke.
	 */
	private static final class PendingNuke {
		private final Level level;
		private final int centerX;
		private final int spawnY;
		private final int centerZ;
		private final int ringCount;
		private final int additionalTntPerRing;
		private int ticksLeft;

		private PendingNuke(Level level, int centerX, int spawnY, int centerZ, int ringCount, int additionalTntPerRing, int ticksLeft) {
			this.level = level;
			this.centerX = centerX;
			this.spawnY = spawnY;
			this.centerZ = centerZ;
			this.ringCount = ringCount;
			this.additionalTntPerRing = additionalTntPerRing;
			this.ticksLeft = ticksLeft;
		}
	}

	/**
	 * Only the owner's UUID is kept; the player is looked up again when the timer runs out, and
	 * the wolves are skipped if they are not online.
	 */
	private static final class PendingWolves {
		private final UUID ownerUuid;
		private final int wolfCount;
		private int ticksLeft;

		private PendingWolves(UUID ownerUuid, int wolfCount, int ticksLeft) {
			this.ownerUuid = ownerUuid;
			this.wolfCount = wolfCount;
			this.ticksLeft = ticksLeft;
		}
	}

	/**
	 * startY is the target block's Y; the stab blasts from there down to the bottom of the world.
	 */
	private static final class PendingStab {
		private final Level level;
		private final int targetX;
		private final int startY;
		private final int targetZ;
		private int ticksLeft;

		private PendingStab(Level level, int targetX, int startY, int targetZ, int ticksLeft) {
			this.level = level;
			this.targetX = targetX;
			this.startY = startY;
			this.targetZ = targetZ;
			this.ticksLeft = ticksLeft;
		}
	}

	/**
	 * Destination block coordinates; the player is looked up by UUID when the delay ends.
	 */
	private static final class PendingStasis {
		private final UUID playerUuid;
		private final int x;
		private final int y;
		private final int z;
		private int ticksLeft;

		private PendingStasis(UUID playerUuid, int x, int y, int z, int ticksLeft) {
			this.playerUuid = playerUuid;
			this.x = x;
			this.y = y;
			this.z = z;
			this.ticksLeft = ticksLeft;
		}
	}

	private record StasisTarget(int x, int y, int z) {
	}

	@Override
	public void onInitialize() {
		registerRecipeSerializers();
		registerCommands();
		registerRodUseHandler();
		registerTickHandler();
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> releaseAllNukeChunks());

		LOGGER.info("UU Accurate Orbital Strike Cannon by ExampleDev loaded.");
	}

	/**
	 * Both recipes use unit codecs over a singleton, so they carry no data of their own and read
	 * or write nothing.
	 */
	private static void registerRecipeSerializers() {
		NUKE_SHOT_RECIPE_SERIALIZER = Registry.register(
			BuiltInRegistries.RECIPE_SERIALIZER,
			Identifier.fromNamespaceAndPath(MOD_ID, "nuke_shot"),
			new RecipeSerializer<>(NukeShotRecipe.MAP_CODEC, NukeShotRecipe.STREAM_CODEC)
		);

		STAB_SHOT_RECIPE_SERIALIZER = Registry.register(
			BuiltInRegistries.RECIPE_SERIALIZER,
			Identifier.fromNamespaceAndPath(MOD_ID, "stab_shot"),
			new RecipeSerializer<>(StabShotRecipe.MAP_CODEC, StabShotRecipe.STREAM_CODEC)
		);
	}

	/**
	 * /osc needs moderator permission; subcommands toggle crafting or give a nuke, stab, wolf or
	 * stasis rod to the executing player, and getPlayerOrException makes each give fail when a
	 * non-player runs it.
	 */
	private static void registerCommands() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
			Commands.literal("osc")
				.requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
				.then(Commands.literal("craftable")
					.then(Commands.literal("false").executes(context -> {
						// Only changes the flag the recipes check; rods already crafted or given
						// are unaffected.
						orbitalCraftingEnabled = false;
						context.getSource().sendSuccess(() -> Component.literal("OSC crafting is now false."), false);
						return 1;
					}))
					.then(Commands.literal("true").executes(context -> {
						orbitalCraftingEnabled = true;
						context.getSource().sendSuccess(() -> Component.literal("OSC crafting is now true."), false);
						return 1;
					})))
				.then(Commands.literal("nuke")
					.executes(context -> giveNukeRod(context.getSource().getPlayerOrException(), DEFAULT_NUKE_RINGS, 0))
					.then(Commands.argument("rings", IntegerArgumentType.integer(MIN_NUKE_RINGS, MAX_NUKE_RINGS))
						.executes(context -> giveNukeRod(
							context.getSource().getPlayerOrException(),
							IntegerArgumentType.getInteger(context, "rings"),
							0
						))
						.then(Commands.argument(
								"additionalTnt",
								IntegerArgumentType.integer(MIN_ADDITIONAL_TNT_PER_RING, MAX_ADDITIONAL_TNT_PER_RING)
							)
							.executes(context -> giveNukeRod(
								context.getSource().getPlayerOrException(),
								IntegerArgumentType.getInteger(context, "rings"),
								IntegerArgumentType.getInteger(context, "additionalTnt")
							)))))
				.then(Commands.literal("stab")
					.executes(context -> giveStabRod(context.getSource().getPlayerOrException())))
				.then(Commands.literal("wolves")
					.executes(context -> giveWolvesRod(context.getSource().getPlayerOrException(), DEFAULT_WOLF_COUNT))
					.then(Commands.argument("count", IntegerArgumentType.integer(MIN_WOLF_COUNT, MAX_WOLF_COUNT))
						.executes(context -> giveWolvesRod(
							context.getSource().getPlayerOrException(),
							IntegerArgumentType.getInteger(context, "count")
						))))
				.then(Commands.literal("stasis")
					.then(Commands.argument("x", IntegerArgumentType.integer())
						.then(Commands.argument("y", IntegerArgumentType.integer())
							.then(Commands.argument("z", IntegerArgumentType.integer())
								.executes(context -> giveStasisRod(
									context.getSource().getPlayerOrException(),
									IntegerArgumentType.getInteger(context, "x"),
									IntegerArgumentType.getInteger(context, "y"),
									IntegerArgumentType.getInteger(context, "z")
								))))))));
	}

	/**
	 * The ring count is not kept in custom data but in the model path, for example "nuke_shot_3",
	 * which getNukeRingCount parses back; extra TNT goes in custom data under its own key.
	 */
	private static ItemStack createNukeRod(int ringCount, int additionalTntPerRing) {
		ItemStack rod = new ItemStack(Items.FISHING_ROD);
		rod.set(DataComponents.CUSTOM_NAME, Component.literal(NUKE_NAME).withStyle(style -> style.withItalic(true)));
		rod.set(DataComponents.ITEM_MODEL, getNukeItemModel(ringCount));

		CompoundTag customTag = new CompoundTag();
		customTag.putInt("nuke_additional_tnt_per_ring", additionalTntPerRing);
		rod.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));

		// Leaves the rod one damage point short of breaking, so the single hurtAndBreak after
		// firing destroys it.
		rod.setDamageValue(rod.getMaxDamage() - 1);
		return rod;
	}

	private static ItemStack createStabRod() {
		ItemStack rod = new ItemStack(Items.FISHING_ROD);
		rod.set(DataComponents.CUSTOM_NAME, Component.literal(STAB_NAME).withStyle(style -> style.withItalic(true)));
		rod.set(DataComponents.ITEM_MODEL, STAB_ITEM_MODEL);
		rod.setDamageValue(rod.getMaxDamage() - 1);
		return rod;
	}

	private static ItemStack createWolvesRod(int wolfCount) {
		// Same clamp as giveWolvesRod, so callers that skip that method still get a count in
		// 1..250.
		wolfCount = Math.max(MIN_WOLF_COUNT, Math.min(MAX_WOLF_COUNT, wolfCount));

		ItemStack rod = new ItemStack(Items.FISHING_ROD);
		rod.set(DataComponents.CUSTOM_NAME, Component.literal(WOLVES_NAME).withStyle(style -> style.withItalic(true)));
		rod.set(DataComponents.ITEM_MODEL, VANILLA_FISHING_ROD_MODEL);

		CompoundTag customTag = new CompoundTag();
		customTag.putInt("osc_wolf_count", wolfCount);
		rod.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));

		rod.setDamageValue(rod.getMaxDamage() - 1);
		return rod;
	}

	private static int giveNukeRod(ServerPlayer player, int ringCount, int additionalTntPerRing) throws CommandSyntaxException {
		ringCount = Math.max(MIN_NUKE_RINGS, Math.min(MAX_NUKE_RINGS, ringCount));
		// The lower bound here is 0, not MIN_ADDITIONAL_TNT_PER_RING, so the 0 passed by the
		// shorter command forms is kept.
		additionalTntPerRing = Math.max(0, Math.min(MAX_ADDITIONAL_TNT_PER_RING, additionalTntPerRing));

		ItemStack rod = createNukeRod(ringCount, additionalTntPerRing);

		// add returns false when the rod does not fit, and the rod is then dropped at the player
		// instead of being lost.
		boolean added = player.getInventory().add(rod);
		if (!added) {
			player.drop(rod, false);
		}

		// 1 is the command's success count.
		return 1;
	}

	private static int giveStabRod(ServerPlayer player) throws CommandSyntaxException {
		ItemStack rod = createStabRod();

		boolean added = player.getInventory().add(rod);
		if (!added) {
			player.drop(rod, false);
		}

		return 1;
	}

	private static int giveWolvesRod(ServerPlayer player, int wolfCount) throws CommandSyntaxException {
		wolfCount = Math.max(MIN_WOLF_COUNT, Math.min(MAX_WOLF_COUNT, wolfCount));

		ItemStack rod = createWolvesRod(wolfCount);

		boolean added = player.getInventory().add(rod);
		if (!added) {
			player.drop(rod, false);
		}

		return 1;
	}

	/**
	 * Unlike the other rods this one is built at full durability and is not queued for breaking;
	 * it becomes an ordinary rod after one use through convertStasisRodToNormal.
	 */
	private static int giveStasisRod(ServerPlayer player, int x, int y, int z) {
		ItemStack rod = new ItemStack(Items.FISHING_ROD);
		rod.set(
			DataComponents.CUSTOM_NAME,
			Component.literal(STASIS_NAME_PREFIX + " [" + x + " " + y + " " + z + "]")
				.withStyle(style -> style.withItalic(true))
		);
		rod.set(DataComponents.ITEM_MODEL, VANILLA_FISHING_ROD_MODEL);

		CompoundTag customTag = new CompoundTag();
		customTag.putInt("osc_stasis_x", x);
		customTag.putInt("osc_stasis_y", y);
		customTag.putInt("osc_stasis_z", z);
		rod.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));

		rod.setDamageValue(0);

		boolean added = player.getInventory().add(rod);
		if (!added) {
			player.drop(rod, false);
		}

		return 1;
	}

	/**
	 * For example, 4 rings gives the model id "uuaccurateosc:nuke_shot_4".
	 */
	private static Identifier getNukeItemModel(int ringCount) {
		return Identifier.fromNamespaceAndPath(MOD_ID, "nuke_shot_" + ringCount);
	}

	private static void registerRodUseHandler() {
		// Every path returns PASS, so vanilla casting and reeling still happen. A stasis rod acts
		// on the click that casts, when no bobber is out; the other rods act on the click that
		// reels in, when a bobber exists to aim with.
		UseItemCallback.EVENT.register((player, level, hand) -> {
			ItemStack heldStack = player.getItemInHand(hand);
			RodPayload rodPayload = getPayload(heldStack);
			StasisTarget stasisTarget = getStasisTarget(heldStack);
			if (rodPayload == null && stasisTarget == null) {
				return InteractionResult.PASS;
			}

			// Decoding above touches no state, so the client returns here before anything is
			// queued.
			if (level.isClientSide()) {
				return InteractionResult.PASS;
			}

			if (stasisTarget != null) {
				// No bobber out means this click casts; clicking to reel in a stasis rod's line
				// does nothing extra.
				if (player.fishing == null) {
					scheduleStasis(player.getUUID(), stasisTarget.x(), stasisTarget.y(), stasisTarget.z());
					// The rod is looked up again by hand and marked used at once, so it cannot
					// queue a second teleport.
					convertStasisRodToNormal(player.getItemInHand(hand));
				}

				return InteractionResult.PASS;
			}

			if (player.fishing == null) {
				return InteractionResult.PASS;
			}

			// Wolves appear around the player, so no target is needed and the player's own
			// position is passed.
			if (rodPayload.payload() == Payload.WOLVES) {
				fireOrbital(player, level, hand, rodPayload, player.blockPosition());
				return InteractionResult.PASS;
			}

			FishingHook bobber = player.fishing;
			BlockPos target = getOrbitalTarget(player, level, bobber);
			// No bobber target and no block under the crosshair within reach means nothing fires
			// and the rod is not queued for breaking.
			if (target == null) {
				return InteractionResult.PASS;
			}

			BlockPos firingTarget = target;
			// When the bobber gives a target, the stab column starts at the bobber's own block
			// rather than the one found beside it or the hooked entity's; otherwise it uses the
			// crosshair block.
			if (rodPayload.payload() == Payload.STAB) {
				BlockPos bobberTarget = getBobberTarget(level, bobber);
				firingTarget = bobberTarget != null
					? BlockPos.containing(bobber.getX(), bobber.getY(), bobber.getZ())
					: target;
			}

			fireOrbital(player, level, hand, rodPayload, firingTarget);
			return InteractionResult.PASS;
		});
	}

	/**
	 * The bobber target wins; otherwise the crosshair is ray-cast up to 500 blocks with fluids
	 * ignored, and anything but a block hit gives null.
	 */
	private static BlockPos getOrbitalTarget(Player player, Level level, FishingHook bobber) {
		BlockPos bobberTarget = getBobberTarget(level, bobber);
		if (bobberTarget != null) {
			return bobberTarget;
		}

		HitResult hitResult = player.pick(CROSSHAIR_DISTANCE, 0.0F, false);
		if (hitResult.getType() != HitResult.Type.BLOCK) {
			return null;
		}

		return ((BlockHitResult) hitResult).getBlockPos();
	}

	/**
	 * A hooked entity's position wins. Otherwise seven positions around the bobber are tried in
	 * order (own block, 0.75 below, 0.25 above, then 0.75 east, west, south, north) and the first
	 * solid dry one is used. A bobber that touched the ground or collided falls back to its own
	 * block; one still flying or floating gives null.
	 */
	private static BlockPos getBobberTarget(Level level, FishingHook bobber) {
		if (bobber.getHookedIn() != null) {
			return bobber.getHookedIn().blockPosition();
		}

		double x = bobber.getX();
		double y = bobber.getY();
		double z = bobber.getZ();
		BlockPos[] nearbyPositions = new BlockPos[]{
			BlockPos.containing(x, y, z),
			BlockPos.containing(x, y - 0.75D, z),
			BlockPos.containing(x, y + 0.25D, z),
			BlockPos.containing(x + 0.75D, y, z),
			BlockPos.containing(x - 0.75D, y, z),
			BlockPos.containing(x, y, z + 0.75D),
			BlockPos.containing(x, y, z - 0.75D)
		};

		for (BlockPos pos : nearbyPositions) {
			if (isSolidDryBlock(level, pos)) {
				return pos;
			}
		}

		if (bobber.onGround() || bobber.horizontalCollision || bobber.verticalCollision) {
			return bobber.blockPosition();
		}

		return null;
	}

	/**
	 * Needs a non-empty collision shape and no fluid, so water, lava and waterlogged blocks never
	 * count.
	 */
	private static boolean isSolidDryBlock(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		return !state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
	}

	private static int teleportToStasis(ServerPlayer player, int x, int y, int z) {
		// Lands on the block's centre in X and Z; clearing the fall distance keeps any fall before
		// the teleport from hurting on landing.
		player.teleportTo(x + 0.5D, y, z + 0.5D);
		player.resetFallDistance();
		return 1;
	}

	/**
	 * The used marker makes getStasisTarget return null from now on; the old custom data is copied
	 * first so its other keys remain.
	 */
	private static void convertStasisRodToNormal(ItemStack stasisRod) {
		CustomData currentData = stasisRod.get(DataComponents.CUSTOM_DATA);
		CompoundTag customTag = currentData == null ? new CompoundTag() : currentData.copyTag();
		customTag.putInt("osc_stasis_used", 1);

		stasisRod.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));
		stasisRod.set(DataComponents.ITEM_MODEL, VANILLA_FISHING_ROD_MODEL);
		stasisRod.setDamageValue(0);
	}

	/**
	 * Schedules the effect for its payload and queues the rod for breaking at the end of the
	 * server tick.
	 */
	private static void fireOrbital(Player player, Level level, InteractionHand hand, RodPayload rodPayload, BlockPos target) {
		if (rodPayload.payload() == Payload.NUKE) {
			scheduleNuke(level, target, rodPayload.ringOrWolfCount(), rodPayload.additionalTntPerRing());
		} else if (rodPayload.payload() == Payload.STAB) {
			scheduleStab(level, target.getX(), target.getY(), target.getZ());
		} else if (rodPayload.payload() == Payload.WOLVES) {
			scheduleWolves(player.getUUID(), rodPayload.ringOrWolfCount());
		}

		PENDING_BREAKS.put(player.getUUID(), new PendingBreak(hand, rodPayload));
	}

	/**
	 * Chunks are forced before the TNT exists, so the spread area stays loaded while it flies;
	 * only a ServerLevel can force chunks, and any other level just gets the nuke.
	 */
	private static void scheduleNuke(Level level, BlockPos target, int ringCount, int additionalTntPerRing) {
		if (level instanceof ServerLevel serverLevel) {
			List<ForcedNukeChunk> forcedChunks = holdNukeChunks(serverLevel, target.getX(), target.getZ(), ringCount);
			if (!forcedChunks.isEmpty()) {
				PENDING_NUKE_CHUNK_RELEASES.add(new PendingNukeChunkRelease(serverLevel, forcedChunks, NUKE_CHUNK_HOLD_TICKS));
			}
		}

		PENDING_NUKES.add(
			new PendingNuke(level, target.getX(), target.getY() + 72, target.getZ(), ringCount, additionalTntPerRing, NUKE_DELAY_TICKS)
		);
	}

	/**
	 * Takes every chunk within a circle of getNukeChunkRadius chunks around the target's chunk.
	 * The shift by 4 floors toward negative infinity, so block -1 maps to chunk -1. Only the first
	 * holder of a chunk forces it; later holders just add to its count.
	 */
	private static List<ForcedNukeChunk> holdNukeChunks(ServerLevel level, int centerX, int centerZ, int ringCount) {
		int chunkRadius = getNukeChunkRadius(ringCount);
		int centerChunkX = centerX >> 4;
		int centerChunkZ = centerZ >> 4;
		Map<ForcedNukeChunk, Integer> references = FORCED_NUKE_CHUNK_REFERENCES.computeIfAbsent(level, ignored -> new HashMap<>());
		List<ForcedNukeChunk> heldChunks = new ArrayList<>();

		for (int chunkX = centerChunkX - chunkRadius; chunkX <= centerChunkX + chunkRadius; chunkX++) {
			for (int chunkZ = centerChunkZ - chunkRadius; chunkZ <= centerChunkZ + chunkRadius; chunkZ++) {
				int offsetX = chunkX - centerChunkX;
				int offsetZ = chunkZ - centerChunkZ;
				// Circle test on chunk offsets: with radius 3, offset (2, 2) gives 8 and is kept,
				// offset (3, 1) gives 10 and is skipped.
				if (offsetX * offsetX + offsetZ * offsetZ > chunkRadius * chunkRadius) {
					continue;
				}

				ForcedNukeChunk chunk = new ForcedNukeChunk(chunkX, chunkZ);
				int referenceCount = references.getOrDefault(chunk, 0);
				if (referenceCount == 0) {
					level.setChunkForced(chunkX, chunkZ, true);
				}

				references.put(chunk, referenceCount + 1);
				heldChunks.add(chunk);
			}
		}

		return heldChunks;
	}

	/**
	 * The outer ring's speed is multiplied by 108 to get a distance, 8 blocks are added, and the
	 * result is turned into chunks plus one. For 10 rings: 1.692 * 108 = 182.7, (182.7 + 8) / 16 =
	 * 11.9, ceiled to 12, plus 1 gives 13. For 1 ring: 0.108 * 108 = 11.7, giving 2 + 1 = 3.
	 */
	private static int getNukeChunkRadius(int ringCount) {
		int safeRingCount = Math.max(MIN_NUKE_RINGS, Math.min(ringCount, NUKE_RING_VALUES.length));
		int outerRingValue = NUKE_RING_VALUES[safeRingCount - 1];
		double outwardSpeed = ((outerRingValue - 1) / 100.0D) * NUKE_SPREAD;
		double horizontalDistance = outwardSpeed * 108.0D;
		return Math.max(1, (int) Math.ceil((horizontalDistance + 8.0D) / 16.0D) + 1);
	}

	/**
	 * Counts down each release and drops a nuke's chunk references once its 160 ticks are up.
	 */
	private static void tickPendingNukeChunkReleases() {
		Iterator<PendingNukeChunkRelease> iterator = PENDING_NUKE_CHUNK_RELEASES.iterator();

		while (iterator.hasNext()) {
			PendingNukeChunkRelease pendingRelease = iterator.next();
			pendingRelease.ticksLeft--;

			if (pendingRelease.ticksLeft <= 0) {
				releaseNukeChunks(pendingRelease.level, pendingRelease.chunks);
				iterator.remove();
			}
		}
	}

	/**
	 * A count of 1 or less, including a chunk missing from the map, is removed and unforced;
	 * higher counts are only decremented. An empty level map is then removed so the outer map does
	 * not keep dead levels.
	 */
	private static void releaseNukeChunks(ServerLevel level, List<ForcedNukeChunk> chunks) {
		Map<ForcedNukeChunk, Integer> references = FORCED_NUKE_CHUNK_REFERENCES.get(level);
		if (references == null) {
			return;
		}

		for (ForcedNukeChunk chunk : chunks) {
			int referenceCount = references.getOrDefault(chunk, 0);
			if (referenceCount <= 1) {
				references.remove(chunk);
				level.setChunkForced(chunk.x(), chunk.z(), false);
			} else {
				references.put(chunk, referenceCount - 1);
			}
		}

		if (references.isEmpty()) {
			FORCED_NUKE_CHUNK_REFERENCES.remove(level);
		}
	}

	/**
	 * Unforces every held chunk and drops pending releases, so no release runs later against a
	 * stopped server's levels.
	 */
	private static void releaseAllNukeChunks() {
		for (Map.Entry<ServerLevel, Map<ForcedNukeChunk, Integer>> entry : new ArrayList<>(FORCED_NUKE_CHUNK_REFERENCES.entrySet())) {
			for (ForcedNukeChunk chunk : new ArrayList<>(entry.getValue().keySet())) {
				entry.getKey().setChunkForced(chunk.x(), chunk.z(), false);
			}
		}

		FORCED_NUKE_CHUNK_REFERENCES.clear();
		PENDING_NUKE_CHUNK_RELEASES.clear();
	}

	private static void scheduleWolves(UUID ownerUuid, int wolfCount) {
		wolfCount = Math.max(MIN_WOLF_COUNT, Math.min(MAX_WOLF_COUNT, wolfCount));

		PENDING_WOLVES.add(new PendingWolves(ownerUuid, wolfCount, WOLVES_DELAY_TICKS));
	}

	private static void scheduleStab(Level level, int targetX, int startY, int targetZ) {
		PENDING_STABS.add(new PendingStab(level, targetX, startY, targetZ, STAB_DELAY_TICKS));
	}

	private static void scheduleStasis(UUID playerUuid, int x, int y, int z) {
		// Only the latest stasis per player is kept; a newer one replaces any still waiting.
		PENDING_STASIS.removeIf(pendingStasis -> pendingStasis.playerUuid.equals(playerUuid));
		PENDING_STASIS.add(new PendingStasis(playerUuid, x, y, z, STASIS_DELAY_TICKS));
	}

	/**
	 * Each entry is decremented before the check, so a delay of 20 fires on the 20th tick after it
	 * was queued.
	 */
	private static void tickPendingNukes() {
		if (PENDING_NUKES.isEmpty()) {
			return;
		}

		Iterator<PendingNuke> iterator = PENDING_NUKES.iterator();

		while (iterator.hasNext()) {
			PendingNuke pendingNuke = iterator.next();
			pendingNuke.ticksLeft--;

			if (pendingNuke.ticksLeft <= 0) {
				summonNuke(
					pendingNuke.level,
					pendingNuke.centerX,
					pendingNuke.spawnY,
					pendingNuke.centerZ,
					pendingNuke.ringCount,
					pendingNuke.additionalTntPerRing
				);
				iterator.remove();
			}
		}
	}

	private static void tickPendingWolves(MinecraftServer server) {
		if (PENDING_WOLVES.isEmpty()) {
			return;
		}

		Iterator<PendingWolves> iterator = PENDING_WOLVES.iterator();

		while (iterator.hasNext()) {
			PendingWolves pendingWolves = iterator.next();
			pendingWolves.ticksLeft--;

			if (pendingWolves.ticksLeft <= 0) {
				// The owner must still be online when the delay ends; otherwise the entry is
				// dropped without wolves.
				ServerPlayer owner = server.getPlayerList().getPlayer(pendingWolves.ownerUuid);
				if (owner != null) {
					summonWolves(owner, pendingWolves.wolfCount);
				}

				iterator.remove();
			}
		}
	}

	private static void tickPendingStabs() {
		if (PENDING_STABS.isEmpty()) {
			return;
		}

		Iterator<PendingStab> iterator = PENDING_STABS.iterator();

		while (iterator.hasNext()) {
			PendingStab pendingStab = iterator.next();
			pendingStab.ticksLeft--;

			if (pendingStab.ticksLeft <= 0) {
				summonStab(pendingStab.level, pendingStab.targetX, pendingStab.startY, pendingStab.targetZ);
				iterator.remove();
			}
		}
	}

	private static void tickPendingStasis(MinecraftServer server) {
		if (PENDING_STASIS.isEmpty()) {
			return;
		}

		Iterator<PendingStasis> iterator = PENDING_STASIS.iterator();

		while (iterator.hasNext()) {
			PendingStasis pendingStasis = iterator.next();
			pendingStasis.ticksLeft--;

			if (pendingStasis.ticksLeft <= 0) {
				// An offline player's stasis is dropped, not kept for later.
				ServerPlayer player = server.getPlayerList().getPlayer(pendingStasis.playerUuid);
				if (player != null) {
					teleportToStasis(player, pendingStasis.x, pendingStasis.y, pendingStasis.z);
				}

				iterator.remove();
			}
		}
	}

	/**
	 * A centre TNT rises slowly in place; each ring's TNT starts one block from the centre at its
	 * angle and moves outward at the ring's speed. Ring 10 with 250 additional has 130 + 250 = 380
	 * TNT: round(380 * 30 / 110) = 104 evenly spaced and 276 at random angles.
	 */
	private static void summonNuke(Level level, int centerX, int spawnY, int centerZ, int ringCount, int additionalTntPerRing) {
		PrimedTnt centerTnt = new PrimedTnt(level, centerX + 0.5D, spawnY, centerZ + 0.5D, null);
		centerTnt.setFuse(NUKE_FUSE);
		centerTnt.setDeltaMovement(new Vec3(0.0D, NUKE_VERTICAL_SPEED, 0.0D));
		level.addFreshEntity(centerTnt);

		// Caps the count to the array length so indexing stays in bounds.
		int safeRingCount = Math.min(ringCount, DEFAULT_NUKE_TNT_PER_RING.length);
		int safeAdditionalTntPerRing = Math.max(0, Math.min(MAX_ADDITIONAL_TNT_PER_RING, additionalTntPerRing));

		for (int ringIndex = 0; ringIndex < safeRingCount; ringIndex++) {
			int totalTntForRing = DEFAULT_NUKE_TNT_PER_RING[ringIndex] + safeAdditionalTntPerRing;
			int extraTntForRing = (int) Math.round((double) totalTntForRing * DEFAULT_EXTRA_TNT_PER_RING / DEFAULT_TOTAL_TNT_PER_RING);
			// Keeps the spaced count between 0 and the ring total, so the random count can never
			// go negative.
			extraTntForRing = Math.max(0, Math.min(totalTntForRing, extraTntForRing));
			int randomTntForRing = totalTntForRing - extraTntForRing;
			int ringValue = NUKE_RING_VALUES[ringIndex];
			double outwardSpeed = ((ringValue - 1) / 100.0D) * NUKE_SPREAD;

			for (int i = 0; i < randomTntForRing; i++) {
				double angle = RANDOM.nextDouble() * Math.PI * 2.0D;
				double cosine = Math.cos(angle);
				double sine = Math.sin(angle);

				PrimedTnt ringTnt = new PrimedTnt(level, centerX + 0.5D + cosine, spawnY, centerZ + 0.5D + sine, null);
				ringTnt.setFuse(NUKE_FUSE);
				ringTnt.setDeltaMovement(new Vec3(cosine * outwardSpeed, NUKE_VERTICAL_SPEED, sine * outwardSpeed));
				level.addFreshEntity(ringTnt);
			}

			if (extraTntForRing > 0) {
				for (int i = 0; i < extraTntForRing; i++) {
					// Spaced TNT sits at i / n of a full turn, plus a small jitter so the spacing
					// is not exact.
					double angle = (Math.PI * 2.0D * i) / extraTntForRing + randomBetween(-EXTRA_TNT_ANGLE_JITTER, EXTRA_TNT_ANGLE_JITTER);
					double cosine = Math.cos(angle);
					double sine = Math.sin(angle);

					PrimedTnt extraTnt = new PrimedTnt(level, centerX + 0.5D + cosine, spawnY, centerZ + 0.5D + sine, null);
					extraTnt.setFuse(NUKE_FUSE);
					extraTnt.setDeltaMovement(new Vec3(cosine * outwardSpeed, NUKE_VERTICAL_SPEED, sine * outwardSpeed));
					level.addFreshEntity(extraTnt);
				}
			}
		}
	}

	/**
	 * Uniform value in [min, max).
	 */
	private static double randomBetween(double min, double max) {
		return min + RANDOM.nextDouble() * (max - min);
	}

	/**
	 * Starting at min(startY, maxY - 1) and going down to minY inclusive, each Y level gets two
	 * power-4 TNT-style explosions at the block centre, with no fire and no source entity.
	 * Starting at Y 70 with a minimum of -64 that is 135 levels and 270 explosions in one tick.
	 */
	private static void summonStab(Level level, int targetX, int startY, int targetZ) {
		int topY = Math.min(startY, level.getMaxY() - 1);

		for (int explosionY = topY; explosionY >= level.getMinY(); explosionY--) {
			for (int blastNumber = 0; blastNumber < STAB_EXPLOSIONS_PER_LEVEL; blastNumber++) {
				level.explode(
					null,
					null,
					STAB_PLAYER_KNOCKBACK_25_CALCULATOR,
					targetX + 0.5D,
					explosionY,
					targetZ + 0.5D,
					STAB_EXPLOSION_POWER,
					false,
					Level.ExplosionInteraction.TNT
				);
			}
		}
	}

	private static void summonWolves(ServerPlayer owner, int wolfCount) {
		ServerLevel level = owner.level();
		BlockPos center = owner.blockPosition();
		double spawnX = center.getX() + 0.5D;
		double spawnY = center.getY();
		double spawnZ = center.getZ() + 0.5D;

		for (int i = 0; i < wolfCount; i++) {
			Wolf wolf = new Wolf(EntityType.WOLF, level);
			// Every wolf starts at the owner's block centre with a random facing and is then moved
			// within the spawn radius.
			wolf.snapTo(spawnX, spawnY, spawnZ, RANDOM.nextFloat() * 360.0F, 0.0F);
			wolf.tame(owner);
			wolf.setItemSlot(EquipmentSlot.BODY, new ItemStack(Items.WOLF_ARMOR));
			wolf.setPersistenceRequired();
			// Amplifier 1 is level II; 30 * 60 = 1800 ticks for strength and speed, 8 * 60 * 20 =
			// 9600 ticks for fire resistance.
			wolf.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 30 * 60, 1));
			wolf.addEffect(new MobEffectInstance(MobEffects.SPEED, 30 * 60, 1));
			wolf.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 8 * 60 * 20, 0));

			double wolfSpawnAngle = RANDOM.nextDouble() * Math.PI * 2.0D;
			// The square root spreads wolves evenly over the disc's area instead of bunching them
			// near the centre.
			double wolfSpawnDistance = Math.sqrt(RANDOM.nextDouble()) * WOLF_SPAWN_RADIUS;
			wolf.setPos(
				wolf.getX() + Math.cos(wolfSpawnAngle) * wolfSpawnDistance,
				wolf.getY(),
				wolf.getZ() + Math.sin(wolfSpawnAngle) * wolfSpawnDistance
			);

			level.addFreshEntity(wolf);
		}
	}

	private static void registerTickHandler() {
			// Runs at the end of every server tick and advances each pending queue once.
			ServerTickEvents.END_SERVER_TICK.register(server -> {
				breakPendingRods(server);
				tickPendingNukeChunkReleases();
				tickPendingNukes();
				tickPendingWolves(server);
				tickPendingStasis(server);
				tickPendingStabs();
			});
	}

	/**
	 * The map is copied and cleared before the loop, so entries added during breaking wait for the
	 * next tick. A rod breaks only if the same hand still holds a rod that decodes to the exact
	 * payload that fired; a swapped item or an offline player leaves nothing broken.
	 */
	private static void breakPendingRods(MinecraftServer server) {
		if (PENDING_BREAKS.isEmpty()) {
			return;
		}

		Map<UUID, PendingBreak> pending = new HashMap<>(PENDING_BREAKS);
		PENDING_BREAKS.clear();

		for (Map.Entry<UUID, PendingBreak> entry : pending.entrySet()) {
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null) {
				continue;
			}

			PendingBreak pendingBreak = entry.getValue();
			ItemStack heldStack = player.getItemInHand(pendingBreak.hand());
			RodPayload heldPayload = getPayload(heldStack);
			if (pendingBreak.rodPayload().equals(heldPayload)) {
				heldStack.hurtAndBreak(1, player, pendingBreak.hand());
			}
		}
	}

			/**
			 * A stasis rod needs the vanilla rod model set explicitly, custom data with all three
			 * coordinates, and no used marker; otherwise this returns null.
			 */
			private static StasisTarget getStasisTarget(ItemStack stack) {
					if (!stack.is(Items.FISHING_ROD)) {
							return null;
					}

					Identifier itemModel = stack.get(DataComponents.ITEM_MODEL);
					if (!VANILLA_FISHING_ROD_MODEL.equals(itemModel)) {
							return null;
					}

					CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
					if (customData == null) {
							return null;
					}

					CompoundTag customTag = customData.copyTag();
					if (customTag.contains("osc_stasis_used")
						|| !customTag.contains("osc_stasis_x")
						|| !customTag.contains("osc_stasis_y")
						|| !customTag.contains("osc_stasis_z")) {
							return null;
					}

					return new StasisTarget(
						customTag.getInt("osc_stasis_x").orElse(0),
						customTag.getInt("osc_stasis_y").orElse(0),
						customTag.getInt("osc_stasis_z").orElse(0)
					);
			}

	private static void runStabExplosionWithNormalKnockback(Level level, Runnable explosionAction) {
		Map<UUID, Vec3> velocityBefore = new HashMap<>();
		for (Player player : level.players()) {
			if (player.isAlive()) {
				velocityBefore.put(player.getUUID(), player.getDeltaMovement());
			}
		}

		explosionAction.run();

		for (Player player : level.players()) {
			Vec3 before = velocityBefore.get(player.getUUID());
			if (before == null) {
				continue;
			}

			Vec3 after = player.getDeltaMovement();
			Vec3 blastKnockback = after.subtract(before);
			player.setDeltaMovement(before.add(blastKnockback.scale(STAB_EXPLOSION_KNOCKBACK_MULTIPLIER)));
			player.hurtMarked = true;
		}
	}

	/**
	 * A nuke rod needs its name and a parsable model with 1 to 10 rings. A stab rod needs its name
	 * and the stab model. A wolf rod needs the name (alone or followed by " ["), the vanilla model
	 * and a stored wolf count. Anything else returns null.
	 */
	private static RodPayload getPayload(ItemStack stack) {
		if (!stack.is(Items.FISHING_ROD)) {
			return null;
		}

		Identifier itemModel = stack.get(DataComponents.ITEM_MODEL);
		Component customName = stack.get(DataComponents.CUSTOM_NAME);
		if (customName == null || itemModel == null) {
			return null;
		}

		String name = customName.getString();
		if (NUKE_NAME.equals(name)) {
			int ringCount = getNukeRingCount(itemModel);
			int additionalTntPerRing = 0;
			CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
			if (customData != null) {
				CompoundTag customTag = customData.copyTag();
				additionalTntPerRing = customTag.getInt("nuke_additional_tnt_per_ring").orElse(0);
			}

			if (ringCount >= MIN_NUKE_RINGS && ringCount <= MAX_NUKE_RINGS) {
				// Clamped again because custom data can be edited apart from the command that set
				// it.
				additionalTntPerRing = Math.max(0, Math.min(MAX_ADDITIONAL_TNT_PER_RING, additionalTntPerRing));
				return new RodPayload(Payload.NUKE, ringCount, additionalTntPerRing);
			}
		}

		if (STAB_NAME.equals(name) && STAB_ITEM_MODEL.equals(itemModel)) {
			return new RodPayload(Payload.STAB, 0, 0);
		}

		if ((WOLVES_NAME.equals(name) || name.startsWith(WOLVES_NAME + " ["))
			&& VANILLA_FISHING_ROD_MODEL.equals(itemModel)) {
			CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
			if (customData != null) {
				CompoundTag customTag = customData.copyTag();
				if (customTag.contains("osc_wolf_count")) {
					int wolfCount = customTag.getInt("osc_wolf_count").orElse(DEFAULT_WOLF_COUNT);
					wolfCount = Math.max(MIN_WOLF_COUNT, Math.min(MAX_WOLF_COUNT, wolfCount));
					return new RodPayload(Payload.WOLVES, wolfCount, 0);
				}
			}
		}

		return null;
	}

	/**
	 * "uuaccurateosc:nuke_shot_7" gives 7; another prefix or a non-numeric tail such as
	 * "nuke_shot_x" gives -1, which getPayload rejects.
	 */
	private static int getNukeRingCount(Identifier itemModel) {
		String modelId = itemModel.toString();
		String prefix = MOD_ID + ":nuke_shot_";
		if (!modelId.startsWith(prefix)) {
			return -1;
		}

		String ringText = modelId.substring(prefix.length());
		try {
			return Integer.parseInt(ringText);
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	/**
	 * With crafting enabled, matches a full 3x3 grid (row by row): empty, empty, stick; empty,
	 * stick, string; stick, 1 to 10 TNT, string.
	 */
	public static final class NukeShotRecipe extends CustomRecipe {
		private static final NukeShotRecipe INSTANCE = new NukeShotRecipe();
		private static final MapCodec<NukeShotRecipe> MAP_CODEC = MapCodec.unit(INSTANCE);
		private static final StreamCodec<RegistryFriendlyByteBuf, NukeShotRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

		private NukeShotRecipe() {
		}

		@Override
		public boolean matches(CraftingInput input, Level level) {
			if (!orbitalCraftingEnabled) {
				return false;
			}

			if (input.width() != 3 || input.height() != 3) {
				return false;
			}

			return isEmpty(input, 0, 0)
				&& isEmpty(input, 0, 1)
				&& isItem(input, 0, 2, Items.STICK)
				&& isEmpty(input, 1, 0)
				&& isItem(input, 1, 1, Items.STICK)
				&& isItem(input, 1, 2, Items.STRING)
				&& isItem(input, 2, 0, Items.STICK)
				&& isTntStack(input, 2, 1)
				&& isItem(input, 2, 2, Items.STRING);
		}

		@Override
		public ItemStack assemble(CraftingInput input) {
			ItemStack tntStack = getSlot(input, 2, 1);
			// The TNT stack size is the ring count: 4 TNT in the slot crafts a 4-ring rod with no
			// additional TNT.
			int ringCount = Math.min(tntStack.getCount(), MAX_NUKE_RINGS);
			ringCount = Math.max(ringCount, MIN_NUKE_RINGS);
			return createNukeRod(ringCount, 0);
		}

		@Override
		public RecipeSerializer<? extends CustomRecipe> getSerializer() {
			return NUKE_SHOT_RECIPE_SERIALIZER;
		}
	}

	/**
	 * With crafting enabled, matches a full 3x3 grid (row by row): stick, empty, empty; string,
	 * stick, empty; string, TNT of any count, stick.
	 */
	public static final class StabShotRecipe extends CustomRecipe {
		private static final StabShotRecipe INSTANCE = new StabShotRecipe();
		private static final MapCodec<StabShotRecipe> MAP_CODEC = MapCodec.unit(INSTANCE);
		private static final StreamCodec<RegistryFriendlyByteBuf, StabShotRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

		private StabShotRecipe() {
		}

		@Override
		public boolean matches(CraftingInput input, Level level) {
			if (!orbitalCraftingEnabled) {
				return false;
			}

			if (input.width() != 3 || input.height() != 3) {
				return false;
			}

			return isItem(input, 0, 0, Items.STICK)
				&& isEmpty(input, 0, 1)
				&& isEmpty(input, 0, 2)
				&& isItem(input, 1, 0, Items.STRING)
				&& isItem(input, 1, 1, Items.STICK)
				&& isEmpty(input, 1, 2)
				&& isItem(input, 2, 0, Items.STRING)
				&& isItem(input, 2, 1, Items.TNT)
				&& isItem(input, 2, 2, Items.STICK);
		}

		@Override
		public ItemStack assemble(CraftingInput input) {
			return createStabRod();
		}

		@Override
		public RecipeSerializer<? extends CustomRecipe> getSerializer() {
			return STAB_SHOT_RECIPE_SERIALIZER;
		}
	}

	private static boolean isTntStack(CraftingInput input, int row, int column) {
		ItemStack stack = getSlot(input, row, column);
		// Any stack size from 1 to 10 matches, and assemble reads that size as the ring count.
		return stack.is(Items.TNT) && stack.getCount() >= MIN_NUKE_RINGS && stack.getCount() <= MAX_NUKE_RINGS;
	}

	private static boolean isItem(CraftingInput input, int row, int column, Item item) {
		return getSlot(input, row, column).is(item);
	}

	private static boolean isEmpty(CraftingInput input, int row, int column) {
		return getSlot(input, row, column).isEmpty();
	}

	/**
	 * Row-major index: row 2, column 1 in a 3-wide grid is slot 7.
	 */
	private static ItemStack getSlot(CraftingInput input, int row, int column) {
		return input.getItem(row * input.width() + column);
	}
}
