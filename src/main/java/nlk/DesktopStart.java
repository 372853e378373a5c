package nlk;

import core.base.Core;
import core.base.Module;

import java.io.File;
import java.io.IOException;

import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;

/**
 * Starts the desktop program: the settings from the user's working folder, the core, the window
 * types and the modules, then the modules' start-up. File/Exit runs the shutdown and ends the
 * program; the settings are saved when it ends.
 */
public class DesktopStart {
	/**
	 * The module classes, in start-up order.
	 */
	static final String[] MODULES = {
		"nlk.resourceManager.ResourceManagerMod",
		"nlk.resourceLockMod.ResourceLockMod",
		"nlk.placeManager.PlaceManagerMod",
		"nlk.folderBrowser.FolderBrowserMod",
		"nlk.indexer.IndexerMod",
		"nlk.searchView.SearchViewMod",
	};

	public static void main(String[] args) throws Exception {
		final CMapSettings settings = new CMapSettings(
				System.getProperty("user.home") + File.separator + ".conceptmaps");
		// The hook saves on any normal end of the program, System.exit included, but not when the
		// process is killed outright.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					settings.save();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		createCore(settings).start();
	}

	/**
	 * The core on the settings, with the window types and the modules, before the start-up.
	 */
	public static Core createCore(CMapSettings settings) throws Exception {
		Core core = new Core(settings);
		// Window types: one core.registerWndType(name, CoreWnd subclass) per type.
		core.registerWndType("FolderBrowserWnd", FolderBrowserWnd.class);
		core.registerWndType("ResWnd", ResourceWnd.class);
		// Added in MODULES order, which is the start-up order; a class that cannot be loaded stops
		// the start.
		for (int i = 0; i < MODULES.length; i++)
			core.addModule((Module)Class.forName(MODULES[i]).getDeclaredConstructor().newInstance());
		return core;
	}
}
