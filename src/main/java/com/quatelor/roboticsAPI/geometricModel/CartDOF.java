package com.quatelor.roboticsAPI.geometricModel;

/**
 * Enum type for cartesian degrees of freedom.
 *
 */
public enum CartDOF
{
    /**
     * The values 0 to 5 are matrix indices; the negative values mark groups of axes and cannot be
     * used as indices.
     */
    X(0), Y(1), Z(2), A(3), B(4), C(5), ALL(-1), TRANSL(-2), ROT(-3);

    private final int _value;

    private CartDOF(int intenrnalValue)
    {
        _value = intenrnalValue;
    }

    /**
     * Get the position in a matrix of the DOF.
     *
     * @return ALL has -1, TRANSL has -2, ROT has -3, X = 0, Y = 1, ...
     */
    public int toInt()
    {
        return _value;
    }

    /**
     * Indicates if one of the translation DOF's is set.
     *
     * @return true if X, Y, Z or TRANSL
     */
    public boolean isTranslDof()
    {
        // TRANSL counts as translational; ALL is neither translational nor rotational.
        return (X == this || Y == this || Z == this || TRANSL == this);
    }

    /**
     * Indicates if one of the rotation DOF's is set.
     *
     * @return true if A, B, C or ROT
     */
    public boolean isRotDof()
    {
        return (A == this || B == this || C == this || ROT == this);
    }

}
