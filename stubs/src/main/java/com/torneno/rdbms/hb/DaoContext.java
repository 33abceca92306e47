// Stand-in for the host platform: only what the project calls.
package com.torneno.rdbms.hb;

import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.security.auth.SecurityContextProvider;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionImplementor;
import org.springframework.orm.jpa.SharedEntityManagerCreator;

/**
 * What a DAO needs: the entity manager of the current Spring transaction (and its Hibernate
 * session), the database type, and the current user.
 */
public class DaoContext {
  private final EntityManagerFactory entityManagerFactory;
  private final EntityManager entityManager;
  private final SecurityContextProvider securityContextProvider;
  private final DatabaseType databaseType;

  public DaoContext(EntityManagerFactory entityManagerFactory, SecurityContextProvider securityContextProvider,
      DatabaseType databaseType) {
    this.entityManagerFactory = entityManagerFactory;
    this.entityManager = SharedEntityManagerCreator.createSharedEntityManager(entityManagerFactory);
    this.securityContextProvider = securityContextProvider;
    this.databaseType = databaseType;
  }

  /** The entity manager bound to the current transaction (a new one per call outside of one). */
  public EntityManager getEntityManager() {
    return entityManager;
  }

  /** The Hibernate session of the current transaction; call it inside a transaction. */
  public Session getSession() {
    // The shared entity manager itself implements Session; the transaction's real session does not proxy.
    return entityManager.unwrap(SessionImplementor.class);
  }

  public SecurityContextProvider getSecurityContextProvider() {
    return securityContextProvider;
  }

  public DatabaseType getDatabaseType() {
    return databaseType;
  }
}
