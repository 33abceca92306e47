// Stand-in for the host platform: only what the project calls.
package com.torneno.common.persistence;

import com.torneno.features.FeatureToggleSpringConfig;
import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The primary data source (PostgreSQL), Hibernate over every entity under {@code com.torneno}, and
 * Spring transactions (which also honour {@code javax.transaction.Transactional}); the DAO context
 * and the current-user services.
 *
 * <p>Settings (system properties): {@value #JDBC_URL_PROPERTY} (default {@value #DEFAULT_JDBC_URL}),
 * {@code eur.jdbc.user} (default postgres), {@code eur.jdbc.password} (default empty).
 *
 * <p>When the data source is created, the tables are created where absent: first the platform's
 * {@value #PLATFORM_SCHEMA} and {@value #RECORDS_MINING_SCHEMA}, then the project's
 * {@value #PROJECT_SCHEMA} when on the classpath.
 */
@Configuration
@EnableTransactionManagement
@Import(FeatureToggleSpringConfig.class)
public class PersistenceSpringConfig {
  public static final String JDBC_URL_PROPERTY = "eur.jdbc.url";
  public static final String DEFAULT_JDBC_URL = "jdbc:postgresql://127.0.0.1:55432/eur";
  public static final String PLATFORM_SCHEMA = "db/platform-schema.sql";
  public static final String RECORDS_MINING_SCHEMA = "db/records-mining-schema.sql";
  public static final String PROJECT_SCHEMA = "db/enduserreporting-schema.sql";

  @Bean
  public DataSource dataSource() {
    DriverManagerDataSource dataSource = new DriverManagerDataSource(
        System.getProperty(JDBC_URL_PROPERTY, DEFAULT_JDBC_URL),
        System.getProperty("eur.jdbc.user", "postgres"),
        System.getProperty("eur.jdbc.password", ""));
    dataSource.setDriverClassName("org.postgresql.Driver");
    applySchema(dataSource);
    return dataSource;
  }

  /** Runs the platform's schema scripts, then the project's if present; each creates only what is absent. */
  public static void applySchema(DataSource dataSource) {
    ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
    populator.addScript(new ClassPathResource(PLATFORM_SCHEMA));
    for (String optional : new String[] {RECORDS_MINING_SCHEMA, PROJECT_SCHEMA}) {
      ClassPathResource script = new ClassPathResource(optional);
      if (script.exists()) {
        populator.addScript(script);
      }
    }
    populator.execute(dataSource);
  }

  @Bean
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
    LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
    factory.setDataSource(dataSource);
    factory.setPackagesToScan("com.torneno");
    factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
    Properties properties = new Properties();
    properties.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL10Dialect");
    properties.setProperty("hibernate.hbm2ddl.auto", "none");
    properties.setProperty("hibernate.show_sql", System.getProperty("eur.jdbc.showSql", "false"));
    factory.setJpaProperties(properties);
    return factory;
  }

  @Bean
  public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
    return new JpaTransactionManager(entityManagerFactory);
  }

  @Bean
  public SecurityContextProvider securityContextProvider(DataSource dataSource) {
    return new SecurityContextProvider(dataSource);
  }

  @Bean
  public DaoContext daoContext(EntityManagerFactory entityManagerFactory, SecurityContextProvider securityContextProvider) {
    return new DaoContext(entityManagerFactory, securityContextProvider, DatabaseType.POSTGRESQL);
  }

  @Bean
  public UserService userService(DataSource dataSource) {
    return new UserService(dataSource);
  }

  @Bean
  public KdbRdbmsIdBinder kdbRdbmsIdBinder(DataSource dataSource, UserService userService) {
    return new KdbRdbmsIdBinder(dataSource, userService);
  }

  @Bean
  public ReplicatedRecordTypeLookup replicatedRecordTypeLookup(DaoContext daoContext) {
    return new ReplicatedRecordTypeLookup(daoContext.getEntityManager(), daoContext.getSecurityContextProvider());
  }

  @Bean
  public EnsureCurrentUserIsInPrimaryDataSourceAspect ensureCurrentUserIsInPrimaryDataSourceAspect(
      SecurityContextProvider securityContextProvider) {
    return new EnsureCurrentUserIsInPrimaryDataSourceAspect(securityContextProvider);
  }
}
