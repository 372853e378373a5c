/*
 * Checks that values of several types given to CMapSettings.put on a working directory, then
 * written by save(), are read back with the same types by a new CMapSettings on that directory.
 */
package nlk.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMapSettingsTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void settingsOfAnyTypeSurviveARestart() throws Exception {
		String dir = new File(_tmp.getRoot(), "work").getPath();
		CMapSettings settings = new CMapSettings(dir);
		settings.put("server.rootfolder", "/tmp/root");
		settings.put("iconsOnly", Boolean.TRUE);
		settings.put("fbTreeDefaultSortMode", Integer.valueOf(2));
		settings.save();

		// A second instance on the same path plays the restart, so the three values must come from
		// what save() stored.
		CMapSettings loaded = new CMapSettings(dir);
		assertEquals("/tmp/root", loaded.get("server.rootfolder"));
		assertEquals(Boolean.TRUE, loaded.get("iconsOnly"));
		assertEquals(Integer.valueOf(2), loaded.get("fbTreeDefaultSortMode"));
		assertEquals(dir, loaded.getWorkingDirectory());
	}
}
