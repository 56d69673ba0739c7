/*
 * A short example of the console's data layer at work, as the console's pages (not part of this
 * code) call it: it adds a managed system at 127.0.0.1 with a BMC, stores its agent's report,
 * prints the stored system and its hardware sensors, saves a Node Manager policy and prints it back,
 * validates a first user (who becomes administrator) and prints a notification message.
 *
 * Needs the build (mvn -B package) and the agent stand-in serving its sample answers on the
 * agentPort of syam.properties:  java stubs/AgentStandIn.java 8733 stubs/agent-answers
 * Run from the project root:
 *   mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
 *   java -cp "target/classes:$(cat target/classpath.txt)" example/ConsoleExample.java
 */

import com.seltelin.agent.ResourceCollection;
import com.seltelin.agent.SoftwareInfo;
import com.seltelin.agent.SystemInfo;
import com.seltelin.datacenter.IpmiNodeManagerPolicy;
import com.seltelin.datacenter.IpmiNodeManagerPolicyDAO;
import com.seltelin.db.framework.SQLRunner;
import com.seltelin.db.managedsystems.ManagedSystemsManager;
import com.seltelin.ipmi.Bmc;
import com.seltelin.smc.ManagedSystem;
import com.seltelin.smcp.SMCPEvent;
import com.seltelin.usercontrol.UserControlDAO;
import com.seltelin.utils.MessageConstructor;

import java.sql.ResultSet;

public class ConsoleExample {

	public static void main(String[] args) throws Exception {
		ManagedSystemsManager manager = ManagedSystemsManager.getInstance();
		String guid = "4c4c4544-0042-3510-8056-c7c04f4e3132";

		ManagedSystem system = new ManagedSystem();
		system.setManagedSystem_ID(guid);
		system.setIpAddress("127.0.0.1");
		system.setSystemName("example-server");
		system.setSystemOs("Windows Server 2019");
		system.setAgentKeys(256);
		Bmc bmc = new Bmc();
		bmc.setBMCIPAddress("127.0.0.1");
		bmc.setUserName("admin");
		bmc.setBMCIPMIVersionMajor(2);
		system.setBmc(bmc);
		manager.addManagedSytem(system);

		manager.updateManagedSytemReportData(guid, new SystemInfo("127.0.0.1"), new SoftwareInfo("127.0.0.1"),
				new ResourceCollection(guid, new int[] {1, 2, 4, 5, 6, 9, 1024, 1280, 1792, 2048}));

		ManagedSystem stored = manager.getManagedSystem(guid);
		System.out.println("Managed system " + stored.getGuid() + ": " + stored.getSystemName() + " at " + stored.getIpAddress()
				+ ", " + stored.getSystemOs() + ", location '" + stored.getLocation() + "', function '" + stored.getFunction()
				+ "', BMC at " + stored.getBmc().getBMCIPAddress() + " (IPMI " + stored.getBmc().getBMCIPMIVersionMajor() + ")");
		SQLRunner runner = new SQLRunner();
		runner.dbOpen();
		ResultSet rs = runner.dbQuery("SELECT HwType, Description, Value, HealthState FROM HardwareSensors WHERE ManagedSystem_ID = '" + guid + "'");
		while(rs.next()) {
			System.out.println("  sensor type " + rs.getInt(1) + " " + rs.getString(2) + ": " + rs.getString(3) + " (health " + rs.getInt(4) + ")");
		}
		runner.dbClose();

		int policyId = IpmiNodeManagerPolicyDAO.getNextAvailablePolicyId(stored);
		IpmiNodeManagerPolicyDAO.persistPolicy(new IpmiNodeManagerPolicy(stored, policyId, "Night power cap",
				IpmiNodeManagerPolicy.EnforceConfig.Enabled, 22, 0, 6, 0, 127, IpmiNodeManagerPolicy.CurrentState.Active,
				IpmiNodeManagerPolicy.LimitDomain.EntirePlatform, IpmiNodeManagerPolicy.PolicyType.Power, 250, null, null, null, null));
		IpmiNodeManagerPolicy policy = IpmiNodeManagerPolicyDAO.getPolicy(stored, policyId);
		System.out.println("Policy " + policy.getId() + " '" + policy.getName() + "': " + policy.getPolicyType() + " limit "
				+ policy.getLimitValue() + " W on " + policy.getLimitDomain() + ", " + policy.getEnforceConfig() + " "
				+ policy.getStartHour() + ":00-" + policy.getEndHour() + ":00");

		UserControlDAO users = UserControlDAO.getInstance();
		System.out.println("User 'admin' valid: " + users.validateUser("admin") + ", user control permission: "
				+ users.getPermission("user_control", "admin"));

		SMCPEvent event = new SMCPEvent("example-server", "127.0.0.1", 1, 1, "CPU 1 Temperature", 85, 12, 80, 12, 0, 0, "");
		System.out.println("Notification: " + new MessageConstructor().makeLongMessage(event));
		System.exit(0);
	}
}
