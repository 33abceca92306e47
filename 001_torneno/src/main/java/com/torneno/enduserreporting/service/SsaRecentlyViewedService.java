package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.persistence.RecentlyViewedType;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;

import java.util.List;
import java.util.Set;

public interface SsaRecentlyViewedService {

  /**
   * limit is a flag, not a count; any cap it applies comes from the implementation.
   */
  List<SsaRecentlyViewedCfg> getForUser(String userName, boolean limit);

  void delete(Long id);

  void delete(Set<Long> ids);

  void deleteAll();

  Long create(String uuid, RecentlyViewedType type, String userName);

}
