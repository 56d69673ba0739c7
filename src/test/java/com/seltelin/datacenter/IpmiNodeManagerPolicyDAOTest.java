/*
 * Tests the DAO for node manager policies against the database by persisting policies for two
 * systems and reading them back. Each stored policy is compared field by field as one joined
 * string. Policies are keyed by system and ID, and persisting an ID a second time for the same
 * system updates the row rather than adding one.
 */
package com.seltelin.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.seltelin.datacenter.IpmiNodeManagerPolicy.*;
import com.seltelin.db.framework.SQLRunner;
import com.seltelin.smc.ManagedSystem;

public class IpmiNodeManagerPolicyDAOTest {

	/**
	 * Both GUIDs start with policy-, the prefix that clear deletes by, so no rows of these systems
	 * carry over from one test to the next.
	 */
	private ManagedSystem a = system("policy-a"), b = system("policy-b");

	private static ManagedSystem system(String guid) {
		ManagedSystem m = new ManagedSystem();
		m.setManagedSystem_ID(guid);
		return m;
	}

	/**
	 * Fixes every field except the ones the tests vary: system, ID, name, type, trigger value,
	 * sensor ID and sensor value.
	 */
	private static IpmiNodeManagerPolicy policy(ManagedSystem m, int id, String name, PolicyType type, Integer trigger, Integer sensor, Float value) {
		return new IpmiNodeManagerPolicy(m, id, name, EnforceConfig.Enabled, 1, 2, 3, 4, 127, CurrentState.Active,
				LimitDomain.CpuSubsystem, type, 300, trigger, sensor, SensorOperator.LessThan, value);
	}

	/**
	 * Joins every getter, starting with the system's GUID, so that one assertEquals compares all
	 * the fields and its failure message prints them all.
	 */
	private static String text(IpmiNodeManagerPolicy p) {
		return p.getManagedSystem().getGuid() + "," + p.getId() + "," + p.getName() + "," + p.getEnforceConfig() + ","
				+ p.getStartHour() + "," + p.getStartMinute() + "," + p.getEndHour() + "," + p.getEndMinute() + ","
				+ p.getEnforceDays() + "," + p.getCurrentState() + "," + p.getLimitDomain() + "," + p.getPolicyType() + ","
				+ p.getLimitValue() + "," + p.getTriggerValue() + "," + p.getHardwareSensorId() + ","
				+ p.getSensorOperator() + "," + p.getHardwareSensorValue();
	}

	/**
	 * Gives the ID followed by the name for each policy, such as 3a, so that one string checks
	 * both which policies came back and their order.
	 */
	private static List<String> names(List<IpmiNodeManagerPolicy> policies) {
		List<String> names = new ArrayList<String>();
		for(IpmiNodeManagerPolicy p : policies) {
			names.add(p.getId() + p.getName());
		}
		return names;
	}

	@Before
	public void clear() throws Exception {
		new SQLRunner().execTransacUpdate("DELETE FROM IPMINODEMGRPOLICY WHERE MANAGEDSYSTEM_ID LIKE 'policy-%'");
	}

	@Test
	public void persistInsertsThenUpdates() {
		// The apostrophe in the name checks that quotes survive the round trip to the database.
		IpmiNodeManagerPolicy thermal = policy(a, 5, "it's hot", PolicyType.Thermal, 30, 7, 1.5f);
		IpmiNodeManagerPolicyDAO.persistPolicy(thermal);
		assertEquals(text(thermal), text(IpmiNodeManagerPolicyDAO.getPolicy(a, 5)));

		IpmiNodeManagerPolicy changed = new IpmiNodeManagerPolicy(a, 5, "cap", EnforceConfig.Disabled, 5, 6, 7, 8, 3,
				CurrentState.Suspended, LimitDomain.MemorySubsystem, PolicyType.Thermal, 250, 40, 9, SensorOperator.GreaterThan, 2.5f);
		IpmiNodeManagerPolicyDAO.persistPolicy(changed);
		assertEquals(text(changed), text(IpmiNodeManagerPolicyDAO.getPolicy(a, 5)));

		// only a Thermal policy keeps its trigger value
		IpmiNodeManagerPolicyDAO.persistPolicy(policy(a, 5, "power", PolicyType.Power, 40, 9, 2.5f));
		assertEquals(text(policy(a, 5, "power", PolicyType.Power, 0, 9, 2.5f)), text(IpmiNodeManagerPolicyDAO.getPolicy(a, 5)));
		// Three persists of ID 5 leave one row, and getPolicy(b, 5) is null because policies are
		// looked up per system.
		assertEquals(1, IpmiNodeManagerPolicyDAO.getAllPolicies(a).size());
		assertNull(IpmiNodeManagerPolicyDAO.getPolicy(b, 5));
	}

