package com.seltelin.usercontrol;

import com.seltelin.db.framework.GetID;
import com.seltelin.db.framework.SQLRunner;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Single access point for user, group and permission storage. Each method opens its own SQLRunner
 * connection and closes it before returning.
 */
public class UserControlDAO {
	private static UserControlDAO instance=null;
	private static Logger log = Logger.getLogger(UserControlDAO.class);
	
	/**
	 * Singleton
	 * @return
	 */
	public static UserControlDAO getInstance(){
		// Lazy creation with no locking, so two threads calling this at the same moment can each
		// get a separate instance.
		if(null == instance)
			instance=new UserControlDAO();
		return instance;
	}
	
	/**
	 * Doubles single quotes so a value can be embedded in an SQL string literal.
	 */
	private static String escape(String value){
		// Example: O'Neil becomes O''Neil. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Adds user to the user list
	 * @param user
	 * @throws Exception 
	 */
	public void User_Add(User user) throws Exception{
		if(!user.getName().equals("")){
			SQLRunner runner = new SQLRunner();
			// Inserts one row only when HAVING COUNT(*) = 0, that is, when no user has exactly
			// this name. Otherwise it inserts nothing and reports no error. This check matches
			// case exactly, while getUserId ignores case.
			String sql = "INSERT INTO UC_Users(NAME, GROUP_ID) (SELECT '" + escape(user.getName()) + "' as NAME, " + 
							user.getGroup_id() + " as GROUP_ID FROM UC_USERS WHERE NAME = '" + escape(user.getName()) + "' HAVING COUNT(*) = 0)";
			runner.dbOpen();
			runner.execManualTransUpdate(sql);
			runner.dbClose();			
		}		
	}	
	
	/**
	 * Edits user in the user list
	 * @param user
	 * @throws Exception 
	 */
	public void User_Edit(User user) throws Exception{
		int userId = getUserId(user.getName());
		// The edit runs only if the name is non-empty, the user is not the sole administrator, and
		// the name is either unused or already belongs to this same ID. In every other case the
		// call does nothing.
		if(!user.getName().equals("") && !isLastAdmin(user) && (userId == -1 || userId == user.getId())){
			SQLRunner runner = new SQLRunner();
			// MERGE with KEY(ID) updates the row that has this ID, or inserts it if there is none.
			String sql = "MERGE INTO UC_USERS(ID,GROUP_ID,NAME) KEY(ID) VALUES (" 
				+	user.getId()  + "," 
				+ 	user.getGroup_id() + "," 
				+ 	"'" + escape(user.getName()) +"')";
			runner.dbOpen();
			runner.execManualTransUpdate(sql);
			runner.dbClose();	
		}		
	}
		
	
	
	/**
	 * Removes a user from user list
	 * @param user
	 * @throws Exception 
	 */
	public void User_Delete(User user) throws Exception{
		// The sole member of Administrators is never deleted. The request is skipped without any
		// signal to the caller.
		boolean lastAdm = isLastAdmin(user);
		if(!lastAdm){
			SQLRunner runner = new SQLRunner();
			String sql= "DELETE FROM UC_Users " +
						"WHERE id="	+ user.getId();
			runner.dbOpen();
			runner.execManualTransUpdate(sql);
			runner.dbClose();				
		}
		/*  Cannot Remove the last Administrator. */ 						
	}
	
	
	/**
	 * Inserts a new group along with the new permissions applied to it.
	 * @param group
	 * @param permissions An array of say what permissions to grant: view/modify/none
	 * @throws Exception
	 */
	public void Group_Add(Group group, Map<Feature, String> permissions) throws Exception{
		if(!group.getName().equals("")){
			SQLRunner runner = new SQLRunner();
			//Protect against duplicates
			String sql = 	"INSERT INTO UC_Groups (NAME) " +
							"(SELECT '" + escape(group.getName()) + "' AS NAME FROM UC_Groups WHERE NAME = '" + escape(group.getName()) + "' HAVING COUNT(*) = 0)";
			try {
				runner.dbOpen();
				GetID id = new GetID();
				// GetID receives the key generated by this insert. The permission rows below are
				// attached to that key.
				runner.execManualTransUpdate(sql, id);
				
				if(permissions != null && permissions.size() > 0){
					//Insert the permissions
					for(Map.Entry<Feature, String> entry: permissions.entrySet()) {
						//Insert permissions for this group
						sql = 	"INSERT INTO UC_Permissions(Group_ID,Feature,Type) " +
								"VALUES(" 		+ id.getId() + ",'" 
										+ escape(entry.getKey().getName()) + "','" 
										+ escape(entry.getValue()) 	+ "')";
						runner.execManualTransUpdate(sql);
					}			
				}
				
			} catch (Exception e) {
				// Failures here are logged and not rethrown, so callers cannot tell whether the
				// group or its permissions were stored.
				log.warn("Error creating new user with name '" + group.getName() + "', possibly because it already exists.", e);
			} finally {
				runner.dbClose();
			}

		}
		
	}
	
	/**
	 * Edits a group and the permissions applied to it. Some groups cannot be edited.
	 * @param group
	 * @param permissions Array of Feature to Permission for new permission settings for a group
	 * @throws Exception 
	 */
	public void Group_Edit(Group group, Map<Feature, String> permissions) throws Exception{
		int groupId = getGroupId(group.getName());
		// The group named Administrators (in any case) and the group with ID 1 are never edited. A
		// name already taken by another group (ignoring case) is also refused.
		if(!group.getName().equals("") && !group.getName().equalsIgnoreCase("Administrators") && group.getId()!=1 && (groupId == -1 || groupId == group.getId())){
			SQLRunner runner = new SQLRunner();
			//Update group name first
			String sql= 	"MERGE INTO UC_Groups(ID,NAME) KEY(ID) VALUES (" 
				+	group.getId()+ "," 
				+ 	"'" + escape(group.getName()) +"')";
			runner.dbOpen();
			runner.execManualTransUpdate(sql);
					
			// Permissions change only when a non-empty map is given. With a null or empty map the
			// existing permissions stay as they are.
			if(permissions != null && permissions.size() > 0){
				//First Delete the group's permissions.
				sql = "DELETE FROM UC_Permissions WHERE Group_ID=" + group.getId(); 
				runner.execManualTransUpdate(sql);
				
				//Now update the group's permissions.
				for(Map.Entry<Feature, String> entry: permissions.entrySet()) {
					//Insert permissions for this group
					sql = 	"INSERT INTO UC_Permissions(Group_ID,Feature,Type) " +
							"VALUES(" 		+ group.getId() + ",'" 
									+ escape(entry.getKey().getName()) + "','" 
									+ escape(entry.getValue()) 	+ "')";
					runner.execManualTransUpdate(sql);
				}			
			}
			runner.dbClose();
		}		
	}
	
	/**
	 * Removes a group. The Administrators group is never removed.
	 * @param group
	 * @throws Exception 
	 */
	public void Group_Delete(Group group ) throws Exception{
		SQLRunner runner = new SQLRunner();
		// This condition keeps the Administrators row even when its ID is passed. Only UC_Groups
		// is touched here.
		String sql= 	"DELETE FROM UC_Groups WHERE " +
				"UPPER(NAME) != UPPER('Administrators') AND Id="
				+ group.getId();
		runner.dbOpen();
		runner.execManualTransUpdate(sql);
		runner.dbClose();						
	}	
	
	/**
	 * Reads group from the database and returns the associated permissions.
	 * @param group
	 * @return returns a Map of key: Feature String to Permission, typically "modify" or "view"
	 * @throws Exception
	 */
	public static Map<String, String> Group_GetPermissions(Group group) throws Exception{
		Map<String, String> retval = new HashMap<String, String>();
		SQLRunner runner = new SQLRunner();
		String sql= "SELECT Feature,Type FROM UC_Permissions WHERE Group_ID=" + group.getId();
		runner.dbOpen();
		ResultSet result = runner.dbQuery(sql);
		// If a feature appears in more than one row, the last row read wins.
		while( result.next() )
			retval.put(result.getString("Feature"), result.getString("Type"));

		runner.dbClose();
		
		return retval;
	}
	
	/**
	 * Looks at current user and returns user's permission for a specified feature
	 * @param feature        The feature upon which access is desired
	 * @param userName       The username corresponding with the desired permission.
	 * @return the permission string or "noaccess"
	 * @throws Exception
	 */
	public String getPermission(String feature, String userName) throws Exception{
		String retval = "noaccess";
		SQLRunner runner = new SQLRunner();
		// The user name is matched ignoring case. If there is no matching user or no row for the
		// feature, the result stays "noaccess".
		String sql= "SELECT Type FROM UC_Permissions WHERE Feature='" + escape(feature) + "' AND Group_ID=";
		sql+= "(SELECT Group_ID FROM UC_Users WHERE UPPER(Name)=UPPER('" + escape(userName) + "'))";
		runner.dbOpen();
		ResultSet result = runner.dbQuery(sql);
		while( result.next() )
			retval = result.getString("Type");
		runner.dbClose();
		return retval;
	}
	
	/**
	 * Gets a list of users.  Typically used to populate the datagrid displaying users
	 * @return ArrayList containing the users
	 * @throws Exception 
	 */
	public ArrayList<User> getUserList() throws Exception{
		ArrayList<User> retval= new ArrayList<User>();
		SQLRunner runner = new SQLRunner();
		
		
		// NAME is fetched as UTF-8 bytes and decoded below, so non-ASCII names come back intact.
		String sql = 	"SELECT ID,GROUP_ID,STRINGTOUTF8(NAME) AS NAME FROM UC_Users";
		runner.dbOpen();
		ResultSet result = runner.dbQuery(sql);
		
		while( result.next() ){
			byte[] bytes = result.getBytes("Name");
			String name = new String(bytes, "UTF8");
			retval.add(new User(result.getInt("Id"), result.getInt("Group_ID"), name));			
		}
		runner.dbClose();		
		return retval;
	}	
	
	
	/**
	 * Returns the ID of the first user whose name matches ignoring case, or -1 if there is none.
	 */
	public int getUserId(String name) throws SQLException {
		int retval = -1;

		SQLRunner runner = new SQLRunner();
		String sql = 	"SELECT ID FROM UC_Users WHERE UPPER(NAME) = UPPER('" + escape(name) + "')";
		runner.dbOpen();
		ResultSet result = runner.dbQuery(sql);
		
		if (result.next())  
			retval = result.getInt("Id"); 
		
		
		runner.dbClose();
		
		return retval;	
	}
	

	
	/**
	 * Gets a list of Groups.  Typically used to populate the datagrid displaying groups
	 * @return ArrayList containing the groups
	 * @throws Exception 
	 */
	public ArrayList<Group> getGroupList() throws Exception{
		ArrayList<Group> retval= new ArrayList<Group>();
		SQLRunner runner = new SQLRunner();
		
		
		String sql = 	"SELECT * FROM UC_Groups";
		runner.dbOpen();
		ResultSet result = runner.dbQuery(sql);
		
		while( result.next() ){
			retval.add(new Group(result.getInt("Id"), result.getString("Name")));			
		}
		runner.dbClose();		
		return retval;
	}
	
	/**
	 * Retrieves a group id
	 * @param Name of group to find
	 * @return Id of the group if found, or -1 if not found
	 * @throws SQLException
	 */
	public int getGroupId(String name) throws SQLException{
		int retval = -1;

		SQLRunner runner = new SQLRunner();
		String sql = 	"SELECT ID FROM UC_Groups WHERE UPPER(NAME) = UPPER('" + escape(name) + "')";
		runner.dbOpen();
		ResultSet result = runner.dbQuery(sql);
		
		if (result.next())  
			retval = result.getInt("Id"); 
		
		
		runner.dbClose();
		
		return retval;		
	}
	
	
	
	/**
	 * Checks to see if the given user name corresponds to a valid user in the UC_Users table
	 * @return boolean value indicating outcome
	 */
	public boolean validateUser(String userName) {
		boolean bRet = false;
		int iCount = 0;
		// Create database connection
		SQLRunner runner = new SQLRunner();
		String sql = "";
		
		sql = "SELECT count(*) FROM UC_Users WHERE UPPER(Name)=UPPER('" + escape(userName) + "')";
		
		try {
			
			// Create Admin Group and Admin user if the User/Group tables are empty
			if(getGroupList().size() == 0) {
				// Create Admin Group
				addAdminGroup();
				
				// Current user should be added to the Administrators group
				addAdminUser(userName);
			} else if(getUserList().size() == 0) {
				// Current user should be added to the Administrators group
				addAdminUser(userName);
			}
			
			runner.dbOpen();
			log.debug("sql: " + sql);
			ResultSet result = runner.dbQuery(sql);
			if(result.next()) 
				iCount = result.getInt(1);
			
			runner.dbClose();
			log.debug("count: " + iCount);
			
			// Runs on every validation, so features added later get admin permissions without
			// rebuilding the database.
			verifyAdminFeatures();
			
			if(iCount <= 0) {
				bRet = false;
			} else {
				bRet = true;
			}
			
		} catch(Exception e) {
			// Any failure leaves bRet false, so the user is treated as not valid.
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Creates a Admin group
	 * @throws Exception
	 */
	public static void addAdminGroup() throws Exception {
		// Create Admin Group
		Features features = Features.getInstance();
		ArrayList<Feature> allFeatures = features.getFeatures();
		Map<Feature, String> permissions = new HashMap<Feature, String>();
		UserControlDAO usc = UserControlDAO.getInstance();
		for(Feature feature: allFeatures)
			permissions.put(feature, "modify");
		
		// Group_Add stores only the name, so the database assigns the ID. Group_Edit relies on
		// Administrators having ID 1.
		usc.Group_Add(new Group(1, "Administrators"), permissions);
	}
	
	/**
	 * Adds User to Admin group
	 * @param userName
	 * @throws Exception 
	 */
	public static void addAdminUser(String userName) throws Exception {
		int groupId = -1;
		UserControlDAO usc = UserControlDAO.getInstance();
		
		String sql = 	"SELECT ID FROM UC_GROUPS WHERE UPPER(NAME) = UPPER('Administrators')";
		
		// Use SQLRunner for queries.  This will handle database connection settings.
		SQLRunner runner = new SQLRunner();
		runner.dbOpen();
		ResultSet result = runner.dbQuery(sql);
		if(result.next()) {
			groupId = result.getInt(1);
		}
		runner.dbClose();
		if(groupId != -1) {
			// Add user account by Name
			usc.User_Add(new User(0, groupId, userName));
		} else
			log.error("Could not fetch ID from GROUPS for administrators.");
	}
	
	/**
	 * Determines if the user being added is the only one in the administrators group.
	 * This is intended to prevent the user from deleting or removing the last 
	 * administrator.
	 * @param user user being added, either with id or name or both
	 * @return true is user being added is only administrator.  False if no chance for confusion
	 */
	public static boolean isLastAdmin(User user){
		boolean retval = false;
		String sql= "SELECT UC_USERS.NAME,UC_USERS.ID FROM UC_USERS INNER JOIN UC_GROUPS ON UC_USERS.GROUP_ID = UC_GROUPS.ID " +
				"WHERE UPPER(UC_GROUPS.NAME) = UPPER('Administrators')";
		SQLRunner runner = new SQLRunner();
		int count = 0;
		try {
			runner.dbOpen();
			ResultSet result = runner.dbQuery(sql);
			while(result.next()){
				/* Is s/he in the administrators group? */
				count++;
				// The && binds tighter than ||, so this reads as (name present and equal ignoring
				// case) or equal ID.
				if(!retval && (user.getName()!=null && user.getName().equalsIgnoreCase(result.getString(1)) || user.getId()==result.getInt(2)))
					retval = true;
			}
		
			runner.dbClose();		
		}catch(Exception ex) {  
			log.error("Could not determine administrator count:" + ex);  
		}  
		
		// True only when the user is in Administrators and that group has exactly one member. A
		// failed query gives false.
		if(retval && count == 1 )
			retval = true;
		else retval = false;
		
		return retval;
	}
	
	/** 
	 *  Verify that administrators group has permission for all current features. 
	 *  This is intended to allow expanding features without dropping the database.
	 */
	public static void verifyAdminFeatures(){
		ArrayList<Group> groups = new ArrayList<Group>();
		SQLRunner runner = new SQLRunner();
		String sql= "SELECT ID, NAME FROM UC_GROUPS WHERE UPPER(UC_GROUPS.NAME) = UPPER('Administrators')";
		try {
			runner.dbOpen();
			ResultSet result = runner.dbQuery(sql);
			while(result.next()){
				groups.add(new Group(result.getInt("Id"), result.getString("Name")));				
			}
		
			runner.dbClose();
			ArrayList<Feature> list;
			//Check if we need to add any features
			for(int i=0; i< groups.size(); i++){
				//Get a list of admin configured features
				list = Features.getInstance().getFeatures();
				//Read the groups permissions, then add any missing permissions to the db.
				Map<String, String> permissions = UserControlDAO.Group_GetPermissions(groups.get(i));
				
				runner.dbOpen();
				for(Feature curFeat: list){
					// if we didn't find a permission for it, add one, giving modify permissions.
					if(!permissions.containsKey(curFeat.getName())){
						runner.execManualTransUpdate("INSERT INTO UC_Permissions(Group_ID,Feature,Type) VALUES(" 
													+ groups.get(i).getId() + ",'" + escape(curFeat.getName()) + "','modify')");
					}					
				}
				runner.dbClose();				
			}				
		} catch(Exception ex) {  
			log.error("Error adding in new permission for admin: " + ex);  
		}  	
	}
}
