/*
 * Declares per-user recently viewed entries: listing a user's entries, creating one from a uuid
 * and type, and deleting by id, by id set, or all.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.persistence.RecentlyViewedType;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;

import java.util.List;
import java.util.Set;

public interface SsaRecentlyViewedService {

  /**
   * asc true lists the entries oldest first, false newest first.
   */
  List<SsaRecentlyViewedCfg> getForUser(String userName, boolean asc);

  void delete(Long id);

  void delete(Set<Long> ids);

  /**
   * Takes no user name or id, unlike the other methods.
   */
  void deleteAll();

  Long create(String uuid, RecentlyViewedType type, String userName);

}
