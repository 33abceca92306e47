package com.torneno.enduserreporting.entities;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 *     <p>
 *     Represents an EUR Object Type, identified by a name and a unique byte.
 *     </p>
 *
 */
public abstract class SsaObjectType implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     *     <p>
     *     Map of all {@link SsaObjectType} bytes that represents any subclass of {@link SsaObjectType}
     *     to the actual subclass. This is used to verify that the only way two different object types have the same
     *     {@code objectTypeByte} are if they're the same subclass of {@link SsaObjectType}
     *     </p>
     */
    private static final Map<Byte, Class<?>> allBytesToClassMap = new ConcurrentHashMap<>();

    private final String objectTypeName;
    /**
     * An object type byte is a number that uniquely identifies each type of objects.
     */
    private final byte objectTypeByte;

    /**
     * Creates a new EUR Object Type.
     *
     * @param objectTypeName The unique name of this EUR Object Type
     * @param objectTypeByte The unique byte identifying this EUR Object Type.
     */
    protected SsaObjectType(String objectTypeName, byte objectTypeByte)
    {
        // Runs before any field is set, so a clashing byte throws before the instance exists.
        // getClass() is the concrete subclass, so several instances of one subclass may share a
        // byte.
        checkIfTypeByteIsAlreadyUsed(this.getClass(), objectTypeName, objectTypeByte);

        this.objectTypeByte = objectTypeByte;
        this.objectTypeName = objectTypeName;
    }

    /**
     *     <p>
     *     Checks if an object type byte is being attempted to be used in multiple subclasses of {@link SsaObjectType}
     *     </p> <p>
     *     If it is new, then {@code objectTypeByte} will be assigned to {@code newObjectClass}. Otherwise,
     *     it does nothing, unless the object type byte is being assigned to a new subclass, in which case it
     *     throws an exception
     *     </p>
     *
     * @param newObjectClass The class of this object
     * @param objectTypeName The unique name of this object type
     * @param objectTypeByte The unique byte identifying this object type.
     */
    private static void checkIfTypeByteIsAlreadyUsed(Class<?> newObjectClass, String objectTypeName, byte objectTypeByte)
    {
        Class<?> registeredClass = allBytesToClassMap.get(objectTypeByte);

        if (registeredClass == null)
        {
            allBytesToClassMap.put(objectTypeByte, newObjectClass);
        }
        // Multiple classes can be instantiated for a SsaObjectType as long as they're the same subclass. If they're different, throw an error
        else if (!newObjectClass.equals(registeredClass))
        {
            // Thrown from the constructor, so the conflicting type is never created.
            throw new IllegalArgumentException(String.format(
                    "Attempted to construct %s with objectTypeByte [%d], but [%d] is already in use for %s",
                    objectTypeName, objectTypeByte, objectTypeByte, registeredClass
            ));
        }
    }

    /*
        Getters
     */

    /**
     * <p>
     *     Gets the object type name.
     * </p>
     *
     * @return The object type name
     *
     */
    public String getObjectTypeName()
    {
        return objectTypeName;
    }

    /**
     * <p>
     *     Gets the byte identifying this EUR Object Type.
     * </p>
     *
     * @return The byte identifying this EUR Object Type.
     *
     */
    public byte getObjectTypeByte()
    {
        return objectTypeByte;
    }

    /*
        Overridden Methods
     */

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Compares exact classes, so instances of different subclasses are never equal, even with
        // the same name and byte.
        if (o == null || getClass() != o.getClass())
            return false;
        SsaObjectType that = (SsaObjectType)o;
        // Two instances of one subclass with the same byte but different names pass the
        // registration check yet are not equal.
        return objectTypeByte == that.objectTypeByte && Objects.equals(objectTypeName, that.objectTypeName);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, keeping equal objects on equal hashes.
        return Objects.hash(objectTypeName, objectTypeByte);
    }

    @Override
    public String toString()
    {
        return String.format(
            "SsaObjectType{objectTypeName='%s', objectTypeByte=%d}",
            objectTypeName,
            objectTypeByte);
    }

    /*
        Protected Methods
     */

    /**
     *     <p>
     *     This method deregisters an object type byte from the {@code allBytesToClassMap}, so that the same
     *     byte can be registered again.
     *     </p>
     */
    protected final void deregisterObjectTypeByte()
    {
        // Afterwards any subclass, including a different one, may claim this byte; existing
        // instances keep their byte.
        allBytesToClassMap.remove(objectTypeByte);
    }
}
