/*
 * Reads one user's recently viewed entries, ordered by timestamp. getForUser builds a criteria
 * query through getCriteriaQuery and runs it on the entity manager inherited from
 * GenericDaoHbImpl. It returns every matching row, or an empty list when there are none.
 */
package com.torneno.enduserreporting.persistence.dao;

import com.torneno.enduserreporting.entities.SsaRecentlyViewedCfgImpl;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedDao;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

public class SsaRecentlyViewedDaoHbImpl extends GenericDaoHbImpl<SsaRecentlyViewedCfg, Long> implements SsaRecentlyViewedDao {

    public SsaRecentlyViewedDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    /**
     * This is the concrete mapped class, which is the same one the criteria query selects from.
     */
    @Override
    public Class<SsaRecentlyViewedCfgImpl> getEntityClass() {
        return SsaRecentlyViewedCfgImpl.class;
    }

    @Override
    public List<SsaRecentlyViewedCfg> getForUser(Long userId, boolean asc) {
        // The raw CriteriaQuery type lets a result typed by the implementation class be returned
        // as a List of the interface type.
        CriteriaQuery perUserOrderedRecentlyViewedQuery = getCriteriaQuery(userId, asc);
        return getEntityManager().createQuery(perUserOrderedRecentlyViewedQuery).getResultList();
    }

    private CriteriaQuery getCriteriaQuery(Long userId, boolean asc) {
        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<SsaRecentlyViewedCfgImpl> recentlyViewedQuery = cb.createQuery(SsaRecentlyViewedCfgImpl.class);
        Root recentlyViewedRoot = recentlyViewedQuery.from(SsaRecentlyViewedCfgImpl.class);
        // For example, asc true lists the oldest first by timestampLong, and asc false lists the
        // newest first.
        return recentlyViewedQuery.select(recentlyViewedRoot).where(cb.equal(recentlyViewedRoot.get("user"), userId)).orderBy(new Order[]{asc ? cb.asc(recentlyViewedRoot.get("timestampLong")) : cb.desc(recentlyViewedRoot.get("timestampLong"))});
    }
}
