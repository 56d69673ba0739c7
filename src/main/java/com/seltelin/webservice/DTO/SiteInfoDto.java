package com.seltelin.webservice.DTO;

/**
 * This site's state towards the site manager: a row of siteinfo
 */
public class SiteInfoDto {

	private Integer id;

	private Integer status;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
