/*
 * Carries a job from persistJob in ManagedSystemsServiceClient to the DAO that saves it;
 * persistJob sets the type, pending status, current time and items, each pointing back to this
 * job, and leaves the ID unset.
 */
package com.seltelin.webservice.DTO;

import java.util.Date;
import java.util.List;

/**
 * A job waiting to be sent to the site manager: a row of pendingjobs, with its items
 */
public class PendingJobsDto {

	private Long id;

	private Integer jobtype;

	private Integer jobstatus;

	private Date jobts;

	/**
	 * Items keep the list's order; a reimage job holds the old GUID first, then the new one.
	 */
	private List<PendingJobItemsDto> pendingJobItemList;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getJobtype() {
		return jobtype;
	}

	public void setJobtype(Integer jobtype) {
		this.jobtype = jobtype;
	}

	public Integer getJobstatus() {
		return jobstatus;
	}

	public void setJobstatus(Integer jobstatus) {
		this.jobstatus = jobstatus;
	}

	public Date getJobts() {
		return jobts;
	}

	public void setJobts(Date jobts) {
		this.jobts = jobts;
	}

	public List<PendingJobItemsDto> getPendingJobItemList() {
		return pendingJobItemList;
	}

	public void setPendingJobItemList(List<PendingJobItemsDto> pendingJobItemList) {
		this.pendingJobItemList = pendingJobItemList;
	}
}
