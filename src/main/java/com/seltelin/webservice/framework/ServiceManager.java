package com.seltelin.webservice.framework;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Gives access to the services defined in applicationContext.xml, which is loaded once, on first use
 */
public class ServiceManager {

	private static Logger log = Logger.getLogger(ServiceManager.class);

	private static ServiceLocator locator = null;

	/**
	 * @return the locator of the application's services
	 */
	public ServiceLocator getLocator() {
		synchronized(ServiceManager.class) {
			if(null == locator) {
				log.info("Loading applicationContext.xml");
				locator = new ServiceLocator(new ClassPathXmlApplicationContext("applicationContext.xml"));
			}
			return locator;
		}
	}
}
