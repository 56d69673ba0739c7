/*
 * Checks UserControlDAO against the UC_ tables: each test empties users and groups and restarts
 * group ids at 1, then drives user and group add, edit and delete, permission lookups and
 * validateUser, reading results back through the list and id lookups and Group_GetPermissions. The
 * assertions expect names compared without regard to case, duplicate names ignored, and the
 * Administrators group and its last member kept from deletion or change.
 */
package com.seltelin.usercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.seltelin.db.framework.SQLRunner;

public class UserControlDAOTest {

	private UserControlDAO dao = UserControlDAO.getInstance();

	/**
	 * Builds a one-entry permission map keyed by a Feature of that name.
	 */
	private static Map<Feature, String> perm(String feature, String type) {
		return Collections.singletonMap(new Feature(feature), type);
	}

	/**
	 * Scans the full user list for the id, giving name@groupId, or null when no user has it.
	 */
	private String name(int userId) throws Exception {
		for(User user : dao.getUserList()) {
			if(user.getId() == userId) {
				return user.getName() + "@" + user.getGroup_id();
			}
		}
		return null;
	}

	@Before
	public void clear() throws Exception {
		SQLRunner runner = new SQLRunner();
		runner.execTransacUpdate("DELETE FROM UC_Users");
		runner.execTransacUpdate("DELETE FROM UC_Groups");
		// a fresh install: the first group made gets id 1
		runner.execTransacUpdate("ALTER TABLE UC_Groups ALTER COLUMN ID RESTART WITH 1");
	}

	@Test
	public void usersAddEditDelete() throws Exception {
		// The second o'brien and the later O'Brien are refused as duplicates, so only o'brien and
		// bob remain.
		dao.User_Add(new User(0, 5, "o'brien"));
		dao.User_Add(new User(0, 6, "o'brien"));
		dao.User_Add(new User(0, 5, "bob"));
		// a name differing only in case is the same name
		dao.User_Add(new User(0, 6, "O'Brien"));
		assertEquals(2, dao.getUserList().size());
		int id = dao.getUserId("O'BRIEN");
		assertEquals("o'brien@5", name(id));

		// The edit to BOB, a name bob already holds, is refused whole: the move to group 7 does
		// not happen either.
		dao.User_Edit(new User(id, 6, "carol"));
		assertEquals("carol@6", name(id));
		dao.User_Edit(new User(id, 7, "BOB"));
		assertEquals("carol@6", name(id));

		dao.User_Delete(new User(id, 6, "carol"));
		// After the delete the name lookup gives -1.
		assertEquals(-1, dao.getUserId("carol"));
		assertEquals(1, dao.getUserList().size());
	}

	@Test
	public void lastAdministratorIsNeitherDeletedNorEdited() throws Exception {
		// On an empty database validateUser makes root, the only administrator, found as last by
		// id or by name in any case.
		assertTrue(dao.validateUser("root"));
		int admins = dao.getGroupId("Administrators");
		int root = dao.getUserId("root");
		assertTrue(UserControlDAO.isLastAdmin(new User(root, 0, null)));
		assertTrue(UserControlDAO.isLastAdmin(new User(-1, 0, "ROOT")));

		// Neither the delete nor the move to group 9 takes effect while root is the only
		// administrator.
		dao.User_Delete(new User(root, admins, "root"));
		dao.User_Edit(new User(root, 9, "root"));
		assertEquals("root@" + admins, name(root));

		// With a second administrator root is no longer last and the delete goes through.
		dao.User_Add(new User(0, admins, "second"));
		assertFalse(UserControlDAO.isLastAdmin(new User(root, admins, "root")));
		dao.User_Delete(new User(root, admins, "root"));
		assertEquals(null, name(root));
	}

