package com.seltelin.webservice.DTO;

/**
 * One value of a pending job (a system's GUID): a row of pendingjobitems
 */
public class PendingJobItemsDto {

	private Long id;

	private PendingJobsDto pendingjob;

	private String itemvalue;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PendingJobsDto getPendingjob() {
		return pendingjob;
	}

	public void setPendingjob(PendingJobsDto pendingjob) {
		this.pendingjob = pendingjob;
	}

	public String getItemvalue() {
		return itemvalue;
	}

	public void setItemvalue(String itemvalue) {
		this.itemvalue = itemvalue;
	}
}
