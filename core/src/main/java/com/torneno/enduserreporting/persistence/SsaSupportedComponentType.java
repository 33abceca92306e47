/*
 * Lists the grid and chart component types, each with a name equal to its constant and a distinct
 * byte code. Static lookups map either value back to its constant.
 */
package com.torneno.enduserreporting.persistence;

public enum SsaSupportedComponentType {
  GRID("GRID", (byte) 1),
  PIE("PIE", (byte) 2),
  LINE("LINE", (byte) 3),
  COLUMN("COLUMN", (byte) 4),
  BAR("BAR", (byte) 5),
  AREA("AREA", (byte) 6),
  SCATTER("SCATTER", (byte) 7),
  KPI("KPI", (byte) 8);

  private final String componentName;
  private final Byte componentByte;

  SsaSupportedComponentType(String componentName, Byte componentByte) {
    this.componentName = componentName;
    this.componentByte = componentByte;
  }

  public String getComponentName() {
    return componentName;
  }

  public Byte getComponentByte() {
    return componentByte;
  }

  
  /**
   * Scans the constants in declaration order and returns the first match; a null or unknown byte
   * gives null.
   */
  public static SsaSupportedComponentType getComponentTypeByByte(Byte componentByte) {
    if(componentByte == null) {
      return null;
    };
    
    for (SsaSupportedComponentType componentType : SsaSupportedComponentType.values()) {
      if (componentType.getComponentByte() == componentByte) {
        return componentType;
      }
    }
    return null;
  }

  public static SsaSupportedComponentType getComponentTypeByName(String componentName) {
    if(componentName == null) {
      return null;
    };

    for (SsaSupportedComponentType componentType : SsaSupportedComponentType.values()) {
      // The name must match exactly, including case, so "grid" yields null while "GRID" yields
      // GRID.
      if (componentType.getComponentName().equals(componentName)) {
        return componentType;
      }
    }
    return null;
  }

}
