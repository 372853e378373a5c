package nlk.util.resourceChoosers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditLinkDialogTest {
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	@Test
	public void newFolderInputGivesTheNameKeywordsTypeAndDefaultPermissions() {
		ProjectAclInfo acl = new ProjectAclInfo();
		EditLinkDialog dlg = new EditLinkDialog("", EditLinkDialog.FOLDER_TYPE, null, "", new Vector(), null,
				null, null, 0L, null, acl, null, null);
		dlg._name.setText(" Trip ");
		dlg._keywords.setText("sea, , sun,");
		dlg._knowledgeModel.setSelected(true);
		dlg.readInput();
		EditLinkDialog.Properties in = dlg.getInput();
		assertEquals("Trip", in._resourceName);
		assertEquals(Arrays.asList("sea", "sun"), in._keywords);
		assertEquals(EditLinkDialog.KNOWLEDGE_MODEL_TYPE, in._resourceMIMEType);
		assertSame(acl, in._projectAclInfo);
		assertFalse(in._cacheAdmin);
		dlg.dispose();
	}

	@Test
	public void folderPropertiesOfferTheFoldersMapsAsRootMap() throws Exception {
		PrivServer place = new PrivServer(_tmp.getRoot());
		PrivServer.setLocal(place, _tmp.getRoot().getPath());
		ResourceInfo root = place.getRootInfo();
		place.createResource(root.getResourceId(), new ResourceInfo("notes", null, null, null,
				new MIMEType("text", "plain")), null);
		ResourceInfo map = place.createResource(root.getResourceId(), new ResourceInfo("Plan", null, null, null,
				new MIMEType("x-cmap", "x-cmap")), null);
		ResourceReference folder = new ResourceReference(PrivServer.LOCAL_SERVER_ID, null, root.getResourceId());
		EditLinkDialog dlg = new EditLinkDialog("F", "x-nlk-project/x-other", null, null, null, null, null, null,
				2L, new FolderFetcher(null, null), folder, null, null);
		assertEquals(2, dlg._rootMaps.getItemCount());
		dlg._rootMaps.setSelectedIndex(1);
		dlg.readInput();
		EditLinkDialog.Properties in = dlg.getInput();
		assertEquals(new ResourceReference(PrivServer.LOCAL_SERVER_ID, root.getResourceId(), map.getResourceId()),
				in._rootMapRef);
		assertEquals("x-nlk-project/x-other", in._resourceMIMEType);
		assertNull(in._projectAclInfo);
		assertTrue(in._keywords.isEmpty());
		dlg.dispose();
	}
}
