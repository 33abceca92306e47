/*
 * Keeps a short per-user list of recently viewed objects, with no more than ten entries left after
 * each create. create resolves the user, builds a new entry stamped with the current time, deletes
 * the older entry for the same object and the oldest ones above the limit, then inserts the new
 * entry. An unknown user is logged at debug level and yields null instead of an exception. The
 * read and delete methods pass straight to the DAO.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.entities.SsaRecentlyViewedCfgImpl;
import com.torneno.enduserreporting.persistence.RecentlyViewedType;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedDao;
import com.torneno.security.user.User;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.type.refs.UserRef;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.log4j.Logger;

public class SsaRecentlyViewedServiceImpl implements SsaRecentlyViewedService {
  private static final Logger LOG = Logger.getLogger(SsaRecentlyViewedService.class);
  /**
   * Cap applied in getStaleRecentlyViewedItemsForUser, counted before the new entry is inserted.
   */
  private final int NUM_RECENTLY_VIEWED_PER_USER = 10;

  private final SsaRecentlyViewedDao ssaRecentlyViewedDao;
  private final UserService userService;

  public SsaRecentlyViewedServiceImpl(SsaRecentlyViewedDao ssaRecentlyViewedDao, UserService userService) {
    this.ssaRecentlyViewedDao = ssaRecentlyViewedDao;
    this.userService = userService;
  }

  @Override
  public List<SsaRecentlyViewedCfg> getForUser(String username, boolean asc) {
    // Unlike create, an InvalidUserException from the user lookup is not caught here and reaches
    // the caller.
    UserRef userRef = userService.getUserRef(username);
    return ssaRecentlyViewedDao.getForUser(userRef.getId(), asc);
  }

  @Transactional
  public void delete(Long id) {
    ssaRecentlyViewedDao.delete(id);
  }

  @Transactional
  public void delete(Set<Long> ids) {
    ssaRecentlyViewedDao.delete(ids);
  }

  @Transactional
  @Override
  public void deleteAll() {
    ssaRecentlyViewedDao.deleteAll();
  }

  @Transactional
  @Override
  public Long create(String objectUuid,
                     RecentlyViewedType recentlyViewedType,
                     String username) {
    UserRef userRef = getUser(username);

    // if userRef is null, then there's no matching user and we don't track the object or create a recently viewed
    if (userRef == null) {
      // A null id tells the caller nothing was stored.
      return null;
    }

    SsaRecentlyViewedCfg recentlyViewedCfg = createRecentlyViewed(objectUuid, recentlyViewedType, userRef);

    // Remove older recently viewed object from the table
    // if it has the same objectUuid or if current set of items contain NUM_RECENTLY_VIEWED_PER_USER.
    Set<Long> idsToDelete = getStaleRecentlyViewedItemsForUser(objectUuid, userRef);

    // Stale rows are deleted before the insert, so the count never passes the cap after a create.
    if (!idsToDelete.isEmpty()) {
      ssaRecentlyViewedDao.delete(idsToDelete);
    }

    return ssaRecentlyViewedDao.create(recentlyViewedCfg);
  }

  /**
   * Returns ids to drop so that one slot is free: a stored entry for the same object, then entries
   * from the front of the list in the order the DAO returns with asc true.
   */
  private Set<Long> getStaleRecentlyViewedItemsForUser(String objectUuid, UserRef userRef) {
    Set<Long> idsToDelete = new HashSet<>();

    List<SsaRecentlyViewedCfg> currentRecentlyViewedForUser = ssaRecentlyViewedDao.getForUser(userRef.getId(), true);

    Optional<SsaRecentlyViewedCfg> duplicateObjectUuid = currentRecentlyViewedForUser.stream()
      .filter(recentlyViewed -> recentlyViewed.getObjectUuid().equals(objectUuid))
      .findFirst();
    // Removing the duplicate from the working list means it also counts toward freeing the slot.
    if (duplicateObjectUuid.isPresent()) {
      idsToDelete.add(duplicateObjectUuid.get().getId());
      currentRecentlyViewedForUser.remove(duplicateObjectUuid.get());
    }

    // Trims to cap minus one so the new entry fits. For example, 10 entries with no duplicate drop
    // the first one, leaving 9; with a duplicate 9 remain and nothing more goes; 12 entries drop
    // 3.
    while (currentRecentlyViewedForUser.size() >= NUM_RECENTLY_VIEWED_PER_USER) {
      idsToDelete.add(currentRecentlyViewedForUser.remove(0).getId());
    }

    return idsToDelete;
  }

  private static SsaRecentlyViewedCfg createRecentlyViewed(String objectUuid, RecentlyViewedType recentlyViewedType, UserRef userRef) {
    SsaRecentlyViewedCfg recentlyViewedCfg = new SsaRecentlyViewedCfgImpl();
    // The user is built from the resolved reference, and the type is stored as the enum's type
    // value.
    recentlyViewedCfg.setUser(new User(userRef));
    recentlyViewedCfg.setObjectType(recentlyViewedType.getType());
    recentlyViewedCfg.setObjectUuid(objectUuid);
    recentlyViewedCfg.setTimestamp(new Timestamp(System.currentTimeMillis()));
    return recentlyViewedCfg;
  }

  private UserRef getUser(String username) {
    UserRef userRef;
    try {
      userRef = userService.getUserRef(username);
    } catch (InvalidUserException iue) {
      // The exception is swallowed here, so create returns null for unknown users.
      LOG.debug("Recently viewed not created for user " + username, iue);
      return null;
    }

    return userRef;
  }
}
