/*
 * Adds a configuration string getter and setter to the lightweight object contract.
 */
package com.torneno.enduserreporting.entities;

public interface SsaObject extends SsaLightweightObject
{
    String getConfigJson();

    void setConfigJson(String configJson);
}
