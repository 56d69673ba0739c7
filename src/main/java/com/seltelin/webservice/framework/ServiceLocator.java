package com.seltelin.webservice.framework;

import org.springframework.context.ApplicationContext;

/**
 * Finds the services (Spring beans) of an application context by name
 */
public class ServiceLocator {

	private ApplicationContext context;

	public ServiceLocator(ApplicationContext context) {
		this.context = context;
	}

	/**
	 * @return the bean of that name
	 */
	public Object lookupService(String name) {
		return context.getBean(name);
	}
}
