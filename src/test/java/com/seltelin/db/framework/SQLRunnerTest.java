/*
 * Tests SQLRunner against the database: self-contained updates, manual transactions and when they
 * commit, and the keys that GetID captures from inserts. Each test starts with PendingSystems
 * empty.
 */
package com.seltelin.db.framework;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SQLRunnerTest {

	/**
	 * Collects column 1 of every row as a string, in row order.
	 */
	private static final RSHandler NAMES = new RSHandler() {
		public Object handle(ResultSet rs) throws SQLException {
			List<String> names = new ArrayList<String>();
			while(rs.next()) {
				names.add(rs.getString(1));
			}
			return names;
		}
	};

	/**
	 * Reads through a new runner, so it counts only the rows that other connections can see; this
	 * is how the tests tell committed inserts from uncommitted ones.
	 */
	private List pending() throws SQLException {
		return new SQLRunner().executeQuery("SELECT ManagedSystem_ID FROM PendingSystems ORDER BY 1", NAMES);
	}

	@Before
	public void clear() throws SQLException {
		new SQLRunner().execTransacUpdate("DELETE FROM PendingSystems");
	}

	@Test
	public void selfContainedUpdateIsSeenByAQuery() throws SQLException {
		new SQLRunner().execTransacUpdate(new StringBuffer("INSERT INTO PendingSystems VALUES('a')"));

		SQLRunner runner = new SQLRunner();
		runner.dbOpen();
		ResultSet rs = runner.dbQuery("SELECT count(*) FROM PendingSystems WHERE ManagedSystem_ID = 'a'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		runner.dbClose();
	}

	@Test
	public void nestedManualTransactionCommitsOnceAtItsEnd() throws SQLException {
		SQLRunner runner = new SQLRunner();
		runner.beginManualTrans();
		runner.execManualTransUpdate("INSERT INTO PendingSystems VALUES('a')");
		runner.beginManualTrans();
		runner.execManualTransUpdate("INSERT INTO PendingSystems VALUES('b')");
		// Neither insert is visible yet. Both become visible after the first endManualTrans, even
		// though begin was called twice.
		assertEquals(0, pending().size());

		runner.endManualTrans();
		assertEquals(2, pending().size());
		runner.endManualTrans();

		// an update with no begin opens a transaction of its own, which dbClose commits
		runner.dbOpen();
		runner.execManualTransUpdate("INSERT INTO PendingSystems VALUES('c')");
		runner.dbClose();
		assertEquals(3, pending().size());
	}

	@Test
	public void generatedKeys() throws SQLException {
		SQLRunner runner = new SQLRunner();
		// Removes any key-guid row left by an earlier run before inserting it again.
		runner.execTransacUpdate("DELETE FROM ManagedSystems WHERE ManagedSystem_ID = 'key-guid'");
		GetID msKey = new GetID();
		runner.execManualTransUpdate("INSERT INTO ManagedSystems (ManagedSystem_ID) VALUES ('key-guid')", msKey);
		GetID intKey = new GetID();
		runner.execManualTransUpdate("INSERT INTO BMCs (ManagedSystem_ID) VALUES ('key-guid')", intKey);
		GetID noRow = new GetID();
		// HAVING COUNT(*) < 0 never holds, so this insert adds no row and GetID keeps -1.
		runner.execManualTransUpdate("INSERT INTO PendingSystems (SELECT 'x' FROM PendingSystems HAVING COUNT(*) < 0)", noRow);
		runner.endManualTrans();

		// An insert into ManagedSystems yields the GUID as its key, while an insert into BMCs
		// yields the numeric BMC_ID of the new row.
		assertEquals("key-guid", msKey.getMsId());
		assertEquals(String.valueOf(intKey.getId()),
				new SQLRunner().executeQuery("SELECT BMC_ID FROM BMCs WHERE ManagedSystem_ID = 'key-guid'", NAMES).get(0));
		assertEquals(-1, noRow.getId());
	}
}
