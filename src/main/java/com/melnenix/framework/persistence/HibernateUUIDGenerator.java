/*
 * Produces string ids by asking Hibernate's UUIDHexGenerator for a hex identifier and converting
 * it with toString.
 */
package com.melnenix.framework.persistence;

import org.hibernate.id.UUIDHexGenerator;

public class HibernateUUIDGenerator implements IdGenerator {

    private final UUIDHexGenerator uuidGenerator = new UUIDHexGenerator();

    public Object generateId() {
        return uuidGenerator.generate(null, null).toString();
    }

}
