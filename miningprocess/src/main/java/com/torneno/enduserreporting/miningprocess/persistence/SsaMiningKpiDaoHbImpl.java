/*
 * Provides Hibernate-backed lookups of SSA mining KPI decorators by one UUID, by a set of UUIDs
 * and by dashboard. It reuses the generic DAO for the UUID queries and builds a JPA criteria query
 * for the dashboard lookup.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class SsaMiningKpiDaoHbImpl extends GenericDaoHbImpl<SsaMiningKpiDecorator, Long> implements SsaMiningKpiDao {

    public SsaMiningKpiDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    @Override
    public Class<SsaMiningKpiDecoratorImpl> getEntityClass() {
        return SsaMiningKpiDecoratorImpl.class;
    }

    @Override
    public SsaMiningKpiDecorator getByUuid(String uuid) {
        return super.getByUuid(uuid);
    }

    @Override
    public List<SsaMiningKpiDecorator> getByUuids(Set<String> uuids) {
        // Delegates to the base class's set overload of getByUuid; result order and the handling
        // of unknown UUIDs follow that base method.
        return super.getByUuid(uuids);
    }

    @Override
    public Set<SsaMiningKpiDecorator> getByDashboardId(Long dashboardId) {
        CriteriaBuilder criteriaBuilder = getEntityManager().getCriteriaBuilder();

        CriteriaQuery<SsaMiningKpiDecoratorImpl> query = criteriaBuilder.createQuery(SsaMiningKpiDecoratorImpl.class);
        Root<SsaMiningKpiDecoratorImpl> ssaMiningKpiDecoratorRoot = query.from(SsaMiningKpiDecoratorImpl.class);
        // Matches on the id of the decorator's dashboard association; collecting into a HashSet
        // drops entries that compare equal.
        Predicate equalsDashboardId = criteriaBuilder.equal(ssaMiningKpiDecoratorRoot.get("dashboard").get("id"), dashboardId);
        query.select(ssaMiningKpiDecoratorRoot).where(equalsDashboardId);
        return new HashSet<>(getEntityManager().createQuery(query).getResultList());
    }
}
