package com.seltelin.agent;

import com.seltelin.db.framework.DataAccessException;
import com.seltelin.db.managedsystems.ManagedSystemsManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The resources of the requested types that a managed system's agent reports, grouped by type
 * in the order the types first appear in its answer
 */
public class ResourceCollection {

	private ArrayList<ResourceClassDefault> resourceClassDefaults = new ArrayList<ResourceClassDefault>();

	/**
	 * @param msId the managed system's ID; the agent is asked at the system's stored address
	 * @param typesRequested the resource types to keep
	 */
	public ResourceCollection(String msId, int[] typesRequested) throws DataAccessException, IOException {
		String ip = ManagedSystemsManager.getInstance().getMachineIPAddress(msId);
		if(ip == null || ip.length() == 0) {
			throw new DataAccessException("No address is stored for managed system " + msId);
		}
		RaidController controller = null;
		for(String line : AgentConnection.query(ip, "resources")) {
			String[] fields = line.split("\\|", -1);
			if(fields[0].equals("LD")) {
				if(controller != null) {
					controller.getLogicalDrives().add(new RaidLogicalDrive(fields));
				}
				continue;
			}
			if(fields[0].equals("PD")) {
				if(controller != null) {
					controller.getPhysicalDisks().add(new RaidPhysicalDisk(fields));
				}
				continue;
			}
			controller = null;
			int type = Integer.parseInt(fields[0].trim());
			boolean requested = false;
			for(int t : typesRequested) {
				requested = requested || (t == type);
			}
			if(!requested) {
				continue;
			}
			ResourceInstance ri;
			switch(type) {
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
					ri = new Sensor(fields);
					break;
				case 9:
					ri = new PowerSupplySensor(fields);
					break;
				case 1024:
					ri = new LogicalDisk(fields);
					break;
				case 1280:
					ri = new PhysicalDisk(fields);
					break;
				case 1792:
					ri = new NetworkAdapter(fields);
					break;
				case 2048:
					controller = new RaidController(fields);
					ri = controller;
					break;
				default:
					ri = new ResourceInstance(fields);
			}
			ResourceClassDefault rcd = null;
			for(ResourceClassDefault known : resourceClassDefaults) {
				if(known.getType() == type) {
					rcd = known;
				}
			}
			if(rcd == null) {
				rcd = new ResourceClassDefault(type);
				resourceClassDefaults.add(rcd);
			}
			rcd.getResourceInstances().add(ri);
		}
	}

	public ArrayList<ResourceClassDefault> getResourceClassDefaults() {
		return resourceClassDefaults;
	}
}
