// Stand-in for Minecraft's server Main: a console that loads mods as Fabric Loader does and plays the game for one player.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's server Main, which boots a dedicated server, this reads one action per line
 * from standard input and prints the player, inventory, entity and explosion state after each.
 */
public final class Main {
	private static final Map<String, Item> CRAFTING_ITEMS = Map.of("stick", Items.STICK, "string", Items.STRING, "tnt", Items.TNT);
	private static final List<CustomRecipe> RECIPES = new ArrayList<>();
	private static boolean modsLoaded;

	private final MinecraftServer server = new MinecraftServer();
	public final ServerLevel level = new ServerLevel();
	public final ServerPlayer player = new ServerPlayer(level);
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
	private int permissionLevel = Permissions.COMMANDS_MODERATOR;

	public Main() throws Exception {
		loadModsOnce();
		player.setPos(0.5D, 64.0D, 0.5D);
		level.addFreshEntity(player);
		server.getPlayerList().getPlayers().add(player);
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
	}

	public static void main(String[] args) throws Exception {
		Main console = new Main();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String action = input.readLine(); ; action = input.readLine()) {
			String typed = action == null ? "stop" : action.trim();
			System.out.print("> " + typed + "\n" + console.line(typed));
			if (typed.equals("stop")) {
				return;
			}
		}
	}

	/**
	 * Only main entrypoints from each fabric.mod.json on the classpath are run; Fabric Loader
	 * would also run server entrypoints on a dedicated server.
	 */
	private static void loadModsOnce() throws Exception {
		if (modsLoaded) {
			return;
		}

		modsLoaded = true;
		ClassLoader loader = Main.class.getClassLoader();
		List<Path> dataFolders = new ArrayList<>();
		for (URL modFile : Collections.list(loader.getResources("fabric.mod.json"))) {
			Path modJson = Path.of(modFile.toURI());
			JsonObject mod = JsonParser.parseString(Files.readString(modJson)).getAsJsonObject();
			for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
				((ModInitializer) loader.loadClass(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
			}

			dataFolders.add(modJson.resolveSibling("data"));
		}

		for (Path data : dataFolders) {
			loadRecipes(data);
		}
	}

	private static void loadRecipes(Path data) throws IOException {
		if (!Files.isDirectory(data)) {
			return;
		}

		PathMatcher recipeFile = data.getFileSystem().getPathMatcher("glob:*/recipe/*.json");
		try (Stream<Path> files = Files.walk(data)) {
			for (Path file : files.filter(path -> recipeFile.matches(data.relativize(path))).sorted().toList()) {
				String type = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("type").getAsString();
				// Only the type field is read and the serializer's fixed codec value is taken, so
				// other fields in the file have no effect, whereas Minecraft decodes the whole
				// recipe through the codec.
				RECIPES.add(Objects.requireNonNull(BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(type)), "Unknown recipe type " + type).codec().value());
			}
		}
	}

	public String line(String action) {
		StringBuilder output = new StringBuilder();
		String[] words = action.trim().split(" +");
		try {
			switch (words[0]) {
				case "tp" -> teleport(words);
				case "slot" -> player.getInventory().setSelectedSlot(Integer.parseInt(words[1]));
				case "use" -> use(words);
				// Only END_SERVER_TICK fires; Fabric also fires START_SERVER_TICK at the start of
				// each server tick.
				case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
				case "craft" -> craft(words, output);
				case "deop" -> permissionLevel = 0;
				// Only SERVER_STOPPING fires; a real shutdown follows it with SERVER_STOPPED.
				case "stop" -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
				default -> runCommand(action.trim(), output);
			}
		} catch (CommandSyntaxException | RuntimeException failure) {
			output.append(failure.getMessage()).append('\n');
		}

		appendState(output);
		return output.toString();
	}

	private void runCommand(String action, StringBuilder output) throws CommandSyntaxException {
		if (!action.startsWith("/")) {
			throw new IllegalArgumentException("Unknown action: " + action);
		}

		dispatcher.execute(action.substring(1), new CommandSourceStack(player, new PermissionSet(permissionLevel), output));
	}

	private void teleport(String[] words) {
		double x = Double.parseDouble(words[1]);
		double y = Double.parseDouble(words[2]);
		double z = Double.parseDouble(words[3]);
		if (words.length > 5) {
			player.snapTo(x, y, z, Float.parseFloat(words[4]), Float.parseFloat(words[5]));
		} else {
			player.setPos(x, y, z);
		}
	}

	private void use(String[] words) {
		boolean holdsRod = player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.FISHING_ROD);
		if (holdsRod && player.fishing == null && words.length < 4) {
			throw new IllegalArgumentException("Casting needs X Y Z where the bobber lands");
		}

		if (UseItemCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND) != InteractionResult.PASS || !holdsRod) {
			return;
		}

		if (player.fishing != null) {
			player.fishing = null;
			return;
		}

		double x = Double.parseDouble(words[1]);
		double y = Double.parseDouble(words[2]);
		double z = Double.parseDouble(words[3]);
		// The bobber appears at once at the given point and hooks the first non-player entity in
		// that block, rather than flying there and catching what it touches as in Minecraft.
		BlockPos landing = BlockPos.containing(x, y, z);
		Entity hooked = level.getAllEntities().stream().filter(entity -> entity != player && entity.blockPosition().equals(landing)).findFirst().orElse(null);
		player.fishing = new FishingHook(level, x, y, z, hooked);
	}

	private void tick(int ticks) {
		for (int tick = 0; tick < ticks; tick++) {
			ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
		}
	}

	private void craft(String[] words, StringBuilder output) {
		if (words.length != 10) {
			throw new IllegalArgumentException("Crafting takes 9 slots, row by row");
		}

		List<ItemStack> grid = new ArrayList<>();
		for (int slot = 1; slot < words.length; slot++) {
			grid.add(parseStack(words[slot]));
		}

		CraftingInput input = new CraftingInput(3, 3, grid);
		CustomRecipe recipe = RECIPES.stream().filter(candidate -> candidate.matches(input, level)).findFirst().orElse(null);
		if (recipe == null) {
			output.append("No recipe matches\n");
			return;
		}

		ItemStack result = recipe.assemble(input);
		if (!player.getInventory().add(result)) {
			player.drop(result, false);
		}

		output.append("Crafted ").append(describe(result)).append('\n');
	}

	private static ItemStack parseStack(String word) {
		if (word.equals("-")) {
			return ItemStack.EMPTY;
		}

		String[] parts = word.split("\\*");
		Item item = CRAFTING_ITEMS.get(parts[0]);
		if (item == null) {
			throw new IllegalArgumentException("Unknown item: " + parts[0]);
		}

		return new ItemStack(item, parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
	}

	private void appendState(StringBuilder output) {
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			if (!inventory.getItem(slot).isEmpty()) {
				output.append("slot ").append(slot).append(": ").append(describe(inventory.getItem(slot))).append('\n');
			}
		}

		output.append("main hand: slot ").append(inventory.getSelectedSlot()).append('\n');
		output.append("player at ").append(new Vec3(player.getX(), player.getY(), player.getZ()))
			.append(", motion ").append(player.getDeltaMovement())
			.append(player.fishing == null ? ", no bobber out" : ", bobber out").append('\n');
		level.getAllEntities().stream().filter(entity -> entity != player)
			.collect(Collectors.groupingBy(this::describe, TreeMap::new, Collectors.counting()))
			.forEach((description, count) -> output.append(count).append(" x ").append(description).append('\n'));
		level.getExplosions().stream()
			.collect(Collectors.groupingBy(
				explosion -> "at x " + explosion.centre().x() + " z " + explosion.centre().z() + ", radius " + explosion.radius(),
				TreeMap::new,
				Collectors.summarizingDouble(explosion -> explosion.centre().y())
			))
			.forEach((where, heights) -> output.append(heights.getCount()).append(" explosions ").append(where)
				.append(", y ").append(heights.getMin()).append(" to ").append(heights.getMax()).append('\n'));
		output.append("forced chunks: ").append(level.getForcedChunks().size()).append('\n');
	}

	private String describe(Entity entity) {
		if (entity instanceof PrimedTnt tnt) {
			return "primed TNT at y " + tnt.getY() + ", fuse " + tnt.getFuse();
		}

		if (entity instanceof Wolf wolf) {
			return "wolf " + (wolf.getOwner() == player ? "tamed by the player" : "not the player's")
				+ ", armour " + wolf.getItemBySlot(EquipmentSlot.BODY).getItem() + ", effects " + wolf.getActiveEffects();
		}

		if (entity instanceof ItemEntity item) {
			return "dropped " + describe(item.getItem());
		}

		return entity.getClass().getSimpleName();
	}

	private static String describe(ItemStack stack) {
		return stack.getItem() + " " + Objects.toString(stack.get(DataComponents.CUSTOM_NAME), "unnamed")
			+ ", model " + stack.get(DataComponents.ITEM_MODEL)
			+ ", damage " + stack.getDamageValue() + " of " + stack.getMaxDamage()
			+ ", data " + Objects.toString(stack.get(DataComponents.CUSTOM_DATA), "none");
	}
}