	@Test
	public void groupsAddEditDeleteAndPermissions() throws Exception {
		dao.validateUser("root");
		// The second Ops and OPS are duplicates and are refused with their permissions, so Ops
		// keeps hardware=view alone; a null map is accepted for Other.
		dao.Group_Add(new Group(0, "Ops"), perm("hardware", "view"));
		dao.Group_Add(new Group(0, "Ops"), perm("software", "modify"));
		dao.Group_Add(new Group(0, "Other"), null);
		dao.Group_Add(new Group(0, "OPS"), perm("software", "modify"));
		assertEquals(3, dao.getGroupList().size());
		int ops = dao.getGroupId("OPS");
		Group group = new Group(ops, "Ops");
		assertEquals("{hardware=view}", UserControlDAO.Group_GetPermissions(group).toString());

		dao.User_Add(new User(0, ops, "op"));
		// Permissions resolve through the user's group with names matched in any case; a feature
		// the group lacks, or an unknown user, gives noaccess.
		assertEquals("view", dao.getPermission("hardware", "OP"));
		assertEquals("noaccess", dao.getPermission("software", "op"));
		assertEquals("noaccess", dao.getPermission("hardware", "nobody"));

		// The edit renames the group and replaces its permissions; the next edit, to a name
		// another group holds, changes neither.
		dao.Group_Edit(new Group(ops, "Operators"), perm("software", "modify"));
		assertEquals(ops, dao.getGroupId("operators"));
		assertEquals("{software=modify}", UserControlDAO.Group_GetPermissions(group).toString());
		dao.Group_Edit(new Group(ops, "other"), perm("hardware", "view"));
		assertEquals(ops, dao.getGroupId("operators"));
		assertEquals("modify", dao.getPermission("software", "op"));

		// Deleting the group removes its permissions too.
		dao.Group_Delete(group);
		assertEquals(-1, dao.getGroupId("operators"));
		assertEquals(0, UserControlDAO.Group_GetPermissions(group).size());
	}

	@Test
	public void administratorsGroupIsProtected() throws Exception {
		dao.validateUser("root");
		assertEquals(1, dao.getGroupId("Administrators"));
		Group admins = new Group(1, "Administrators");
		// Neither the rename with new permissions nor the delete touches Administrators; root
		// keeps modify on hardware.
		dao.Group_Edit(new Group(1, "Renamed"), perm("hardware", "view"));
		dao.Group_Delete(admins);
		assertEquals(1, dao.getGroupId("Administrators"));
		assertEquals("modify", dao.getPermission("hardware", "root"));

		// made again after a delete, the group has another id: its name protects it
		new SQLRunner().execTransacUpdate("DELETE FROM UC_Groups");
		UserControlDAO.addAdminGroup();
		int id = dao.getGroupId("Administrators");
		dao.Group_Edit(new Group(id, "Administrators"), perm("hardware", "view"));
		// The delete passes the name x, so protection follows the stored group's name, not the
		// name in the argument.
		dao.Group_Delete(new Group(id, "x"));
		assertEquals("modify", UserControlDAO.Group_GetPermissions(new Group(id, "")).get("hardware"));
	}

	@Test
	public void validateUserMakesTheFirstAdministrator() throws Exception {
		assertTrue(dao.validateUser("root"));
		int admins = dao.getGroupId("Administrators");
		assertEquals("root@" + admins, name(dao.getUserId("root")));
		// Administrators must hold modify on every feature that Features lists.
		Map<String, String> expected = new HashMap<String, String>();
		for(Feature feature : Features.getInstance().getFeatures()) {
			expected.put(feature.getName(), "modify");
		}
		Group group = new Group(admins, "Administrators");
		assertEquals(expected, UserControlDAO.Group_GetPermissions(group));

		// Once users exist an unknown name is refused and not created.
		assertFalse(dao.validateUser("stranger"));
		assertEquals(-1, dao.getUserId("stranger"));

		new SQLRunner().execTransacUpdate("DELETE FROM UC_Permissions WHERE Feature = 'hardware'");
		// The deleted hardware permission is put back for Administrators.
		UserControlDAO.verifyAdminFeatures();
		assertEquals(expected, UserControlDAO.Group_GetPermissions(group));

		// groups but no users: the user becomes an administrator
		new SQLRunner().execTransacUpdate("DELETE FROM UC_Users");
		assertTrue(dao.validateUser("newroot"));
		assertEquals("newroot@" + admins, name(dao.getUserId("newroot")));
	}
}
