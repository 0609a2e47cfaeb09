/*
 * Spring factory bean whose creation runs the database upgrade and then ensures ACL metadata for
 * each module and the default role, all in one transaction. The bean it produces is null; it
 * exists only for this startup side effect.
 */
package com.melnenix.config;

import com.melnenix.viewer.dbupdate.logic.DBUpdateLogic;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.report.model.ReportACLUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class DBInitializer extends AbstractFactoryBean<Object> {

	private static final Logger	LOGGER	= Logger.getLogger(DBInitializer.class);

	@Autowired(required = true)
	private DBUpdateLogic		dbUpdateLogic;

	@Autowired
	private PlatformTransactionManager	transactionManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.config.AbstractFactoryBean#createInstance
	 * ()
	 */
	@Override
	protected final Object createInstance() throws Exception {

		LOGGER.info("Performing DB upgrade task.");
		LOGGER.debug("Started transaction for init process.");
		// The template runs the callback in a transaction from the injected manager, so the
		// upgrade and ACL steps commit or roll back together.
		TransactionTemplate tt = new TransactionTemplate(transactionManager);
		tt.execute(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				try {
					// The schema upgrade runs first so the ACL metadata and default role are
					// written against the upgraded database.
					dbUpdateLogic.upgradeDatabase();
					ACUtil.ensureACLMeta();
					ExpensemapACLUtil.ensureACLMeta();
					CubemACLUtil.ensureACLMeta();
					ReportACLUtil.ensureACLMeta();
					ACUtil.ensureDefaultRole();
				} catch (Exception e) {
					// Failures roll back the whole transaction but are only logged, not rethrown,
					// so context startup continues with the database left as before.
					status.setRollbackOnly();
					LOGGER.error("DB upgrade task failed.", e);
				}
			}
		});		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	@Override
	public Class<Object> getObjectType() {
		return Object.class;
	}
}
