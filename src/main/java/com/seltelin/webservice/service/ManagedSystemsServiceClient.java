package com.seltelin.webservice.service;

import com.seltelin.db.framework.DataAccessException;
import com.seltelin.db.framework.SQLRunner;
import com.seltelin.webservice.DAO.PendingJobsDao;
import com.seltelin.webservice.DTO.PendingJobItemsDto;
import com.seltelin.webservice.DTO.PendingJobsDto;
import com.seltelin.webservice.DTO.SiteInfoDto;
import com.seltelin.webservice.framework.ServiceConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Queues the jobs that tell the site manager about changes to the managed systems
 * and reads this site's state towards the site manager
 */
public class ManagedSystemsServiceClient {

	private static Logger log = Logger.getLogger(ManagedSystemsServiceClient.class);

	private PendingJobsDao pendingJobsDao;

	public void setPendingJobsDao(PendingJobsDao pendingJobsDao) {
		this.pendingJobsDao = pendingJobsDao;
	}

	/**
	 * @return this site's siteinfo row (the first by ID), or null when there is none
	 */
	public SiteInfoDto getSiteInfoDto() throws DataAccessException {
		SQLRunner runner = new SQLRunner();
		try {
			runner.dbOpen();
			ResultSet rs = runner.dbQuery("select ID, STATUS from siteinfo order by ID");
			if(!rs.next()) {
				return null;
			}
			SiteInfoDto siteInfo = new SiteInfoDto();
			siteInfo.setId((Integer) rs.getObject("ID"));
			siteInfo.setStatus((Integer) rs.getObject("STATUS"));
			return siteInfo;
		} catch (SQLException ex) {
			throw new DataAccessException("Unable to read site info", ex);
		} finally {
			try {
				runner.dbClose();
			} catch (SQLException ex) {
				log.error("Unable to close connection", ex);
			}
		}
	}

	/**
	 * Queues a job telling the site manager about new systems
	 * @param msIds the systems' GUIDs
	 */
	public void persistAddNewSystemsRequest(List msIds) {
		persistJob(ServiceConstants.JOB_TYPE_ADD_NEW_SYSTEMS, msIds);
	}

	/**
	 * Queues a job telling the site manager that managed systems were removed
	 * @param msIds the systems' GUIDs
	 */
	public void persistRemoveManagedSystemsRequest(List msIds) {
		persistJob(ServiceConstants.JOB_TYPE_REMOVE_MANAGED_SYSTEMS, msIds);
	}

	/**
	 * Queues a job sending a system's updated data to the site manager
	 */
	public void persistUpdateSystemDataRequest(String msId) {
		persistJob(ServiceConstants.JOB_TYPE_UPDATE_SYSTEM_DATA, Arrays.asList(msId));
	}

	/**
	 * Queues a job telling the site manager that a system was reimaged: its items are the old GUID, then the new one
	 */
	public void persistReimageManagedSystemRequest(String oldGuid, String newGuid) {
		persistJob(ServiceConstants.JOB_TYPE_REIMAGE_MANAGED_SYSTEM, Arrays.asList(oldGuid, newGuid));
	}

	/**
	 * Saves a pending job of the given type, stamped now, with one item per GUID
	 */
	private void persistJob(Integer jobType, List<?> guids) {
		PendingJobsDto job = new PendingJobsDto();
		job.setJobtype(jobType);
		job.setJobstatus(ServiceConstants.JOB_STATUS_PENDING);
		job.setJobts(new Date());
		List<PendingJobItemsDto> items = new ArrayList<PendingJobItemsDto>();
		for(Object guid : guids) {
			PendingJobItemsDto item = new PendingJobItemsDto();
			item.setPendingjob(job);
			item.setItemvalue((String) guid);
			items.add(item);
		}
		job.setPendingJobItemList(items);
		log.debug("persisting pending job of type " + jobType + " for " + guids);
		pendingJobsDao.save(job);
	}
}
