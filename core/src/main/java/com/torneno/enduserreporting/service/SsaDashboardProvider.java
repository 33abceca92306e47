/*
 * Creates, updates and fetches dashboard configs; only the UUID lookup declares
 * ObjectNotFoundException.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.exceptions.ObjectNotFoundException;

public interface SsaDashboardProvider {

  SsaLibraryObjectCfg createDashboard(SsaLibraryObjectCfg libraryObjectCfg);

  SsaLibraryObjectCfg updateDashboard(SsaLibraryObjectCfg libraryObjectCfg);

  SsaLibraryObjectCfg getDashboardByUuid(String uuid) throws ObjectNotFoundException;

}
