// Stand-in for Fabric Loader's ModInitializer, written from CircleTNT's own calls: not FabricMC's code.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer
{
	void onInitialize();
}
