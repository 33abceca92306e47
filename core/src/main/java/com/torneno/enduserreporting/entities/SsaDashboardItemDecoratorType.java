package com.torneno.enduserreporting.entities;

/**
 * <p>
 *     Represents an EUR Dashboard Item Decorator Type
 * </p>
 *
 */
public abstract class SsaDashboardItemDecoratorType extends SsaObjectType
{
    /**
     * The byte must not already belong to another SsaObjectType subclass, or the super constructor
     * throws.
     */
    protected SsaDashboardItemDecoratorType(String itemTypeName, byte itemTypeByte)
    {
        super(itemTypeName, itemTypeByte);
    }
}
