package nlk.acl.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.security.auth.UserPrincipal;

import java.util.Arrays;
import java.util.Vector;

import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;

import org.junit.Test;

public class ACLDialogTest {
	@Test
	public void resultEqualsTheOriginalUntilAPermissionChanges() {
		ProjectAclInfo acl = new ProjectAclInfo();
		acl.addEntry(new UserPrincipal("ann"), new Vector(Arrays.asList("read", "x-other")));
		acl.replaceEntry("bob", "bob", "secret");
		acl.addEntry(new UserPrincipal("bob"), new Vector(Arrays.asList("read", "write")));
		ObjectId id = new ObjectId();
		ACLDialog dlg = new ACLDialog("F", acl, null, new ResourceReference(id, id, id), false, false, null);
		assertEquals(acl, dlg.buildResult());

		int ann = dlg._rows.getValueAt(0, 0).equals("ann") ? 0 : 1;
		dlg._rows.setValueAt(Boolean.TRUE, ann, 3);
		dlg._rows.setValueAt(Boolean.FALSE, 1 - ann, 1);
		ProjectAclInfo edited = dlg.buildResult();
		assertEquals(Arrays.asList("read", "x-other", "write"), edited.getPermissionsForEntry("ann"));
		assertEquals(Arrays.asList("write"), edited.getPermissionsForEntry("bob"));
		assertEquals(new AccountPassword("bob", "secret"), edited.getAccountPasswordForEntry("bob"));
		assertNull(dlg.getResult());
		dlg.dispose();
	}
}
