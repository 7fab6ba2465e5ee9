/*
 * Turns ordinary TNT into a circular excavator: a player command marks TNT nearby or about to be
 * placed, and when that TNT is lit its normal blast is cancelled and a disc-shaped column from the
 * TNT down to a chosen Y is replaced with air, with valuable blocks tallied and dropped as items
 * at the bottom. Every call into the game goes through reflection over the server's classes, using
 * per-class caches and several candidate method names. Commands create PendingPlacement or
 * TrackedTnt records, and the end-of-tick handler advances them in a fixed order: pending
 * placements, then tracked TNT, then ExcavationJob, then LiquidCleanupJob. Block work is spread
 * over ticks under a shared per-tick budget, and each job keeps a cursor so it resumes where it
 * stopped. All state lives in static, unsynchronized lists and maps that the command and tick
 * callbacks share.
 */
package com.obrotor.circletnt;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric entry point; onInitialize hooks two callbacks, and everything after that is driven by
 * them through static state.
 */
public final class CircleTntMod implements ModInitializer
{
	/**
	 * Printed in the load message and in every error line.
	 */
	private static final String VERSION = "1.2.2-loot-coordinates+26.2";
	/**
	 * Half-width in X and Z of the box findNearestTnt searches around the player; the
	 * pending-placement scans use a narrower 10.
	 */
	private static final int SEARCH_RADIUS_XZ = 12;
	/**
	 * Half-height in Y shared by every TNT scan, so each scan covers 13 layers.
	 */
	private static final int SEARCH_RADIUS_Y = 6;
	/**
	 * Pending placements are rescanned only on every second tick, which halves the block reads
	 * those scans cost.
	 */
	private static final int PENDING_SCAN_INTERVAL = 2;
	/**
	 * Ticks a pending placement may wait before it is dropped; at the standard 20 ticks per second
	 * this is five minutes.
	 */
	private static final int PENDING_TIMEOUT_TICKS = 6000;

	// Global safety limits: even huge requests are processed progressively instead of per-explosion bursts.
	private static final int BLOCKS_PER_TICK_GLOBAL = 25_000;
	/**
	 * Separate budget for the liquid sweeps, shared among cleanup jobs in the same way as the
	 * excavation budget.
	 */
	private static final int LIQUID_BLOCKS_PER_TICK_GLOBAL = 25_000;
	/**
	 * Last layer used when the command omits the depth argument.
	 */
	private static final int DEFAULT_BOTTOM_Y = -59;
	/**
	 * Inclusive bounds on the circle's diameter in blocks, checked for both sides.
	 */
	private static final int MIN_SIZE = 8;
	private static final int MAX_SIZE = 1024;

	// Block update flags used for direct AIR replacement without drops.
	private static final int SET_AIR_FLAGS = 2 | 16 | 32;
	/**
	 * Extra depth argument passed only to the four-parameter setBlock.
	 */
	private static final int SET_AIR_RECURSION_DEPTH = 0;
	/**
	 * Accepts one number or two joined by x or X and nothing else; group 2 is null in the
	 * single-number form, so "128" means 128 by 128.
	 */
	private static final Pattern DIMENSIONS = Pattern.compile("^(\\d+)(?:[xX](\\d+))?$");
	/**
	 * Blocks left in place whatever their destroy speed; isUnbreakable also spares any block whose
	 * destroy speed is negative.
	 */
	private static final Set<String> UNBREAKABLE_IDS = Set.of(
			"minecraft:bedrock",
			"minecraft:barrier",
			"minecraft:command_block",
			"minecraft:chain_command_block",
			"minecraft:repeating_command_block",
			"minecraft:end_portal",
			"minecraft:end_portal_frame",
			"minecraft:end_gateway",
			"minecraft:jigsaw",
			"minecraft:structure_block",
			"minecraft:structure_void",
			"minecraft:reinforced_deepslate"
	);

	/**
	 * TNT blocks marked by a command and checked every tick until their block changes.
	 */
	private static final List<TrackedTnt> TRACKED = new ArrayList<>();
	/**
	 * Excavations in progress, served in insertion order under the shared block budget.
	 */
	private static final List<ExcavationJob> JOBS = new ArrayList<>();
	/**
	 * Fluid sweeps queued after an excavation finishes.
	 */
	private static final List<LiquidCleanupJob> CLEANUPS = new ArrayList<>();
	/**
	 * Keyed by player object identity, so running the command again while holding TNT replaces
	 * that player's earlier pending record.
	 */
	private static final Map<Object, PendingPlacement> PENDING = new IdentityHashMap<>();

	// Reflection caches keyed by runtime class.
	private static final Map<Class<?>, WorldAccess> WORLD_ACCESS = new HashMap<>();
	/**
	 * A lookup that finds nothing yields null, which computeIfAbsent does not store, so that class
	 * is searched again on the next call.
	 */
	private static final Map<Class<?>, Method> STATE_IS_AIR = new HashMap<>();
	private static final Map<Class<?>, Method> STATE_GET_BLOCK = new HashMap<>();
	private static final Map<Class<?>, Method> STATE_GET_FLUID = new HashMap<>();
	private static final Map<Class<?>, Method> FLUID_IS_EMPTY = new HashMap<>();
	private static final Map<Class<?>, Method> STATE_DESTROY_SPEED = new HashMap<>();

	/**
	 * Resolved lazily by ensureBlockRegistry and read by blockId.
	 */
	private static Object blockRegistry;
	private static Method blockRegistryGetKey;
	/**
	 * Default state of the air block, resolved once by ensureAirState and written into every
	 * cleared position.
	 */
	private static Object airState;
	/**
	 * A non-null value marks that ensureBlockPositionClasses has already run.
	 */
	private static Constructor<?> immutableBlockPosCtor;
	/**
	 * Either a no-argument or an (int, int, int) constructor; it stays null, like
	 * mutableBlockPosSet, when the mutable class cannot be used.
	 */
	private static Constructor<?> mutableBlockPosCtor;
	private static Method mutableBlockPosSet;
	/**
	 * Counts end-of-tick callbacks since load; pending timeouts, the pending scan interval and
	 * cleanup start ticks are measured against it.
	 */
	private static long serverTick;
	/**
	 * Latest server passed to the tick handler; runServerCommand does nothing until the first tick
	 * has stored it.
	 */
	private static Object currentServer;
	/**
	 * Limits full stack traces to the first reported error; it is never reset.
	 */
	private static boolean runtimeErrorReported;

	@Override
	public void onInitialize()
	{
		// A failure in either registration is wrapped and rethrown, which aborts mod
		// initialization.
		try {
			registerCommands();
			registerServerTick();
			System.out.println("[CircleTNT] " + VERSION + " loaded for Minecraft 26.2. Excavation uses direct AIR replacement without drops.");
		} catch (Throwable error) {
			throw new IllegalStateException("CircleTNT could not initialize for Minecraft 26.2.", error);
		}
	}

	// ------------------------------------------------------------------
	// Fabric event registration via reflection/dynamic proxies.
	// ------------------------------------------------------------------
	private static void registerCommands() throws Exception
	{
		// The lambda receives the callback's arguments as an array; for command registration the
		// first is the dispatcher, which is handed the command tree.
		EventBridge.register(
				"net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback",
				"EVENT",
				"net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback",
				args -> {
					if (args.length > 0 && args[0] != null) {
						registerCommandTree(args[0]);
					}
					return null;
				}
		);
	}

	private static void registerServerTick() throws Exception
	{
		// Runs onServerTick after every server tick, with the server as the first argument.
		EventBridge.register(
				"net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents",
				"END_SERVER_TICK",
				"net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents$EndTick",
				args -> {
					if (args.length > 0) {
						onServerTick(args[0]);
					}
					return null;
				}
		);
	}

