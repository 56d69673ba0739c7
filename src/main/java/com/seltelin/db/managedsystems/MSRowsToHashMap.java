package com.seltelin.db.managedsystems;

import com.seltelin.db.framework.SQLRunner;
import com.seltelin.smc.ManagedSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Turns ManagedSystems rows into ManagedSystem objects as MSRowHandler does, and keeps them by GUID
 */
public class MSRowsToHashMap extends MSRowHandler {

	private LinkedHashMap<String, ManagedSystem> managedSystems = new LinkedHashMap<String, ManagedSystem>();

	public MSRowsToHashMap(SQLRunner runner) {
		super(runner);
	}

	public ArrayList<ManagedSystem> handle(ResultSet rs) throws SQLException {
		ArrayList<ManagedSystem> systems = super.handle(rs);
		for(ManagedSystem ms : systems) {
			managedSystems.put(ms.getGuid(), ms);
		}
		return systems;
	}

	/**
	 * @return the systems of the handled rows by GUID, in the order of the rows
	 */
	public LinkedHashMap<String, ManagedSystem> getManagedSystems() {
		return managedSystems;
	}
}
