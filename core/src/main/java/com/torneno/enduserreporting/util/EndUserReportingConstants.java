/*
 * Holds string key constants for end-user reporting; the final class and private constructor
 * prevent subclassing and instantiation.
 */
package com.torneno.enduserreporting.util;

public final class EndUserReportingConstants {

    private EndUserReportingConstants() {}

    public static final String SSA_ROLE_MAP_SHARING_FT = "ae.records-insights.end-user-reporting-role-map-security-enabled";
    public static final String SSA_SHARE_WITH_EVERYBODY_FT = "ae.records-insights.share-with-everybody";
}