	/**
	 * Builds the tree through reflection over Brigadier: each root (circletnt, circulotnt) is
	 * paired with each verb (convert, convertir), giving four paths that take a word argument and
	 * an optional integer after it. Both executors call executeConvert, the shorter form with a
	 * null depth.
	 */
	private static void registerCommandTree(Object registry) throws Exception
	{
		ClassLoader loader = CircleTntMod.class.getClassLoader();
		Class<?> literalBuilderClass = Class.forName("com.mojang.brigadier.builder.LiteralArgumentBuilder", true, loader);
		Class<?> requiredArgBuilderClass = Class.forName("com.mojang.brigadier.builder.RequiredArgumentBuilder", true, loader);
		Class<?> argTypeClass = Class.forName("com.mojang.brigadier.arguments.ArgumentType", true, loader);
		Class<?> stringArgTypeClass = Class.forName("com.mojang.brigadier.arguments.StringArgumentType", true, loader);
		Class<?> intArgTypeClass = Class.forName("com.mojang.brigadier.arguments.IntegerArgumentType", true, loader);
		Class<?> commandClass = Class.forName("com.mojang.brigadier.Command", true, loader);
		Class<?> contextClass = Class.forName("com.mojang.brigadier.context.CommandContext", true, loader);

		Method literal = literalBuilderClass.getMethod("literal", String.class);
		Method argument = requiredArgBuilderClass.getMethod("argument", String.class, argTypeClass);
		Method word = stringArgTypeClass.getMethod("word");
		Method integer = intArgTypeClass.getMethod("integer", int.class, int.class);
		Method getString = stringArgTypeClass.getMethod("getString", contextClass, String.class);
		Method getInteger = intArgTypeClass.getMethod("getInteger", contextClass, String.class);

		for (String root : List.of("circletnt", "circulotnt")) {
			Object rootNode = literal.invoke(null, root);
			for (String verb : List.of("convert", "convertir")) {
				Object verbNode = literal.invoke(null, verb);
				// Argument names differ by root, and each executor reads its values under the same
				// name the node was declared with.
				String xArg = root.equals("circulotnt") ? "dimensiones" : "dimensions";
				String yArg = root.equals("circulotnt") ? "capa" : "depth";
				// A new argument node is built per verb, since each one is attached under a
				// different parent.
				Object xNode = argument.invoke(null, xArg, word.invoke(null));
				invokeOneArg(xNode, "executes", newCommandExecutor(commandClass, context ->
						executeConvert(context, String.valueOf(getString.invoke(null, context, xArg)), null)
				));

				// Brigadier limits the depth to -4096..4096; executeConvert then checks it against
				// the world's real bounds.
				Object yNode = argument.invoke(null, yArg, integer.invoke(null, -4096, 4096));
				invokeOneArg(yNode, "executes", newCommandExecutor(commandClass, context ->
						executeConvert(context, String.valueOf(getString.invoke(null, context, xArg)), ((Number) getInteger.invoke(null, context, yArg)).intValue())
				));
				// Children are attached bottom-up: depth under dimensions, dimensions under verb,
				// verb under root, and then the finished root is registered.
				invokeOneArg(xNode, "then", yNode);
				invokeOneArg(verbNode, "then", xNode);
				invokeOneArg(rootNode, "then", verbNode);
			}
			invokeOneArg(registry, "register", rootNode);
		}
		System.out.println("[CircleTNT] Registered /circletnt and /circulotnt commands.");
	}

