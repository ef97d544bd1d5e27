/*
 * Holds static bindings, created when the class loads, that pair Java types with numeric TypeKey
 * values, plus a few bare keys and a collection factory. Reference types use TypeBinding. The five
 * boxed primitives use PrimitiveTypeAdapter with both the primitive and the wrapper class. Some
 * keys are first wrapped in a TypeWrapper with 2. The class is abstract and has only static
 * members, so it cannot be instantiated directly.
 */
package app.types;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import app.adapters.ModelType;
import app.adapters.TypeKey;
import app.adapters.TypeWrapper;

/**
 * Class, BitSet, AtomicInteger, AtomicBoolean, AtomicIntegerArray and Currency pass their key
 * through TypeWrapper with 2, while the other bindings pass the TypeKey directly. Only InetAddress
 * and ModelType use 1 as the last argument, and all other bindings use 0. Keys 4 and 5 are not
 * assigned by any field here.
 */
public abstract class TypeAdapters {

    //                                            Class - 0x0c
    public static final TypeBinding classAdapter = new TypeBinding(Class.class,new TypeWrapper(new TypeKey(12),2),0);

    //                                            BitSet - 0x15
    public static final TypeBinding bitSetAdapter = new TypeBinding(BitSet.class,new TypeWrapper(new TypeKey(21),2),0);

    //                                            Boolean - 0x16
    public static final PrimitiveTypeAdapter booleanAdapter = new PrimitiveTypeAdapter(Boolean.TYPE,Boolean.class,new TypeKey(22));

    /**
     * A bare key with no Java type attached. It sits between the Boolean (0x16) and Byte (0x18)
     * keys.
     */
    public static final TypeKey voidFactory = new TypeKey(23);

    //                                            Byte - 0x18
    public static final PrimitiveTypeAdapter byteAdapter = new PrimitiveTypeAdapter(Byte.TYPE,Byte.class,new TypeKey(24));

    //                                            Short - 0x19
    public static final PrimitiveTypeAdapter shortAdapter = new PrimitiveTypeAdapter(Short.TYPE,Short.class,new TypeKey(25));

    //                                            Integer - 0x1a
    public static final PrimitiveTypeAdapter intAdapter = new PrimitiveTypeAdapter(Integer.TYPE,Integer.class,new TypeKey(26));

    //                                            AtomicInteger - 0x1b
    public static final TypeBinding atomicIntegerAdapter = new TypeBinding(AtomicInteger.class,new TypeWrapper(new TypeKey(27),2),0);

    //                                            AtomicBoolean - 0x1c
    public static final TypeBinding atomicBooleanAdapter = new TypeBinding(AtomicBoolean.class,new TypeWrapper(new TypeKey(28),2),0);

    //                                            AtomicIntegerArray - 0x02
    public static final TypeBinding atomicIntegerArrayAdapter = new TypeBinding(AtomicIntegerArray.class,new TypeWrapper(new TypeKey(2),2),0);

    /**
     * genericFactory, arrayFactory and enumFactory are bare keys 3, 8 and 9, with no Java type
     * bound to them here.
     */
    public static final TypeKey genericFactory = new TypeKey(3);

    //                                            Character - 0x06
    public static final PrimitiveTypeAdapter charAdapter = new PrimitiveTypeAdapter(Character.TYPE,Character.class,new TypeKey(6));

    //                                            String - 0x07
    public static final TypeBinding stringAdapter = new TypeBinding(String.class,new TypeKey(7),0);

    /**
     * Bare key 8, defined separately from the type bindings.
     */
    public static final TypeKey arrayFactory = new TypeKey(8);

    /**
     * Bare key 9, defined separately from the type bindings.
     */
    public static final TypeKey enumFactory = new TypeKey(9);

    //                                            StringBuilder - 0x0a
    public static final TypeBinding stringBuilderAdapter = new TypeBinding(StringBuilder.class,new TypeKey(10),0);

    //                                            StringBuffer - 0x0b
    public static final TypeBinding stringBufferAdapter = new TypeBinding(StringBuffer.class,new TypeKey(11),0);

    //                                            URL - 0x0d
    public static final TypeBinding urlAdapter = new TypeBinding(URL.class,new TypeKey(13),0);

    //                                            URI - 0x0e
    public static final TypeBinding uriAdapter = new TypeBinding(URI.class,new TypeKey(14),0);

    //                                            InetAddress - 0x0f
    public static final TypeBinding inetAddressAdapter = new TypeBinding(InetAddress.class,new TypeKey(15),1);

    //                                            UUID - 0x10
    public static final TypeBinding uuidAdapter = new TypeBinding(UUID.class,new TypeKey(16),0);

    //                                            Currency - 0x11
    public static final TypeBinding currencyAdapter = new TypeBinding(Currency.class,new TypeWrapper(new TypeKey(17),2),0);

    /**
     * Unlike the other PrimitiveTypeAdapter fields, this one gets only a key (18, 0x12) and no
     * primitive or wrapper class.
     */
    public static final PrimitiveTypeAdapter objectAdapter = new PrimitiveTypeAdapter(new TypeKey(18));

    //                                            Locale - 0x13
    public static final TypeBinding localeAdapter = new TypeBinding(Locale.class,new TypeKey(19),0);

    //                                            ModelType - 0x14
    public static final TypeBinding modelTypeAdapter = new TypeBinding(ModelType.class,new TypeKey(20),1);

    /**
     * Receives the plain int 3 rather than a TypeKey, even though genericFactory also uses the
     * number 3.
     */
    public static final CollectionFactory collectionFactory = new CollectionFactory(3);
}
