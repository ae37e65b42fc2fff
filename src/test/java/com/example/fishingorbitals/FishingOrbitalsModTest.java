/*
 * Exercises the mod end to end through the text console of net.minecraft.server.Main, sending it
 * commands and reading back its replies and the entities in its level. A new Main is built before
 * every test, so each test's first rod lands in slot 0, while standard error is kept only from the
 * first start, to check the load message. The tests cover the /osc argument ranges and permission,
 * what each rod does once cast at a block and used again, forced chunks and their release, and the
 * two crafting recipes.
 */
package com.example.fishingorbitals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FishingOrbitalsModTest {
	/**
	 * After "craft" come nine cells, three per row, where "-" is an empty cell and tnt*4 is a
	 * stack of four; the nuke test shows the stack size becomes the shot's model number.
	 */
	private static final String NUKE_RECIPE = "craft - - stick - stick string stick tnt*4 string";
	private static final String STAB_RECIPE = "craft stick - - string stick - string tnt stick";

	/**
	 * Standard error from the first Main of the run only; the per-test consoles made in
	 * startConsole are not captured.
	 */
	private static String firstStartLog;
	private Main console;

	@BeforeAll
	static void startFirstConsole() throws Exception {
		// The real stream is saved so that it can be put back in the finally block, even if the
		// start throws, leaving later tests printing to the real error stream.
		PrintStream standardError = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush is on so that everything printed during the start is in the buffer before
		// toString reads it.
		System.setErr(new PrintStream(log, true));
		try {
			new Main();
		} finally {
			System.setErr(standardError);
		}

		firstStartLog = log.toString();
	}

	@BeforeEach
	void startConsole() throws Exception {
		console = new Main();
	}

	/**
	 * Only the reply to the last action is returned and earlier replies are dropped, so a test
	 * that needs to inspect a reply must send that command last; with no actions the result is the
	 * empty string.
	 */
	private String play(String... actions) {
		String output = "";
		for (String action : actions) {
			output = console.line(action);
		}

		return output;
	}

	@Test
	void modSaysItLoadedWhenTheConsoleStarts() {
		assertTrue(firstStartLog.contains("UU Accurate Orbital Strike Cannon by ExampleDev loaded."));
	}

	@Test
	void nukeCommandGivesRodsWithinItsRanges() {
		// With no arguments the rod gets model nuke_shot_10 and 0 extra TNT per ring; each rod
		// goes into the next free slot, 0, then 1, then 2.
		assertTrue(play("/osc nuke").contains("slot 0: fishing_rod \"Nuke Shot\" in italics, model uuaccurateosc:nuke_shot_10, damage 63 of 64, data {nuke_additional_tnt_per_ring=0}"));
		assertTrue(play("/osc nuke 3").contains("slot 1: fishing_rod \"Nuke Shot\" in italics, model uuaccurateosc:nuke_shot_3, damage 63 of 64, data {nuke_additional_tnt_per_ring=0}"));
		assertTrue(play("/osc nuke 3 20").contains("slot 2: fishing_rod \"Nuke Shot\" in italics, model uuaccurateosc:nuke_shot_3, damage 63 of 64, data {nuke_additional_tnt_per_ring=20}"));
		assertTrue(play("/osc nuke 11").startsWith("Integer must not be more than 10, found 11"));
		// A refused command gives no rod, so slot 3 must stay absent from the reply.
		String refused = play("/osc nuke 3 0");
		assertTrue(refused.startsWith("Integer must not be less than 1, found 0"));
		assertFalse(refused.contains("slot 3:"));
	}

	@Test
	void stabCommandGivesStabShot() {
		assertTrue(play("/osc stab").contains("slot 0: fishing_rod \"Stab Shot\" in italics, model uuaccurateosc:stab_shot, damage 63 of 64"));
	}

	@Test
	void wolvesCommandGivesWolfRodWithinItsRange() {
		// With no count the rod holds 100 wolves; 250 is the highest accepted.
		assertTrue(play("/osc wolves").contains("slot 0: fishing_rod \"Wolf Rod\" in italics, model minecraft:fishing_rod, damage 63 of 64, data {osc_wolf_count=100}"));
		assertTrue(play("/osc wolves 5").contains("slot 1: fishing_rod \"Wolf Rod\" in italics, model minecraft:fishing_rod, damage 63 of 64, data {osc_wolf_count=5}"));
		String refused = play("/osc wolves 251");
		assertTrue(refused.startsWith("Integer must not be more than 250, found 251"));
		assertFalse(refused.contains("slot 2:"));
	}

	@Test
	void stasisCommandGivesRodNamedAfterItsTarget() {
		// Unlike the other rods, which have 63 of 64 damage and so one use left, this one has no
		// damage.
		assertTrue(play("/osc stasis 100 70 -20").contains("slot 0: fishing_rod \"Stasis Chamber [100 70 -20]\" in italics, model minecraft:fishing_rod, damage 0 of 64, data {osc_stasis_x=100, osc_stasis_y=70, osc_stasis_z=-20}"));
	}

	@Test
	void craftableCommandRepliesWithTheNewSetting() {
		assertTrue(play("/osc craftable true").startsWith("OSC crafting is now true.\n"));
		assertTrue(play("/osc craftable false").startsWith("OSC crafting is now false.\n"));
	}

	@Test
	void rodIsDroppedWhenTheInventoryIsFull() {
		// Thirty-six stab rods fill every slot, so the next rod has nowhere to go.
		for (int slot = 0; slot < 36; slot++) {
			play("/osc stab");
		}

		assertTrue(play("/osc wolves 5").contains("1 x dropped fishing_rod \"Wolf Rod\""));
	}

	@Test
	void playerWithoutModeratorPermissionHasNoOscCommand() {
		// After deop the source lacks the moderator level, and the command is answered as if /osc
		// did not exist.
		String refused = play("deop", "/osc stab");
		assertTrue(refused.startsWith("Unknown or incomplete command"));
		assertFalse(refused.contains("slot 0:"));
	}

	@Test
	void nukeFiresRingsOfTntAndHoldsChunksUntilTheyFall() {
		// Casting at block (10, 64, 10) and using the rod again forces 81 chunks.
		assertTrue(play("/osc nuke 3 20", "use 10 64 10", "use").endsWith("forced chunks: 81\n"));
		// The slot 0 line is gone after the shot, so the rod broke.
		assertFalse(play("tick").contains("slot 0:"));
		// Twenty ticks after firing (1 + 19), a power 3 shot with 20 extra TNT per ring has 271
		// primed TNT at y 135.
		assertTrue(play("tick 19").contains("271 x primed TNT at y 135.0, fuse 100"));
		for (Entity entity : console.level.getAllEntities()) {
			// The block centre is (10.5, 10.5); for every TNT off that centre, a positive dot
			// product of its offset and its horizontal motion means it flies outward.
			if (entity instanceof PrimedTnt && (entity.getX() != 10.5D || entity.getZ() != 10.5D)) {
				assertTrue((entity.getX() - 10.5D) * entity.getDeltaMovement().x() + (entity.getZ() - 10.5D) * entity.getDeltaMovement().z() > 0.0D);
			}
		}

		// The chunks are still forced after 1 + 19 + 139 = 159 ticks and are released on tick 160.
		assertTrue(play("tick 139").endsWith("forced chunks: 81\n"));
		assertTrue(play("tick").endsWith("forced chunks: 0\n"));
	}

	@Test
	void stabFiresColumnThatPushesPlayersByAQuarter() {
		// The player stands two blocks east of the column's centre line at x 10.5.
		play("tp 12.5 64 10.5");
		// Thirty-six rods fill the inventory and the 37th drops as an item entity, which is later
		// read as a second target of the blast.
		for (int rod = 0; rod < 37; rod++) {
			play("/osc stab");
		}

		String fired = play("use 10 64 10", "use", "tick 20");
		assertTrue(fired.contains("258 explosions at x 10.5 z 10.5, radius 4.0, y -64.0 to 64.0"));
		assertFalse(fired.contains("slot 0:"));
		Entity droppedRod = console.level.getAllEntities().stream().filter(ItemEntity.class::isInstance).findFirst().orElseThrow();
		// The dropped rod is pushed east, away from the column; the player, pushed the same way,
		// gets exactly a quarter of its speed, within 1e-12.
		assertTrue(droppedRod.getDeltaMovement().x() > 0.0D);
		assertEquals(droppedRod.getDeltaMovement().x() / 4.0D, console.player.getDeltaMovement().x(), 1.0E-12D);
	}

	@Test
	void wolfRodCallsTamedArmouredWolvesBesideThePlayer() {
		String summoned = play("/osc wolves 5", "use 3 64 3", "use", "tick 10");
		assertTrue(summoned.contains("5 x wolf tamed by the player, armour wolf_armor, effects ["
			+ "MobEffectInstance[effect=strength, duration=1800, amplifier=1], "
			+ "MobEffectInstance[effect=speed, duration=1800, amplifier=1], "
			+ "MobEffectInstance[effect=fire_resistance, duration=9600, amplifier=0]]"));
		assertFalse(summoned.contains("slot 0:"));
		for (Entity entity : console.level.getAllEntities()) {
			if (entity instanceof Wolf) {
				// Every wolf lands within one block horizontally of (0.5, 0.5).
				assertTrue(Math.hypot(entity.getX() - 0.5D, entity.getZ() - 0.5D) <= 1.0D);
			}
		}
	}

	@Test
	void stasisRodTeleportsOnlyOnce() {
		String teleported = play("/osc stasis 100 70 -20", "use 5 64 5", "tick 5");
		// The target block (100, 70, -20) is reached at its centre, x and z plus 0.5; the rod
		// stays, marked with osc_stasis_used=1.
		assertTrue(teleported.contains("player at (100.5, 70.0, -19.5)"));
		assertTrue(teleported.contains("slot 0: fishing_rod \"Stasis Chamber [100 70 -20]\" in italics, model minecraft:fishing_rod, damage 0 of 64, data {osc_stasis_used=1, "));
		// A second cast from (0.5, 64, 0.5) leaves the player where they stand.
		assertTrue(play("use", "tp 0.5 64 0.5", "use 5 64 5", "tick 5").contains("player at (0.5, 64.0, 0.5)"));
	}

	@Test
	void bobberInTheAirAimsUnderTheCrosshairOrFiresNothing() {
		// Looking straight up with the bobber in the air fires nothing and keeps the rod; looking
		// straight down aims at the block below, so a TNT lands at (0.5, 0.5).
		String lookingUp = play("/osc nuke 1", "tp 0.5 64 0.5 0 -90", "use 0 150 0", "use", "tick 20");
		assertTrue(lookingUp.contains("slot 0: fishing_rod \"Nuke Shot\""));
		assertFalse(lookingUp.contains("primed TNT"));
		assertTrue(play("tp 0.5 64 0.5 0 90", "use 0 150 0", "use", "tick 20").contains("51 x primed TNT at y 135.0"));
		assertTrue(console.level.getAllEntities().stream().anyMatch(entity -> entity instanceof PrimedTnt && entity.getX() == 0.5D && entity.getZ() == 0.5D));
	}

	@Test
	void rodBreaksOnlyWhileTheFiredPayloadIsStillHeld() {
		// The shot is fired from slot 0, but slot 1 is selected before the next tick, so both rods
		// survive.
		String switched = play("/osc nuke 1", "/osc nuke 2", "use 10 64 10", "use", "slot 1", "tick");
		assertTrue(switched.contains("slot 0: fishing_rod \"Nuke Shot\""));
		assertTrue(switched.contains("slot 1: fishing_rod \"Nuke Shot\""));
	}

	@Test
	void stopReleasesForcedChunks() {
		// Five ticks after a shot, chunks are still forced; the stop command releases all of them.
		assertFalse(play("/osc nuke 1", "use 10 64 10", "use", "tick 5").endsWith("forced chunks: 0\n"));
		assertTrue(play("stop").endsWith("forced chunks: 0\n"));
	}

	@Test
	void nukeRecipeTakesOneToTenTnt() {
		assertTrue(play("/osc craftable true", NUKE_RECIPE).contains("slot 0: fishing_rod \"Nuke Shot\" in italics, model uuaccurateosc:nuke_shot_4, damage 63 of 64, data {nuke_additional_tnt_per_ring=0}"));
		// A stack of 11 TNT matches no recipe.
		assertTrue(play(NUKE_RECIPE.replace("tnt*4", "tnt*11")).startsWith("No recipe matches"));
	}

	@Test
	void stabRecipeCraftsStabShot() {
		assertTrue(play("/osc craftable true", STAB_RECIPE).contains("slot 0: fishing_rod \"Stab Shot\""));
	}

	@Test
	void recipesCraftNothingWhenSwitchedOffOrMisplaced() {
		assertTrue(play("/osc craftable false", NUKE_RECIPE).startsWith("No recipe matches"));
		// The craftable setting is still false from the line above.
		assertTrue(play(STAB_RECIPE).startsWith("No recipe matches"));
		// Swapping the last two cells of the stab grid is enough to match no recipe.
		assertTrue(play("/osc craftable true", "craft stick - - string stick - string stick tnt").startsWith("No recipe matches"));
	}

	@Test
	void craftedNukeFiresLikeAFourRingNuke() {
		// A crafted rod built with four TNT fires 311 TNT after 20 ticks.
		assertTrue(play("/osc craftable true", NUKE_RECIPE, "use 10 64 10", "use", "tick 20").contains("311 x primed TNT at y 135.0, fuse 100"));
	}
}