	/**
	 * Implements Brigadier's Command interface with a dynamic proxy: Object methods get
	 * identity-based answers, run forwards its context to body, and any other method returns 0. An
	 * exception from body is reported and turned into result 0, so a failing command does not
	 * throw into the dispatcher.
	 */
	private static Object newCommandExecutor(Class<?> commandClass, CommandBody body)
	{
		return Proxy.newProxyInstance(CircleTntMod.class.getClassLoader(), new Class<?>[]{commandClass}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return switch (method.getName()) {
					case "toString" -> "CircleTNT command executor";
					case "hashCode" -> System.identityHashCode(proxy);
					case "equals" -> proxy == (args == null || args.length == 0 ? null : args[0]);
					default -> null;
				};
			}
			if (!method.getName().equals("run")) {
				return 0;
			}
			Object context = args == null || args.length == 0 ? null : args[0];
			try {
				return body.run(context);
			} catch (Throwable error) {
				reportRuntimeError("command", error);
				return 0;
			}
		});
	}

	/**
	 * Handles both command forms. Checks run in order and stop with a chat message and result 0 at
	 * the first failure: player, world, format, size range, equal sides, then depth against the
	 * world minimum and the player's Y. Holding TNT records a pending placement for the stack's
	 * count; otherwise the nearest placed TNT is tracked. Returns 1 on success.
	 */
	private static int executeConvert(Object context, String dimensionsText, Integer requestedBottomY) throws Exception
	{
		Object source = invokeFirstNoArgs(context, "getSource");
		Object player = findPlayer(source);
		if (player == null) {
			sendMessage(source, "Este comando debe ejecutarlo un jugador.");
			return 0;
		}

		Object world = invokeFirstNoArgs(source, "getLevel", "getWorld");
		if (world == null) {
			sendMessage(source, "No se pudo obtener el mundo actual.");
			return 0;
		}

		// A null argument becomes empty text, which the pattern rejects.
		Matcher matcher = DIMENSIONS.matcher(dimensionsText == null ? "" : dimensionsText.trim());
		if (!matcher.matches()) {
			sendMessage(source, "Formato inválido. Usa 128, 128x128 o 128x128 -59.");
			return 0;
		}

		// A digit run too long for an int makes parseInt throw; the executor proxy reports it and
		// the command returns 0.
		int sizeX = Integer.parseInt(matcher.group(1));
		int sizeZ = matcher.group(2) == null ? sizeX : Integer.parseInt(matcher.group(2));
		if (sizeX < MIN_SIZE || sizeX > MAX_SIZE || sizeZ < MIN_SIZE || sizeZ > MAX_SIZE) {
			sendMessage(source, "Las medidas deben estar entre 8x8 y 1024x1024.");
			return 0;
		}
		// Only equal sides pass, so sizeX alone is passed on as the diameter.
		if (sizeX != sizeZ) {
			sendMessage(source, "CircleTNT crea círculos: usa medidas iguales, por ejemplo 128x128.");
			return 0;
		}
		// Sizes 513 to 1024 still run, only with a warning first.
		if (sizeX > 512) {
			sendMessage(source, "Advertencia: " + sizeX + "x" + sizeZ + " es un tamaño extremo. Se procesará progresivamente con un límite global de " + BLOCKS_PER_TICK_GLOBAL + " posiciones por tick para reducir el lag.");
		}

		int[] playerPos = entityBlockPosition(player);
		int minY = getWorldMinY(world);
		// Example: with no depth argument the bottom is -59, accepted in a world whose minimum is
		// -64 when the player stands at Y -59 or higher.
		int bottomY = requestedBottomY == null ? DEFAULT_BOTTOM_Y : requestedBottomY;
		if (bottomY < minY) {
			sendMessage(source, "La capa mínima de este mundo es Y " + minY + ".");
			return 0;
		}
		if (bottomY > playerPos[1]) {
			sendMessage(source, "La capa final no puede estar por encima de tu posición actual (Y " + playerPos[1] + ").");
			return 0;
		}

		// Holding TNT takes priority over any TNT already placed nearby.
		Object heldTnt = heldTntStack(player);
		if (heldTnt != null) {
			// At least 1, so one TNT is expected even when the count cannot be read.
			int toConvert = Math.max(1, stackCount(heldTnt));
			// Snapshot of existing TNT within 10 blocks horizontally and 6 vertically; only TNT
			// missing from it can later count as newly placed.
			Set<Long> baseline = scanTnt(world, playerPos[0], playerPos[1], playerPos[2], 10, SEARCH_RADIUS_Y);
			PENDING.put(player, new PendingPlacement(player, world, source, sizeX, bottomY, toConvert, baseline, playerPos, serverTick));
			sendMessage(source, toConvert + " TNT de tu mano quedaron configuradas. Colócalas y luego enciéndelas.");
			return 1;
		}

		int[] nearest = findNearestTnt(world, playerPos[0], playerPos[1], playerPos[2]);
		if (nearest == null) {
			sendMessage(source, "No encontré una TNT cerca. Colócala o sostén TNT en la mano y vuelve a ejecutar el comando.");
			return 0;
		}
		// The TNT itself is the top layer, so the bottom may not lie above it.
		if (bottomY > nearest[1]) {
			sendMessage(source, "La capa final no puede estar por encima de la TNT (Y " + nearest[1] + ").");
			return 0;
		}

		// Marking the same TNT again replaces its earlier settings.
		addTracked(world, source, nearest[0], nearest[1], nearest[2], sizeX, bottomY);
		sendMessage(source, "CircleTNT configurada: " + sizeX + "x" + sizeZ + ", desde Y " + nearest[1] + " hasta Y " + bottomY + ".");
		return 1;
	}

	// ------------------------------------------------------------------
	// Tick pipeline. Heavy excavation is event-deferred and rate-limited.
	// ------------------------------------------------------------------
	private static void onServerTick(Object server)
	{
		// Stored every tick so runServerCommand can reach the command manager.
		currentServer = server;
		serverTick++;
		// The stage order lets TNT converted from a pending placement be checked in the same tick,
		// and a job queued by processTrackedTnt start excavating in that tick too. An exception in
		// one stage skips the later stages until the next tick.
		try {
			processPendingPlacements();
			processTrackedTnt();
			processExcavationJobs();
			processLiquidCleanups();
		} catch (Throwable error) {
			reportRuntimeError("server tick", error);
		}
	}

	/**
	 * Converts TNT the player places after running the command into tracked TNT, up to the held
	 * stack's count.
	 */
	private static void processPendingPlacements() throws Exception
	{
		// Runs on even ticks only, and not at all while nothing is pending.
		if (PENDING.isEmpty() || serverTick % PENDING_SCAN_INTERVAL != 0L) {
			return;
		}
		Iterator<Map.Entry<Object, PendingPlacement>> pendingIterator = PENDING.entrySet().iterator();
		while (pendingIterator.hasNext()) {
			PendingPlacement pending = pendingIterator.next().getValue();
			// A record is dropped once its full count is converted, after more than 6000 ticks, or
			// when the player entity is removed or dead.
			if (pending.converted >= pending.limit || serverTick - pending.createdTick > PENDING_TIMEOUT_TICKS || !entityAlive(pending.player)) {
				pendingIterator.remove();
				continue;
			}
			int[] playerPos = entityBlockPosition(pending.player);
			Set<Long> current = scanTnt(pending.world, playerPos[0], playerPos[1], playerPos[2], 10, SEARCH_RADIUS_Y);
			List<Long> fresh = new ArrayList<>();
			for (Long packed : current) {
				// Only TNT inside the last scan can be told new: the player may have walked up to older TNT.
				int[] pos = unpack(packed);
				// The box uses the previous center with the same 10 and 6 radii as the scans.
				// Example: a TNT 12 blocks east of the old center is outside it, so it only joins
				// the baseline for the next scan.
				boolean scannedBefore = Math.abs(pos[0] - pending.scanCenter[0]) <= 10 && Math.abs(pos[1] - pending.scanCenter[1]) <= SEARCH_RADIUS_Y && Math.abs(pos[2] - pending.scanCenter[2]) <= 10;
				// TNT below the bottom layer is never converted.
				if (scannedBefore && pos[1] >= pending.bottomY && !pending.baseline.contains(packed)) {
					fresh.add(packed);
				}
			}
			// Nearest first, so when more TNT appeared than remain to convert, the closest ones
			// are taken.
			fresh.sort(Comparator.comparingDouble(packed -> distanceSquared(unpack(packed), playerPos)));
			int remaining = pending.limit - pending.converted;
			for (Long packed : fresh) {
				// remaining starts at limit minus converted; e.g. limit 3 with 2 converted allows
				// exactly one more.
				if (remaining-- <= 0) {
					break;
				}
				int[] pos = unpack(packed);
				addTracked(pending.world, pending.source, pos[0], pos[1], pos[2], pending.size, pending.bottomY);
				pending.converted++;
				sendMessage(pending.source, "TNT colocada convertida a CircleTNT " + pending.size + "x" + pending.size + " hasta Y " + pending.bottomY + ".");
			}
			// The current scan becomes the new baseline whether or not anything was converted, so
			// each TNT is judged new only once.
			pending.baseline.clear();
			pending.baseline.addAll(current);
			pending.scanCenter = playerPos;
			if (pending.converted >= pending.limit) {
				pendingIterator.remove();
			}
		}
	}

	/**
	 * Ends tracking for every marked TNT whose block is gone, starting an excavation only when a
	 * primed TNT is near that spot.
	 */
	private static void processTrackedTnt() throws Exception
	{
		Iterator<TrackedTnt> trackedIterator = TRACKED.iterator();
		while (trackedIterator.hasNext()) {
			TrackedTnt tnt = trackedIterator.next();
			// Checked every tick; while the block is still TNT the entry is kept.
			String id = blockId(getBlockState(tnt.world, tnt.position));
			if ("minecraft:tnt".equals(id)) {
				continue;
			}
			// Only a lit TNT leaves primed TNT behind; one that was mined or pushed away is just no longer tracked.
			if (primedTntNear(tnt)) {
				suppressVanillaExplosion(tnt);
				JOBS.add(new ExcavationJob(tnt));
			}
			trackedIterator.remove();
		}
	}

	/**
	 * Looks for any primed TNT entity in a box from 2.5 below to 3.5 above each block coordinate,
	 * which is 3 blocks around the block's center on every axis. getEntitiesOfClass is matched by
	 * its runtime argument types.
	 */
	private static boolean primedTntNear(TrackedTnt tnt) throws Exception
	{
		Class<?> primedTnt = Class.forName("net.minecraft.world.entity.item.PrimedTnt");
		Object box = Class.forName("net.minecraft.world.phys.AABB").getConstructor(double.class, double.class, double.class, double.class, double.class, double.class)
				.newInstance(tnt.x - 2.5D, tnt.y - 2.5D, tnt.z - 2.5D, tnt.x + 3.5D, tnt.y + 3.5D, tnt.z + 3.5D);
		Object found = findMethodForArguments(tnt.world.getClass(), "getEntitiesOfClass", primedTnt, box).invoke(tnt.world, primedTnt, box);
		return !((List<?>) found).isEmpty();
	}

	/**
	 * Shares BLOCKS_PER_TICK_GLOBAL among jobs in list order: each gets the remaining budget
	 * divided by the jobs not yet served, at least 1024 and never more than what remains. Example:
	 * three jobs and 25000 give the first 8333; if it uses all of it, the second gets 16667 / 2 =
	 * 8333. With 30 jobs every share is 1024, the 25th gets the 424 left, and later ones wait for
	 * the next tick.
	 */
	private static void processExcavationJobs() throws Exception
	{
		if (JOBS.isEmpty()) {
			return;
		}
		int budget = BLOCKS_PER_TICK_GLOBAL;
		int activeJobs = JOBS.size();
		Iterator<ExcavationJob> iterator = JOBS.iterator();
		while (iterator.hasNext() && budget > 0) {
			ExcavationJob job = iterator.next();
			int allocation = Math.max(1024, budget / Math.max(1, activeJobs));
			// A job that finishes partway returns less than its allocation, leaving more for the
			// jobs after it.
			int used = job.process(Math.min(allocation, budget));
			budget -= used;
			activeJobs--;
			// Loot is spawned and reported once, and a sweep of the same disc is queued to start
			// 10 ticks later.
			if (job.complete()) {
				job.spawnCollectedLoot();
				sendMessage(job.source, "Excavación terminada hasta Y " + job.bottomY + ". Objetos recuperados depositados en X " + job.centerX + ", Y " + job.lootBlockY() + ", Z " + job.centerZ + ". Reunidos: diamantes=" + job.diamonds + ", bloques de diamante=" + job.diamondBlocks + ", escombros ancestrales=" + job.ancientDebris + ", obsidiana=" + job.obsidian + ", obsidiana llorosa=" + job.cryingObsidian + ".");
				CLEANUPS.add(new LiquidCleanupJob(job, serverTick + 10L));
				iterator.remove();
			}
		}
	}

	/**
	 * Uses the same budget sharing as the excavation, but jobs whose start tick has not come are
	 * skipped and leave the divisor. Each sweep covers its disc twice: after the first full pass
	 * its cursor is reset and the second starts 20 ticks later, and after the second the job is
	 * dropped.
	 */
	private static void processLiquidCleanups() throws Exception
	{
		if (CLEANUPS.isEmpty()) {
			return;
		}
		int budget = LIQUID_BLOCKS_PER_TICK_GLOBAL;
		int activeJobs = CLEANUPS.size();
		Iterator<LiquidCleanupJob> iterator = CLEANUPS.iterator();
		while (iterator.hasNext() && budget > 0) {
			LiquidCleanupJob job = iterator.next();
			if (serverTick < job.nextTick) {
				activeJobs--;
				continue;
			}
			int allocation = Math.max(1024, budget / Math.max(1, activeJobs));
			int used = job.process(Math.min(allocation, budget));
			budget -= used;
			activeJobs--;
			if (job.complete()) {
				job.pass++;
				if (job.pass >= 2) {
					iterator.remove();
				} else {
					job.reset();
					job.nextTick = serverTick + 20L;
				}
			}
		}
	}

	/**
	 * Runs as the TNT's command source raised to permission level 4 with output suppressed, so the
	 * three commands run even when the player could not use them directly. The kill removes primed
	 * TNT entities within 3 blocks of the block center, and the particle and sound give the look
	 * of an explosion in their place.
	 */
	private static void suppressVanillaExplosion(TrackedTnt tnt)
	{
		Object commandSource = elevateSource(tnt.source);
		double x = tnt.x + 0.5D;
		double y = tnt.y + 0.5D;
		double z = tnt.z + 0.5D;
		// Coordinates are doubles printed in Java's default form, such as 10.5.
		runServerCommand(commandSource, "kill @e[type=minecraft:tnt,x=" + x + ",y=" + y + ",z=" + z + ",distance=..3]");
		runServerCommand(commandSource, "particle minecraft:explosion " + x + " " + y + " " + z + " 0 0 0 0 1 force");
		runServerCommand(commandSource, "playsound minecraft:entity.generic.explode master @a " + x + " " + y + " " + z + " 1 1");
	}

	// ------------------------------------------------------------------
	// World work.
	// ------------------------------------------------------------------
	private static void addTracked(Object world, Object source, int x, int y, int z, int size, int bottomY)
	{
		// Drops any entry for the same world object and block coordinates first, so a TNT is
		// tracked at most once, with the newest settings.
		TRACKED.removeIf(tnt -> tnt.world == world && tnt.x == x && tnt.y == y && tnt.z == z);
		TRACKED.add(new TrackedTnt(world, source, x, y, z, size, bottomY));
	}

	/**
	 * Scans 25 by 25 by 13 = 8125 positions around the player. Strict less-than keeps the first of
	 * equally near TNT, which means lowest Y, then lowest X, then lowest Z. Returns null when none
	 * is found.
	 */
	private static int[] findNearestTnt(Object world, int cx, int cy, int cz) throws Exception
	{
		int[] best = null;
		double bestDistance = Double.MAX_VALUE;
		// One reusable position for every read; each set call overwrites it.
		MutablePosition pos = new MutablePosition();
		for (int y = cy - SEARCH_RADIUS_Y; y <= cy + SEARCH_RADIUS_Y; y++) {
			for (int x = cx - SEARCH_RADIUS_XZ; x <= cx + SEARCH_RADIUS_XZ; x++) {
				for (int z = cz - SEARCH_RADIUS_XZ; z <= cz + SEARCH_RADIUS_XZ; z++) {
					if (!"minecraft:tnt".equals(blockId(getBlockState(world, pos.set(x, y, z))))) {
						continue;
					}
					double distance = (x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz);
					if (distance < bestDistance) {
						bestDistance = distance;
						best = new int[]{x, y, z};
					}
				}
			}
		}
		return best;
	}

	/**
	 * Returns the packed coordinates of every TNT block in the box; with radii 10 and 6 that is 21
	 * * 21 * 13 = 5733 block reads per call, done on each pending scan.
	 */
	private static Set<Long> scanTnt(Object world, int cx, int cy, int cz, int radiusXZ, int radiusY) throws Exception
	{
		Set<Long> result = new HashSet<>();
		MutablePosition pos = new MutablePosition();
		for (int dy = -radiusY; dy <= radiusY; dy++) {
			for (int dx = -radiusXZ; dx <= radiusXZ; dx++) {
				for (int dz = -radiusXZ; dz <= radiusXZ; dz++) {
					int x = cx + dx;
					int y = cy + dy;
					int z = cz + dz;
					if ("minecraft:tnt".equals(blockId(getBlockState(world, pos.set(x, y, z))))) {
						result.add(pack(x, y, z));
					}
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------------
	// 26.2-compatible stack, entity and block access helpers.
	// ------------------------------------------------------------------
	private static Object heldTntStack(Object player)
	{
		// The main hand is checked before the off hand, with several method names tried for each.
		Object main = invokeFirstNoArgs(player, "getMainHandItem", "getMainHandStack");
		if (isTntStack(main)) {
			return main;
		}
		Object off = invokeFirstNoArgs(player, "getOffhandItem", "getOffHandItem", "getOffHandStack");
		return isTntStack(off) ? off : null;
	}

	/**
	 * An empty stack is never TNT. If reflection fails, the answer falls back to whether the
	 * stack's text form contains tnt in any case.
	 */
	private static boolean isTntStack(Object stack)
	{
		if (stack == null) {
			return false;
		}
		try {
			Object empty = invokeFirstNoArgs(stack, "isEmpty");
			if (Boolean.TRUE.equals(empty)) {
				return false;
			}
			Object item = invokeFirstNoArgs(stack, "getItem");
			if (item == null) {
				return false;
			}
			return "minecraft:tnt".equals(registryId("ITEM", item));
		} catch (Throwable ignored) {
			return stack.toString().toLowerCase(Locale.ROOT).contains("tnt");
		}
	}

	/**
	 * A missing or non-numeric count is read as 1.
	 */
	private static int stackCount(Object stack)
	{
		Object value = invokeFirstNoArgs(stack, "getCount");
		return value instanceof Number number ? number.intValue() : 1;
	}

	/**
	 * Only an explicit removed flag of true or alive flag of false means dead; when neither method
	 * can be called, the entity counts as alive.
	 */
	private static boolean entityAlive(Object entity)
	{
		Object removed = invokeFirstNoArgs(entity, "isRemoved");
		if (Boolean.TRUE.equals(removed)) {
			return false;
		}
		Object alive = invokeFirstNoArgs(entity, "isAlive");
		return !(alive instanceof Boolean flag) || flag;
	}

	/**
	 * Prefers the entity's block position; otherwise floors its double coordinates, read by method
	 * or by field.
	 */
	private static int[] entityBlockPosition(Object entity) throws Exception
	{
		Object pos = invokeFirstNoArgs(entity, "blockPosition", "getBlockPos");
		if (pos != null) {
			Object x = invokeFirstNoArgs(pos, "getX");
			Object y = invokeFirstNoArgs(pos, "getY");
			Object z = invokeFirstNoArgs(pos, "getZ");
			if (x instanceof Number nx && y instanceof Number ny && z instanceof Number nz) {
				return new int[]{nx.intValue(), ny.intValue(), nz.intValue()};
			}
		}
		double x = readCoordinate(entity, "getX", "x");
		double y = readCoordinate(entity, "getY", "y");
		double z = readCoordinate(entity, "getZ", "z");
		return new int[]{floor(x), floor(y), floor(z)};
	}

	/**
	 * Tries the no-argument method first, then a field of that name up the class chain; throws
	 * when neither exists.
	 */
	private static double readCoordinate(Object entity, String method, String field) throws Exception
	{
		Object value = invokeFirstNoArgs(entity, method);
		if (value instanceof Number number) {
			return number.doubleValue();
		}
		Field target = findField(entity.getClass(), field);
		return ((Number) target.get(entity)).doubleValue();
	}

	/**
	 * Tries getPlayerOrException and then getPlayer, treating a thrown exception as no player, and
	 * returns null when neither yields one.
	 */
	private static Object findPlayer(Object source)
	{
		if (source == null) {
			return null;
		}
		for (String method : List.of("getPlayerOrException", "getPlayer")) {
			try {
				Object player = invokeFirstNoArgsStrict(source, method);
				if (player != null) {
					return player;
				}
			} catch (Throwable ignored) {
				// Try the next accessor.
			}
		}
		return null;
	}

	/**
	 * Falls back to -64 when no known method returns a number.
	 */
	private static int getWorldMinY(Object world)
	{
		Object value = invokeFirstNoArgs(world, "getMinY", "getMinBuildHeight", "getBottomY");
		return value instanceof Number number ? number.intValue() : -64;
	}

	/**
	 * Goes through the per-class WorldAccess cache; a world class without getBlockState makes this
	 * throw.
	 */
	private static Object getBlockState(Object world, Object pos) throws Exception
	{
		WorldAccess access = worldAccess(world);
		return access.getBlockState.invoke(world, pos);
	}

	/**
	 * Prefers the four-parameter setBlock with its depth argument and otherwise uses the
	 * three-parameter one; throws when the world class has neither.
	 */
	private static void setAirFast(Object world, Object pos) throws Exception
	{
		ensureAirState();
		WorldAccess access = worldAccess(world);
		if (access.setBlock4 != null) {
			access.setBlock4.invoke(world, pos, airState, SET_AIR_FLAGS, SET_AIR_RECURSION_DEPTH);
		} else if (access.setBlock3 != null) {
			access.setBlock3.invoke(world, pos, airState, SET_AIR_FLAGS);
		} else {
			throw new NoSuchMethodException(world.getClass().getName() + ".setBlock(BlockPos, BlockState, flags[, depth])");
		}
	}

	/**
	 * One WorldAccess per runtime world class, built on first use; a failed build is not cached,
	 * so it is retried on the next call.
	 */
	private static WorldAccess worldAccess(Object world) throws Exception
	{
		WorldAccess existing = WORLD_ACCESS.get(world.getClass());
		if (existing != null) {
			return existing;
		}
		WorldAccess created = new WorldAccess(world.getClass());
		WORLD_ACCESS.put(world.getClass(), created);
		return created;
	}

	/**
	 * A null state counts as air. isAir is used when the state's class has it; otherwise, or if it
	 * throws, the block id is compared with the three air ids.
	 */
	private static boolean stateIsAir(Object state)
	{
		if (state == null) {
			return true;
		}
		try {
			Method isAir = STATE_IS_AIR.computeIfAbsent(state.getClass(), type -> findMethodQuiet(type, "isAir", 0));
			if (isAir != null) {
				return Boolean.TRUE.equals(isAir.invoke(state));
			}
		} catch (Throwable ignored) {
			// Fall through to registry id checking.
		}
		String id = blockId(state);
		return id.equals("minecraft:air") || id.equals("minecraft:cave_air") || id.equals("minecraft:void_air");
	}

	/**
	 * True when the state's fluid state is not empty. A missing getFluidState gives false, a
	 * missing isEmpty makes any fluid state count as fluid, and any exception falls back to
	 * comparing the id with water, lava and bubble column.
	 */
	private static boolean stateHasFluid(Object state)
	{
		if (state == null) {
			return false;
		}
		try {
			Method getFluid = STATE_GET_FLUID.computeIfAbsent(state.getClass(), type -> findMethodQuiet(type, "getFluidState", 0));
			if (getFluid == null) {
				return false;
			}
			Object fluid = getFluid.invoke(state);
			if (fluid == null) {
				return false;
			}
			Method isEmpty = FLUID_IS_EMPTY.computeIfAbsent(fluid.getClass(), type -> findMethodQuiet(type, "isEmpty", 0));
			return isEmpty == null || !Boolean.TRUE.equals(isEmpty.invoke(fluid));
		} catch (Throwable ignored) {
			String id = blockId(state);
			return id.equals("minecraft:water") || id.equals("minecraft:lava") || id.equals("minecraft:bubble_column");
		}
	}

	/**
	 * Gives the namespaced id of the state's block, such as minecraft:stone. Without a registry
	 * key it parses the block's text form, and on any failure the state's text form, through
	 * normalizeRegistryString; a null state or block gives minecraft:air.
	 */
	private static String blockId(Object state)
	{
		if (state == null) {
			return "minecraft:air";
		}
		try {
			Method getBlock = STATE_GET_BLOCK.computeIfAbsent(state.getClass(), type -> findMethodQuiet(type, "getBlock", 0));
			Object block = getBlock == null ? null : getBlock.invoke(state);
			if (block == null) {
				return "minecraft:air";
			}
			ensureBlockRegistry();
			Object key = blockRegistryGetKey.invoke(blockRegistry, block);
			return key == null ? normalizeRegistryString(block.toString()) : key.toString();
		} catch (Throwable ignored) {
			return normalizeRegistryString(state.toString());
		}
	}

	/**
	 * A block is kept when its id is in UNBREAKABLE_IDS or its two-argument getDestroySpeed
	 * returns a negative number. A missing method or any reflection failure counts as breakable.
	 */
	private static boolean isUnbreakable(Object world, Object state, Object pos, String id)
	{
		if (UNBREAKABLE_IDS.contains(id)) {
			return true;
		}
		try {
			Method getDestroySpeed = STATE_DESTROY_SPEED.computeIfAbsent(state.getClass(), type -> {
				for (Method method : allMethods(type)) {
					if (method.getName().equals("getDestroySpeed") && method.getParameterCount() == 2) {
						makeAccessible(method);
						return method;
					}
				}
				return null;
			});
			if (getDestroySpeed == null) {
				return false;
			}
			Object value = getDestroySpeed.invoke(state, world, pos);
			return value instanceof Number number && number.floatValue() < 0.0F;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Resolves the block registry and its key method once. A getKey taking Object is preferred;
	 * failing that, the first one-parameter method whose return type name contains
	 * ResourceLocation. Throwing here makes blockId fall back to text parsing.
	 */
	private static void ensureBlockRegistry() throws Exception
	{
		if (blockRegistry != null && blockRegistryGetKey != null) {
			return;
		}
		Class<?> builtInRegistries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
		blockRegistry = builtInRegistries.getField("BLOCK").get(null);
		blockRegistryGetKey = findCompatibleMethodByName(blockRegistry.getClass(), "getKey", Object.class);
		if (blockRegistryGetKey == null) {
			for (Method method : allMethods(blockRegistry.getClass())) {
				if (method.getParameterCount() == 1 && method.getReturnType().getName().contains("ResourceLocation")) {
					blockRegistryGetKey = method;
					makeAccessible(method);
					break;
				}
			}
		}
		if (blockRegistryGetKey == null) {
			throw new NoSuchMethodException("BuiltInRegistries.BLOCK.getKey");
		}
	}

	/**
	 * Looks the registry up on every call. A getKey accepting the value's class is preferred, then
	 * one taking Object; a null key yields an empty string.
	 */
	private static String registryId(String registryField, Object value) throws Exception
	{
		Class<?> builtInRegistries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
		Object registry = builtInRegistries.getField(registryField).get(null);
		Method getKey = findCompatibleMethodByName(registry.getClass(), "getKey", value.getClass());
		if (getKey == null) {
			getKey = findCompatibleMethodByName(registry.getClass(), "getKey", Object.class);
		}
		if (getKey == null) {
			throw new NoSuchMethodException(registryField + ".getKey");
		}
		Object key = getKey.invoke(registry, value);
		return key == null ? "" : key.toString();
	}

	/**
	 * Resolved once from the AIR block's default state; later calls return at once.
	 */
	private static void ensureAirState() throws Exception
	{
		if (airState != null) {
			return;
		}
		Class<?> blocks = Class.forName("net.minecraft.world.level.block.Blocks");
		Object air = blocks.getField("AIR").get(null);
		airState = invokeFirstNoArgsStrict(air, "defaultBlockState");
	}

	/**
	 * The immutable BlockPos constructor is required. The mutable variant needs both a usable
	 * constructor and set(int, int, int); if its lookup throws, both stay null and MutablePosition
	 * creates immutable positions instead.
	 */
	private static void ensureBlockPositionClasses() throws Exception
	{
		if (immutableBlockPosCtor != null) {
			return;
		}
		Class<?> blockPos = Class.forName("net.minecraft.core.BlockPos");
		immutableBlockPosCtor = blockPos.getConstructor(int.class, int.class, int.class);

		try {
			Class<?> mutable = Class.forName("net.minecraft.core.BlockPos$MutableBlockPos");
			for (Constructor<?> constructor : mutable.getDeclaredConstructors()) {
				// && binds tighter than ||, so this accepts a no-argument constructor or one
				// taking exactly three ints.
				if (constructor.getParameterCount() == 0 || constructor.getParameterCount() == 3 && constructor.getParameterTypes()[0] == int.class && constructor.getParameterTypes()[1] == int.class && constructor.getParameterTypes()[2] == int.class) {
					mutableBlockPosCtor = constructor;
					makeAccessible(constructor);
					break;
				}
			}
			for (Method method : allMethods(mutable)) {
				if (method.getName().equals("set") && method.getParameterCount() == 3 && method.getParameterTypes()[0] == int.class && method.getParameterTypes()[1] == int.class && method.getParameterTypes()[2] == int.class) {
					mutableBlockPosSet = method;
					makeAccessible(method);
					break;
				}
			}
		} catch (Throwable ignored) {
			mutableBlockPosCtor = null;
			mutableBlockPosSet = null;
		}
	}

	/**
	 * Allocates a new immutable position on every call.
	 */
	private static Object newBlockPos(int x, int y, int z) throws Exception
	{
		ensureBlockPositionClasses();
		return immutableBlockPosCtor.newInstance(x, y, z);
	}

	/**
	 * A command body that may throw anything; newCommandExecutor catches and reports it.
	 */
	@FunctionalInterface
	private interface CommandBody
	{
		int run(Object context) throws Throwable;
	}

	/**
	 * Lets a scan reuse one mutable BlockPos instead of allocating one per block. The object set
	 * returns is shared and changes on the next call, so callers must use it at once and not keep
	 * it.
	 */
	private static final class MutablePosition
	{
		private Object mutable;
		private int x;
		private int y;
		private int z;

		MutablePosition()
		{
			try {
				ensureBlockPositionClasses();
				if (mutableBlockPosCtor != null && mutableBlockPosSet != null) {
					mutable = mutableBlockPosCtor.getParameterCount() == 0 ? mutableBlockPosCtor.newInstance() : mutableBlockPosCtor.newInstance(0, 0, 0);
				}
			} catch (Throwable ignored) {
				// The immutable fallback in set() is used instead.
				mutable = null;
			}
		}

		/**
		 * Returns the shared mutable position when one exists, else a fresh immutable one.
		 */
		Object set(int x, int y, int z) throws Exception
		{
			this.x = x;
			this.y = y;
			this.z = z;
			if (mutable != null) {
				mutableBlockPosSet.invoke(mutable, x, y, z);
				return mutable;
			}
			return newBlockPos(x, y, z);
		}
	}

	/**
	 * Methods found once per world class. Parameters are matched by BlockPos assignability and int
	 * flag types, and when several methods match, the last one found is kept. getBlockState is
	 * required; the others stay null when absent, and callers check for that.
	 */
	private static final class WorldAccess
	{
		final Method getBlockState;
		final Method setBlock4;
		final Method setBlock3;
		final Method addFreshEntity;

		WorldAccess(Class<?> type) throws Exception
		{
			ensureBlockPositionClasses();
			Class<?> blockPosClass = immutableBlockPosCtor.getDeclaringClass();
			Method getBlockState = null;
			Method setBlock4 = null;
			Method setBlock3 = null;
			Method addFreshEntity = null;
			for (Method method : allMethods(type)) {
				Class<?>[] params = method.getParameterTypes();
				if (method.getName().equals("getBlockState") && params.length == 1 && params[0].isAssignableFrom(blockPosClass)) {
					getBlockState = method;
				} else if (method.getName().equals("setBlock") && params.length == 4 && params[0].isAssignableFrom(blockPosClass) && params[2] == int.class && params[3] == int.class) {
					setBlock4 = method;
				} else if (method.getName().equals("setBlock") && params.length == 3 && params[0].isAssignableFrom(blockPosClass) && params[2] == int.class) {
					setBlock3 = method;
				} else if (method.getName().equals("addFreshEntity") && params.length == 1) {
					addFreshEntity = method;
				}
			}
			if (getBlockState == null) {
				throw new NoSuchMethodException(type.getName() + ".getBlockState");
			}
			makeAccessible(getBlockState);
			if (setBlock4 != null) {
				makeAccessible(setBlock4);
			}
			if (setBlock3 != null) {
				makeAccessible(setBlock3);
			}
			if (addFreshEntity != null) {
				makeAccessible(addFreshEntity);
			}
			this.getBlockState = getBlockState;
			this.setBlock4 = setBlock4;
			this.setBlock3 = setBlock3;
			this.addFreshEntity = addFreshEntity;
		}
	}

	// ------------------------------------------------------------------
	// Small data objects.
	// ------------------------------------------------------------------
	private static final class PendingPlacement
	{
		final Object player;
		final Object world;
		final Object source;
		final int size;
		final int bottomY;
		final int limit;
		/**
		 * Packed positions of TNT seen in the last scan; a private copy that each scan clears and
		 * refills.
		 */
		final Set<Long> baseline;
		final long createdTick;
		/**
		 * Center of the last scan, which bounds where new TNT can be recognised.
		 */
		int[] scanCenter;
		/**
		 * TNT converted so far; the record is removed once this reaches limit.
		 */
		int converted;

		PendingPlacement(Object player, Object world, Object source, int size, int bottomY, int limit, Set<Long> baseline, int[] scanCenter, long createdTick)
		{
			this.player = player;
			this.world = world;
			this.source = source;
			this.size = size;
			this.bottomY = bottomY;
			this.limit = limit;
			this.baseline = new HashSet<>(baseline);
			this.scanCenter = scanCenter;
			this.createdTick = createdTick;
		}
	}

	/**
	 * A TNT block waiting to be lit, with the circle size and bottom layer chosen for it.
	 */
	private static final class TrackedTnt
	{
		final Object world;
		final Object source;
		final int x;
		final int y;
		final int z;
		final int size;
		final int bottomY;
		final Object position;

		TrackedTnt(Object world, Object source, int x, int y, int z, int size, int bottomY)
		{
			this.world = world;
			this.source = source;
			this.x = x;
			this.y = y;
			this.z = z;
			this.size = size;
			// The bottom is clamped to the world minimum; e.g. -80 becomes -64 in a world whose
			// minimum is -64.
			this.bottomY = Math.max(bottomY, getWorldMinY(world));
			try {
				// Built once and reused by the block check on every tick.
				this.position = newBlockPos(x, y, z);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Clears a disc column layer by layer, from the TNT's own Y down to bottomY inclusive,
	 * resuming from a saved cursor on each tick.
	 */
	private static final class ExcavationJob
	{
		final Object world;
		final Object source;
		final int centerX;
		final int centerY;
		final int centerZ;
		final int size;
		/**
		 * Offsets run from minOffset up to but not including maxOffsetExclusive. Example: size 8
		 * gives -4..3 and radiusSquared 16; size 9 gives -4..4 and 20.25.
		 */
		final int minOffset;
		final int maxOffsetExclusive;
		final double radiusSquared;
		final int bottomY;
		final MutablePosition position = new MutablePosition();

		/**
		 * Cursor of the next cell to visit: dz changes fastest, then dx, then Y downward.
		 */
		int currentY;
		int currentDx;
		int currentDz;

		/**
		 * Counts of cleared blocks that are later dropped as items.
		 */
		long diamonds;
		long diamondBlocks;
		long ancientDebris;
		long obsidian;
		long cryingObsidian;

		ExcavationJob(TrackedTnt tnt)
		{
			this.world = tnt.world;
			this.source = tnt.source;
			this.centerX = tnt.x;
			this.centerY = tnt.y;
			this.centerZ = tnt.z;
			this.size = tnt.size;
			this.minOffset = -(size / 2);
			this.maxOffsetExclusive = minOffset + size;
			double radius = size / 2.0D;
			this.radiusSquared = radius * radius;
			this.bottomY = tnt.bottomY;
			this.currentY = centerY;
			this.currentDx = minOffset;
			this.currentDz = minOffset;
		}

		/**
		 * Visits up to budget grid cells and returns how many it visited. Every cell of the
		 * size-by-size square counts, even outside the circle, so a 128 layer costs 16384 whatever
		 * it holds. A cell is cleared when its center lies within the radius and it is neither air
		 * nor unbreakable. Example, size 8: cell (-4, -4) has center offsets (-3.5, -3.5), and
		 * 24.5 > 16, so it is skipped; (0, -4) gives 0.25 + 12.25 = 12.5 and is cleared.
		 */
		int process(int budget) throws Exception
		{
			int processed = 0;
			while (processed < budget && currentY >= bottomY) {
				int y = currentY;
				int dx = currentDx;
				int dz = currentDz;
				// The cursor moves before the cell is handled, so a continue never revisits it.
				advance();
				processed++;

				double centeredX = dx + 0.5D;
				double centeredZ = dz + 0.5D;
				if (centeredX * centeredX + centeredZ * centeredZ > radiusSquared) {
					continue;
				}
				int x = centerX + dx;
				int z = centerZ + dz;
				Object pos = position.set(x, y, z);
				Object state = getBlockState(world, pos);
				if (stateIsAir(state)) {
					continue;
				}
				String id = blockId(state);
				if (isUnbreakable(world, state, pos, id)) {
					continue;
				}
				// Counted from the old id before the block becomes air.
				collect(id);
				setAirFast(world, pos);
			}
			return processed;
		}

		/**
		 * True once the cursor has moved below bottomY.
		 */
		boolean complete()
		{
			return currentY < bottomY;
		}

		/**
		 * Steps dz, wrapping into dx and then one layer down; e.g. with size 8 the cell after (dx
		 * 3, dz 3) is (-4, -4) one Y lower.
		 */
		private void advance()
		{
			currentDz++;
			if (currentDz >= maxOffsetExclusive) {
				currentDz = minOffset;
				currentDx++;
				if (currentDx >= maxOffsetExclusive) {
					currentDx = minOffset;
					currentY--;
				}
			}
		}

		/**
		 * One count per cleared block; both diamond ores count as one diamond each, and every
		 * other id is cleared without a tally.
		 */
		private void collect(String id)
		{
			switch (id) {
				case "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore" -> diamonds++;
				case "minecraft:diamond_block" -> diamondBlocks++;
				case "minecraft:ancient_debris" -> ancientDebris++;
				case "minecraft:obsidian" -> obsidian++;
				case "minecraft:crying_obsidian" -> cryingObsidian++;
				default -> {
				}
			}
		}

		/**
		 * Loot lands on the bottom layer of the disc.
		 */
		private int lootBlockY()
		{
			return bottomY;
		}

		/**
		 * Drops each tally at the center of the TNT's column on the bottom layer, half a block up.
		 */
		private void spawnCollectedLoot()
		{
			double x = centerX + 0.5D;
			double y = lootBlockY() + 0.5D;
			double z = centerZ + 0.5D;
			spawnStacks(world, "diamond", diamonds, x, y, z);
			spawnStacks(world, "diamond_block", diamondBlocks, x, y, z);
			spawnStacks(world, "ancient_debris", ancientDebris, x, y, z);
			spawnStacks(world, "obsidian", obsidian, x, y, z);
			spawnStacks(world, "crying_obsidian", cryingObsidian, x, y, z);
		}
	}

	/**
	 * Sweeps the excavated disc again with the same geometry and visiting order, turning any block
	 * that holds fluid into air.
	 */
	private static final class LiquidCleanupJob
	{
		final Object world;
		final int centerX;
		final int centerY;
		final int centerZ;
		final int bottomY;
		final int minOffset;
		final int maxOffsetExclusive;
		final double radiusSquared;
		final MutablePosition position = new MutablePosition();

		int pass;
		/**
		 * Server tick from which this job may run.
		 */
		long nextTick;
		int y;
		int dx;
		int dz;

		LiquidCleanupJob(ExcavationJob job, long nextTick)
		{
			this.world = job.world;
			this.centerX = job.centerX;
			this.centerY = job.centerY;
			this.centerZ = job.centerZ;
			this.bottomY = job.bottomY;
			this.minOffset = job.minOffset;
			this.maxOffsetExclusive = job.maxOffsetExclusive;
			this.radiusSquared = job.radiusSquared;
			this.nextTick = nextTick;
			reset();
		}

		/**
		 * Moves the cursor back to the first cell of the top layer.
		 */
		void reset()
		{
			y = centerY;
			dx = minOffset;
			dz = minOffset;
		}

		/**
		 * Same visiting and budget rules as ExcavationJob.process; only blocks holding fluid are
		 * written.
		 */
		int process(int budget) throws Exception
		{
			int processed = 0;
			while (processed < budget && y >= bottomY) {
				int currentY = y;
				int currentDx = dx;
				int currentDz = dz;
				advance();
				processed++;
				double centeredX = currentDx + 0.5D;
				double centeredZ = currentDz + 0.5D;
				if (centeredX * centeredX + centeredZ * centeredZ > radiusSquared) {
					continue;
				}
				Object pos = position.set(centerX + currentDx, currentY, centerZ + currentDz);
				if (stateHasFluid(getBlockState(world, pos))) {
					setAirFast(world, pos);
				}
			}
			return processed;
		}

		boolean complete()
		{
			return y < bottomY;
		}

		/**
		 * Same cursor order as ExcavationJob.advance.
		 */
		private void advance()
		{
			dz++;
			if (dz >= maxOffsetExclusive) {
				dz = minOffset;
				dx++;
				if (dx >= maxOffsetExclusive) {
					dx = minOffset;
					y--;
				}
			}
		}
	}

	/**
	 * Drops amount items in stacks of at most 64; e.g. 150 becomes 64, 64 and 22. Each entity gets
	 * a 10-tick pickup delay when that method exists. Any failure is reported, and the remaining
	 * items for that name are not spawned.
	 */
	private static void spawnStacks(Object world, String itemName, long amount, double x, double y, double z)
	{
		if (amount <= 0L) {
			return;
		}
		try {
			Object item = resolveItem(itemName);
			if (item == null) {
				return;
			}
			Class<?> itemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
			Constructor<?> newStack = null;
			for (Constructor<?> constructor : itemStackClass.getConstructors()) {
				// The ItemStack constructor must take the item object first and an int count
				// second.
				if (constructor.getParameterCount() == 2 && constructor.getParameterTypes()[1] == int.class && constructor.getParameterTypes()[0].isAssignableFrom(item.getClass())) {
					newStack = constructor;
					break;
				}
			}
			if (newStack == null) {
				throw new NoSuchMethodException("ItemStack(ItemLike, int)");
			}

			Class<?> itemEntityClass = Class.forName("net.minecraft.world.entity.item.ItemEntity");
			Constructor<?> newItemEntity = null;
			for (Constructor<?> constructor : itemEntityClass.getConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				// Prefers an ItemEntity constructor whose first parameter accepts this world's
				// class, then any with the (world, x, y, z, stack) shape.
				if (params.length == 5 && params[1] == double.class && params[2] == double.class && params[3] == double.class && params[4].isAssignableFrom(itemStackClass) && params[0].isAssignableFrom(world.getClass())) {
					newItemEntity = constructor;
					break;
				}
			}
			if (newItemEntity == null) {
				for (Constructor<?> constructor : itemEntityClass.getConstructors()) {
					Class<?>[] params = constructor.getParameterTypes();
					if (params.length == 5 && params[1] == double.class && params[2] == double.class && params[3] == double.class && params[4].isAssignableFrom(itemStackClass)) {
						newItemEntity = constructor;
						break;
					}
				}
			}
			if (newItemEntity == null) {
				throw new NoSuchMethodException("ItemEntity(Level, double, double, double, ItemStack)");
			}

			WorldAccess access = worldAccess(world);
			Method addFreshEntity = access.addFreshEntity;
			if (addFreshEntity == null) {
				throw new NoSuchMethodException("ServerLevel.addFreshEntity");
			}
			while (amount > 0L) {
				int count = (int) Math.min(64L, amount);
				Object stack = newStack.newInstance(item, count);
				Object entity = newItemEntity.newInstance(world, x, y, z, stack);
				Method pickup = findCompatibleMethodByName(entity.getClass(), "setPickUpDelay", int.class);
				if (pickup != null) {
					pickup.invoke(entity, 10);
				}
				addFreshEntity.invoke(world, entity);
				amount -= count;
			}
		} catch (Throwable error) {
			reportRuntimeError("spawn loot " + itemName, error);
		}
	}

	/**
	 * Maps the tally names used by spawnCollectedLoot to item objects; an unknown name gives null,
	 * so nothing drops.
	 */
	private static Object resolveItem(String itemName) throws Exception
	{
		return switch (itemName) {
			case "diamond" -> Class.forName("net.minecraft.world.item.Items").getField("DIAMOND").get(null);
			case "diamond_block" -> blockAsItem("DIAMOND_BLOCK");
			case "ancient_debris" -> blockAsItem("ANCIENT_DEBRIS");
			case "obsidian" -> blockAsItem("OBSIDIAN");
			case "crying_obsidian" -> blockAsItem("CRYING_OBSIDIAN");
			default -> null;
		};
	}

	/**
	 * Reads a block from the Blocks class and returns its item form.
	 */
	private static Object blockAsItem(String fieldName) throws Exception
	{
		Class<?> blocks = Class.forName("net.minecraft.world.level.block.Blocks");
		Object block = blocks.getField(fieldName).get(null);
		return invokeFirstNoArgsStrict(block, "asItem");
	}

	/**
	 * Returns the source with permission level 4 and suppressed output where those methods exist;
	 * each missing step keeps the previous object, down to the original source.
	 */
	private static Object elevateSource(Object source)
	{
		if (source == null) {
			return null;
		}
		Object elevated = invokeCompatible(source, "withPermission", 4);
		if (elevated == null) {
			elevated = invokeCompatible(source, "withPermissionLevel", 4);
		}
		if (elevated == null) {
			elevated = source;
		}
		Object silent = invokeFirstNoArgs(elevated, "withSuppressedOutput", "withSilent");
		return silent == null ? elevated : silent;
	}

	/**
	 * Runs a command through the server's command manager, trying three method names and using the
	 * first whose parameters accept (source, String). Returns the numeric result, 1 for a
	 * non-numeric one, and 0 when there is no server, no source, no method or an error.
	 */
	private static int runServerCommand(Object source, String command)
	{
		if (currentServer == null || source == null) {
			return 0;
		}
		try {
			Object commands = invokeFirstNoArgsStrict(currentServer, "getCommands");
			for (String methodName : List.of("performPrefixedCommand", "performCommand", "execute")) {
				Method method = findMethodForArguments(commands.getClass(), methodName, source, command);
				if (method != null) {
					Object result = method.invoke(commands, source, command);
					return result instanceof Number number ? number.intValue() : 1;
				}
			}
		} catch (Throwable error) {
			reportRuntimeError("command " + command, error);
		}
		return 0;
	}

	/**
	 * Sends a chat line to the player behind target, or to target itself when it has none.
	 * One-argument sendSystemMessage and sendMessage are tried first, then the two-argument forms
	 * with false; if none works, the line goes to standard output.
	 */
	private static void sendMessage(Object target, String message)
	{
		if (target == null) {
			System.out.println("[CircleTNT] " + message);
			return;
		}
		try {
			Object player = findPlayer(target);
			Object receiver = player == null ? target : player;
			Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
			Method literal = componentClass.getMethod("literal", String.class);
			Object component = literal.invoke(null, message);
			Method send = findMethodForArguments(receiver.getClass(), "sendSystemMessage", component);
			if (send == null) {
				send = findMethodForArguments(receiver.getClass(), "sendMessage", component);
			}
			if (send != null) {
				send.invoke(receiver, component);
				return;
			}
			Method sendWithFlag = findMethodForArguments(receiver.getClass(), "sendSystemMessage", component, false);
			if (sendWithFlag == null) {
				sendWithFlag = findMethodForArguments(receiver.getClass(), "sendMessage", component, false);
			}
			if (sendWithFlag != null) {
				sendWithFlag.invoke(receiver, component, false);
				return;
			}
		} catch (Throwable ignored) {
			// Fall back to console output below.
		}
		System.out.println("[CircleTNT] " + message);
	}

	// ------------------------------------------------------------------
	// Shared utility code.
	// ------------------------------------------------------------------
	private static String normalizeRegistryString(String raw)
	{
		// Null text is read as air.
		if (raw == null) {
			return "minecraft:air";
		}
		String lower = raw.toLowerCase(Locale.ROOT);
		// Takes the first namespace:path token from the lowercased text; e.g.
		// Block{minecraft:stone} gives minecraft:stone. Text without such a token is returned
		// lowercased.
		Matcher matcher = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+").matcher(lower);
		if (matcher.find()) {
			return matcher.group();
		}
		return lower;
	}

	/**
	 * Rounds toward negative infinity: 2.7 gives 2, while -2.3 casts to -2 and is then lowered to
	 * -3.
	 */
	private static int floor(double value)
	{
		int integer = (int) value;
		return value < integer ? integer - 1 : integer;
	}

	/**
	 * Packs X and Z into 26 bits each and Y into the low 12, for use as set keys. Values outside
	 * -33554432..33554431 horizontally or -2048..2047 vertically wrap around.
	 */
	private static long pack(int x, int y, int z)
	{
		return ((long) (x & 0x3ffffff) << 38) | ((long) (z & 0x3ffffff) << 12) | (y & 0xfffL);
	}

	/**
	 * Reverses pack with sign extension: the arithmetic shifts restore the sign of X and Z, and Y
	 * above 2047 is lowered by 4096. Example: y = -59 is stored as 4037 and read back as 4037 -
	 * 4096 = -59.
	 */
	private static int[] unpack(long packed)
	{
		int x = (int) (packed >> 38);
		int y = (int) (packed & 0xfffL);
		int z = (int) ((packed << 26) >> 38);
		if (x >= 1 << 25) {
			x -= 1 << 26;
		}
		if (z >= 1 << 25) {
			z -= 1 << 26;
		}
		if (y >= 1 << 11) {
			y -= 1 << 12;
		}
		return new int[]{x, y, z};
	}

	/**
	 * Squared distance in doubles, used only for ordering, so no square root is taken.
	 */
	private static double distanceSquared(int[] a, int[] b)
	{
		double dx = a[0] - b[0];
		double dy = a[1] - b[1];
		double dz = a[2] - b[2];
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * Tries each name in order and returns the result of the first call that does not throw, even
	 * when that result is null; null when the target is null or every name fails.
	 */
	private static Object invokeFirstNoArgs(Object target, String... methods)
	{
		if (target == null) {
			return null;
		}
		for (String method : methods) {
			try {
				return invokeFirstNoArgsStrict(target, method);
			} catch (Throwable ignored) {
				// Try the next compatible Minecraft/Fabric method name.
			}
		}
		return null;
	}

	/**
	 * Calls the first zero-parameter method with that name; throws NoSuchMethodException when
	 * there is none.
	 */
	private static Object invokeFirstNoArgsStrict(Object target, String method) throws Exception
	{
		Method reflected = findMethod(target.getClass(), method, 0);
		return reflected.invoke(target);
	}

	/**
	 * Returns null when the target is null, no method accepts arg, or the call throws.
	 */
	private static Object invokeCompatible(Object target, String method, Object arg)
	{
		if (target == null) {
			return null;
		}
		try {
			Method reflected = findMethodForArguments(target.getClass(), method, arg);
			return reflected == null ? null : reflected.invoke(target, arg);
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Same lookup as invokeCompatible, but a missing method or failed call throws.
	 */
	private static Object invokeOneArg(Object target, String method, Object arg) throws Exception
	{
		Method reflected = findMethodForArguments(target.getClass(), method, arg);
		if (reflected == null) {
			throw new NoSuchMethodException(target.getClass().getName() + "." + method);
		}
		return reflected.invoke(target, arg);
	}

	/**
	 * Matches on name and parameter count only, taking the first in allMethods order.
	 */
	private static Method findMethod(Class<?> type, String name, int parameterCount) throws NoSuchMethodException
	{
		for (Method method : allMethods(type)) {
			if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
				makeAccessible(method);
				return method;
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + "/" + parameterCount);
	}

	private static Method findMethodQuiet(Class<?> type, String name, int parameterCount)
	{
		try {
			return findMethod(type, name, parameterCount);
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Returns the first one-parameter method of that name whose parameter type, boxed, accepts the
	 * argument type; e.g. getKey(Object) accepts any class.
	 */
	private static Method findCompatibleMethodByName(Class<?> type, String name, Class<?> argumentType)
	{
		for (Method method : allMethods(type)) {
			if (method.getName().equals(name) && method.getParameterCount() == 1) {
				Class<?> parameter = wrap(method.getParameterTypes()[0]);
				if (parameter.isAssignableFrom(wrap(argumentType))) {
					makeAccessible(method);
					return method;
				}
			}
		}
		return null;
	}

	/**
	 * Matches on name, count and runtime argument types; a null argument fits any parameter, and
	 * primitives are compared boxed, so an Integer argument matches an int parameter.
	 */
	private static Method findMethodForArguments(Class<?> type, String name, Object... args)
	{
		for (Method method : allMethods(type)) {
			if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
				continue;
			}
			Class<?>[] parameters = method.getParameterTypes();
			boolean compatible = true;
			for (int i = 0; i < parameters.length; i++) {
				if (args[i] == null) {
					continue;
				}
				if (!wrap(parameters[i]).isAssignableFrom(wrap(args[i].getClass()))) {
					compatible = false;
					break;
				}
			}
			if (compatible) {
				makeAccessible(method);
				return method;
			}
		}
		return null;
	}

	/**
	 * Collects declared methods of the class and every superclass, subclass first, then the public
	 * methods, which add inherited interface methods. Entries are keyed by toGenericString, so a
	 * method reached both ways appears once.
	 */
	private static List<Method> allMethods(Class<?> type)
	{
		LinkedHashMap<String, Method> result = new LinkedHashMap<>();
		Class<?> current = type;
		while (current != null) {
			for (Method method : current.getDeclaredMethods()) {
				result.putIfAbsent(method.toGenericString(), method);
			}
			current = current.getSuperclass();
		}
		for (Method method : type.getMethods()) {
			result.putIfAbsent(method.toGenericString(), method);
		}
		return new ArrayList<>(result.values());
	}

	/**
	 * Walks up from type for a declared field of that name, private ones included.
	 */
	private static Field findField(Class<?> type, String name) throws NoSuchFieldException
	{
		Class<?> current = type;
		while (current != null) {
			try {
				Field field = current.getDeclaredField(name);
				makeAccessible(field);
				return field;
			} catch (NoSuchFieldException ignored) {
				current = current.getSuperclass();
			}
		}
		throw new NoSuchFieldException(type.getName() + "." + name);
	}

	/**
	 * Boxes a primitive class; other classes pass through, and void is returned unchanged.
	 */
	private static Class<?> wrap(Class<?> type)
	{
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return type;
	}

	private static void makeAccessible(Method method)
	{
		try {
			method.setAccessible(true);
		} catch (Throwable ignored) {
			// Best effort.
		}
	}

	private static void makeAccessible(Field field)
	{
		try {
			field.setAccessible(true);
		} catch (Throwable ignored) {
			// The reflective read can still work for public fields.
		}
	}

	private static void makeAccessible(Constructor<?> constructor)
	{
		try {
			constructor.setAccessible(true);
		} catch (Throwable ignored) {
			// Public constructors do not require setAccessible.
		}
	}

	/**
	 * Prints the innermost cause for every error, stopping at a cause that points to itself; only
	 * the first error since load gets a full stack trace.
	 */
	private static void reportRuntimeError(String where, Throwable error)
	{
		Throwable root = error;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		System.err.println("[CircleTNT " + VERSION + "] Error in " + where + ": " + root.getClass().getSimpleName() + ": " + root.getMessage());
		if (!runtimeErrorReported) {
			runtimeErrorReported = true;
			root.printStackTrace(System.err);
		}
	}
}