	@Test
	public void sensorValueOnlyWithASensor() {
		// With no sensor ID, the sensor value comes back null even though 2 was given.
		IpmiNodeManagerPolicyDAO.persistPolicy(policy(a, 1, "none", PolicyType.Power, 0, null, 2f));
		IpmiNodeManagerPolicy p = IpmiNodeManagerPolicyDAO.getAllPolicies(a).get(0);
		assertNull(p.getHardwareSensorId());
		assertNull(p.getHardwareSensorValue());

		// The reverse does not hold: a sensor ID with no value keeps its ID, and the value is
		// null.
		IpmiNodeManagerPolicyDAO.persistPolicy(policy(a, 2, "no value", PolicyType.Power, 0, 4, null));
		p = IpmiNodeManagerPolicyDAO.getPolicy(a, 2);
		assertEquals(Integer.valueOf(4), p.getHardwareSensorId());
		assertNull(p.getHardwareSensorValue());
	}

	@Test
	public void allPoliciesByNameDeleteAndClear() throws Exception {
		IpmiNodeManagerPolicy first = policy(a, 1, "b", PolicyType.Power, 0, null, null);
		IpmiNodeManagerPolicyDAO.persistPolicy(first);
		IpmiNodeManagerPolicyDAO.persistPolicy(policy(a, 2, "c", PolicyType.Power, 0, null, null));
		IpmiNodeManagerPolicyDAO.persistPolicy(policy(a, 3, "a", PolicyType.Power, 0, null, null));
		IpmiNodeManagerPolicyDAO.persistPolicy(policy(b, 1, "z", PolicyType.Power, 0, null, null));
		// Only system a's policies are returned, ordered by name and not by ID or by the order
		// they were persisted.
		assertEquals("[3a, 1b, 2c]", names(IpmiNodeManagerPolicyDAO.getAllPolicies(a)).toString());

		IpmiNodeManagerPolicyDAO.deletePolicy(first);
		assertNull(IpmiNodeManagerPolicyDAO.getPolicy(a, 1));
		assertEquals("[3a, 2c]", names(IpmiNodeManagerPolicyDAO.getAllPolicies(a)).toString());

		IpmiNodeManagerPolicyDAO.clearPersistedPolicies(a);
		assertEquals(0, IpmiNodeManagerPolicyDAO.getAllPolicies(a).size());
		assertEquals("[1z]", names(IpmiNodeManagerPolicyDAO.getAllPolicies(b)).toString());
	}

	@Test
	public void nextAvailablePolicyId() throws Exception {
		// IDs are taken from the lowest free one upward, starting at 1; other systems' rows are
		// not counted, as policy-b's ID 3 shows.
		assertEquals(1, IpmiNodeManagerPolicyDAO.getNextAvailablePolicyId(a));
		SQLRunner runner = new SQLRunner();
		runner.execTransacUpdate("INSERT INTO IPMINODEMGRPOLICY (MANAGEDSYSTEM_ID, ID) VALUES ('policy-a', 1), ('policy-a', 2), ('policy-a', 4), ('policy-b', 3)");
		assertEquals(3, IpmiNodeManagerPolicyDAO.getNextAvailablePolicyId(a));
		// With 1, 2 and 4 through 253 taken, the gap at 3 is still found first. Once 3 is filled,
		// the next ID is 254, and with 1 through 254 all taken the method returns -1.
		runner.execTransacUpdate("INSERT INTO IPMINODEMGRPOLICY (MANAGEDSYSTEM_ID, ID) SELECT 'policy-a', X FROM SYSTEM_RANGE(5, 253)");
		assertEquals(3, IpmiNodeManagerPolicyDAO.getNextAvailablePolicyId(a));
		runner.execTransacUpdate("INSERT INTO IPMINODEMGRPOLICY (MANAGEDSYSTEM_ID, ID) VALUES ('policy-a', 3)");
		assertEquals(254, IpmiNodeManagerPolicyDAO.getNextAvailablePolicyId(a));
		runner.execTransacUpdate("INSERT INTO IPMINODEMGRPOLICY (MANAGEDSYSTEM_ID, ID) VALUES ('policy-a', 254)");
		assertEquals(-1, IpmiNodeManagerPolicyDAO.getNextAvailablePolicyId(a));
	}
}
