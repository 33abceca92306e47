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

/**
 * Hibernate-backed DAO for recently viewed entries.
 */
public class SsaRecentlyViewedDaoHbImpl extends GenericDaoHbImpl<SsaRecentlyViewedCfg, Long> implements SsaRecentlyViewedDao {

    public SsaRecentlyViewedDaoHbImpl(DaoContext daoContext) {
        super(daoContext);
    }

    @Override
    public Class<SsaRecentlyViewedCfgImpl> getEntityClass() {
        return SsaRecentlyViewedCfgImpl.class;
    }

    /**
     * Returns every entry of one user, ordered by timestampLong, smallest first when asc is true.
     * No row limit applies, and a user with no entries yields an empty list.
     */
    @Override
    public List<SsaRecentlyViewedCfg> getForUser(Long userId, boolean asc) {
        CriteriaQuery perUserOrderedRecentlyViewedQuery = getCriteriaQuery(userId, asc);

        // Raw types let the SsaRecentlyViewedCfgImpl rows be returned directly as a
        // List<SsaRecentlyViewedCfg>.
        List resultList = getEntityManager().createQuery(perUserOrderedRecentlyViewedQuery).getResultList();

        return resultList;
    }

    /**
     * "user" and "timestampLong" are entity attribute names and must match the mapping of
     * SsaRecentlyViewedCfgImpl. The user attribute is compared directly with the given id.
     */
    private CriteriaQuery getCriteriaQuery(Long userId, boolean asc) {
        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<SsaRecentlyViewedCfgImpl> recentlyViewedQuery = cb.createQuery(SsaRecentlyViewedCfgImpl.class);
        Root recentlyViewedRoot = recentlyViewedQuery.from(SsaRecentlyViewedCfgImpl.class);
        CriteriaQuery perUserOrderedRecentlyViewedQuery = recentlyViewedQuery
            .select(recentlyViewedRoot)
            .where(
                // filter by user
                cb.equal(recentlyViewedRoot.get("user"), userId))
            .orderBy(
                // order by timestampLong in ascending or descending order depending on asc flag
                (new Order[]{asc ? cb.asc(recentlyViewedRoot.get("timestampLong")) :
                    cb.desc(recentlyViewedRoot.get("timestampLong"))}));

        return perUserOrderedRecentlyViewedQuery;
    }
}
