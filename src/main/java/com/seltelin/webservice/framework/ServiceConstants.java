package com.seltelin.webservice.framework;

/**
 * The site's states and the pending jobs' types and states, as stored in siteinfo and pendingjobs
 */
public class ServiceConstants {

	/** The site is managed by a site manager */
	public static final Integer SITE_STATUS_MANAGED = Integer.valueOf(1);

	/** The site is managed but has lost its connection to the site manager */
	public static final Integer SITE_STATUS_LOST_CONNECTION = Integer.valueOf(2);

	/** Job: tell the site manager about new systems */
	public static final Integer JOB_TYPE_ADD_NEW_SYSTEMS = Integer.valueOf(1);

	/** Job: tell the site manager that managed systems were removed */
	public static final Integer JOB_TYPE_REMOVE_MANAGED_SYSTEMS = Integer.valueOf(2);

	/** Job: send a system's updated data to the site manager */
	public static final Integer JOB_TYPE_UPDATE_SYSTEM_DATA = Integer.valueOf(3);

	/** Job: tell the site manager that a managed system was reimaged (its GUID changed) */
	public static final Integer JOB_TYPE_REIMAGE_MANAGED_SYSTEM = Integer.valueOf(4);

	/** A job not yet sent to the site manager */
	public static final Integer JOB_STATUS_PENDING = Integer.valueOf(0);
}
