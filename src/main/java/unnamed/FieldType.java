/*
 * Defines twelve field kinds, each with a name, a numeric id from 1 to 12 and a byte size per
 * value. The kinds are shared constants, and fromId maps a numeric id back to the matching
 * constant.
 */
package unnamed;

public class FieldType
{
    public final String name;

    /**
     * size is the byte count of one value, e.g. 1 for BYTE, 2 for SSHORT and 8 for URATIONAL or
     * DOUBLE.
     */
    public final int id, size;

    public FieldType( final String name,  final int id,  final int size)
    {
        this.name = name;
        this.id = id;
        this.size = size;
    }

    public static final FieldType BYTE = new FieldType("BYTE", 1, 1);

    public static final FieldType STRING = new FieldType("STRING", 2, 1);

    public static final FieldType USHORT = new FieldType("USHORT", 3, 2);

    public static final FieldType ULONG = new FieldType("ULONG", 4, 4);

    public static final FieldType URATIONAL = new FieldType("URATIONAL", 5, 8);

    public static final FieldType SBYTE = new FieldType("SBYTE", 6, 1);

    public static final FieldType UNDEFINED = new FieldType("UNDEFINED", 7, 1);

    public static final FieldType SSHORT = new FieldType("SSHORT", 8, 2);

    public static final FieldType SLONG = new FieldType("SLONG", 9, 4);

    public static final FieldType SRATIONAL = new FieldType("SRATIONAL", 10, 8);

    public static final FieldType SINGLE = new FieldType("SINGLE", 11, 4);

    public static final FieldType DOUBLE = new FieldType("DOUBLE", 12, 8);

    /**
     * Returns the shared constant for ids 1 to 12, so callers can compare the result by reference.
     * Any other id returns null, e.g. fromId(0) or fromId(13), and callers must check for that.
     */
    public static FieldType fromId( final int id)
    {
        switch (id)
        {
            case 1:
                return BYTE;
            case 2:
                return STRING;
            case 3:
                return USHORT;
            case 4:
                return ULONG;
            case 5:
                return URATIONAL;
            case 6:
                return SBYTE;
            case 7:
                return UNDEFINED;
            case 8:
                return SSHORT;
            case 9:
                return SLONG;
            case 10:
                return SRATIONAL;
            case 11:
                return SINGLE;
            case 12:
                return DOUBLE;
            default:
                return null;
        }
    }

    /**
     * Returns the same value as the public size field.
     */
    public int getSize()
    {
        return this.size;
    }

    /**
     * Prints the constant's name, e.g. "SSHORT".
     */
    @Override
    public String toString()
    {
        return this.name;
    }
}
