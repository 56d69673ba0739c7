/*
 * Persists and queries pending jobs through Hibernate. Save and delete each run in an explicit
 * transaction on the current session, roll back if a RuntimeException occurs, and then rethrow it.
 * Lookups build an HQL query on one property, ordered by jobts, and findByJobstatus is the
 * status-specific case.
 */
package com.seltelin.webservice.DAO;

import com.seltelin.webservice.DTO.PendingJobItemsDto;
import com.seltelin.webservice.DTO.PendingJobsDto;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.transaction.annotation.Transactional;

/**
 * A data access object (DAO) providing persistence and search support for
 * PendingJobsDto entities.
 * 
 * @see com.seltelin.webservice.DTO.PendingJobsDto
 */
public class PendingJobsDao extends HibernateDaoSupport {

	private static final Log log = LogFactory.getLog(PendingJobsDao.class);

	protected void initDao() {
		// do nothing
	}

	@Transactional
	public void save(PendingJobsDto transientInstance) {
		log.debug("saving PendingJobsDto instance");
		Transaction tx = null;
		try {
			Session session = getSessionFactory().getCurrentSession();
			tx = session.getTransaction();
			tx.begin();
			session.saveOrUpdate(transientInstance);

			// Links each item back to its parent job before the commit. If getPendingJobItemList
			// returns null, this loop throws, and the catch rolls the transaction back.
			for (PendingJobItemsDto item : transientInstance.getPendingJobItemList()) {
				item.setPendingjob(transientInstance);
			}

			tx.commit();
		} catch (RuntimeException re) {
			log.error("save failed", re);
			// tx stays null if getCurrentSession fails, and a transaction that has already ended
			// is not active, so rollback runs only on a begun, live transaction.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw re;
		}
	}

	public void delete(PendingJobsDto persistentInstance) {
		log.debug("deleting PendingJobsDto instance");
		Transaction tx = null;
		try {
			Session session = getSessionFactory().getCurrentSession();
			tx = session.getTransaction();
			tx.begin();
			session.delete(persistentInstance);
			tx.commit();
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding PendingJobsDto instance with property: " + propertyName + ", value: " + value);
		try {
			// propertyName is pasted into the HQL, so it must name a mapped property; only value
			// is bound to the ? parameter.
			String queryString = "from PendingJobsDto as model where model." + propertyName + "= ? order by model.jobts";
			return getHibernateTemplate().find(queryString, value);
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public static final String JOBSTATUS = "jobstatus";

	/**
	 * For example, jobstatus x runs "from PendingJobsDto as model where model.jobstatus= ? order
	 * by model.jobts" with x bound.
	 */
	public List<PendingJobsDto> findByJobstatus(Object jobstatus) {
		return findByProperty(JOBSTATUS, jobstatus);
	}

}
