package nlk.resourceViewers;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;

import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceWndTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private static JTextArea find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea)
				return (JTextArea)child;
			if (child instanceof Container && find((Container)child) != null)
				return find((Container)child);
		}
		return null;
	}

	@Test
	public void showsTheNameAndTextOfATextResource() throws Exception {
		Files.write(new File(_tmp.getRoot(), "notes.txt").toPath(), "first line\nsecond".getBytes("UTF-8"));
		PrivServer place = new PrivServer(_tmp.getRoot());
		ResourceInfo ri = (ResourceInfo)place.getChildResourceInfos(place.getRootInfo().getResourceId()).get(0);
		ResourceWnd wnd = new ResourceWnd();
		wnd.showResource(place.getResourceReader(null, ri.getResourceId()));
		assertEquals("notes", wnd.getTitle());
		assertEquals("first line\nsecond", find(wnd.getContentPane()).getText());
		assertEquals(ri.getResourceId(), wnd.getResourceInfo().getResourceId());
		wnd.dispose();
	}
}
