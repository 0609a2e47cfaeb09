package com.melnenix.spendmanager.framework.dao;

/**
 * Thrown when Optimistic locking strategy used and failed
 *
 */
public class OptimisticLockFailureException extends RuntimeException {

	private static final long serialVersionUID = 446992136005362032L;

    public OptimisticLockFailureException(String msg) {
        super(msg);
    }
}
