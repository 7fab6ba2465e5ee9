// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path, creates each class named under
// entrypoints.main and calls its onInitialize() once per JVM. Written from CircleTNT's own needs: not FabricMC's code.
package net.fabricmc.loader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;

public final class ModLoader
{
	private static boolean initialized;

	private ModLoader()
	{
	}

	public static synchronized void initializeMods(ClassLoader loader) throws Exception
	{
		if (initialized) {
			return;
		}
		initialized = true;
		for (URL manifest : Collections.list(loader.getResources("fabric.mod.json"))) {
			JsonObject mod;
			try (Reader reader = new InputStreamReader(manifest.openStream(), StandardCharsets.UTF_8)) {
				mod = JsonParser.parseReader(reader).getAsJsonObject();
			}
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints == null || !entrypoints.has("main")) {
				continue;
			}
			for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
				String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
				Class<?> type = Class.forName(className, true, loader);
				((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
			}
		}
	}
}
