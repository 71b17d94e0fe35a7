package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;

import java.util.Locale;

/**
 * Contains the data of the dynamic behaviour of an object in space.
 * <p>
 * The {@code LoadData} describes a loads center of mass, mass and inertia.
 */
public class LoadData
{
    private double _mass;
    private Transformation _centerOfMass;
    private Inertia _inertia;

    public LoadData()
    {
        // The no-argument form means zero mass, a center of mass at the frame origin with no
        // rotation, and zero inertia, so every field is non-null from the start.
        this(0, Transformation.IDENTITY, Inertia.ZERO);
    }

    /**
     * Constructor of an {@code LoadData} with defined attributes.
     * 
     * @param mass
     *            in kg of the object, must not be negative
     * @param centerOfMassMillimeter
     *            center of mass of the rigid object, must not be null
     * @param loadInertia
     *            relative to the center of mass of the rigid object, must not be null
     * @see Inertia
     */
    public LoadData(final double mass,
            final ITransformation centerOfMassMillimeter,
            final Inertia loadInertia)
    {
        // Construction goes through the same checking setters as later changes, so a negative mass
        // or a null argument fails here too.
        setMass(mass);
        setCenterOfMass(centerOfMassMillimeter);
        setInertia(loadInertia);
    }

    /**
     * Gets the objects mass.
     * 
     * @return the mass of the object in kg.
     */
    public double getMass()
    {
        return _mass;
    }

    /**
     * Gets the objects center of mass in millimeter relative to the attached object frame.
     * 
     * @return center of mass in millimeter relative to the attached object frame.
     */
    public Transformation getCenterOfMass()
    {
        return _centerOfMass;
    }

    /**
     * Gets the inertia relative to the center of mass of the load.
     * 
     * @return the mass inertia relative to the center of mass of the load
     */
    public Inertia getInertia()
    {
        return _inertia;
    }

    /**
     * Sets the mass of the object in kg.
     * 
     * @param mass
     *            the object mass in kg
     */
    public final void setMass(final double mass)
    {
        // Zero passes this check even though the message says "positive".
        if (!(mass >= 0))
        {
            throw new IllegalArgumentException("Mass must be positive.");
        }
        _mass = mass;
    }

    /**
     * Sets the center of mass in millimeter relative to the attached object frame.
     * 
     * @param centerOfMassMillimeter
     *            the center of mass in millimeter relative to the attached object frame
     */
    public final void setCenterOfMass(final ITransformation centerOfMassMillimeter)
    {
        if (centerOfMassMillimeter == null)
        {
            throw new IllegalArgumentException("centerOfMassMillimeter is null");
        }
        // The incoming interface value is turned into a Transformation because getCenterOfMass
        // hands out the concrete type.
        _centerOfMass = Transformation.of(centerOfMassMillimeter);
    }

    /**
     * Sets the translational part of the center of mass in millimeter relative to the attached
     * object frame, keeping the current orientation.
     * 
     * @param x
     *            translation in mm in the x direction
     * @param y
     *            translation in mm in the y direction
     * @param z
     *            translation in mm in the z direction
     */
    public final void setCenterOfMass(final double x, final double y, final double z)
    {
        // Only the translation is replaced and the old orientation is kept. For example, an old
        // center of mass with gamma 90 degrees at (0,0,0) becomes gamma 90 degrees at (10,0,5)
        // after setCenterOfMass(10, 0, 5).
        final Transformation oldCom = getCenterOfMass();
        setCenterOfMass(oldCom.withTranslation(Vector.of(x, y, z)));
    }

    /**
     * Sets the object inertia in kg m^2 relative to the objects center of mass.
     * 
     * @param loadInertia
     *            the objects inertia in kg m^2 relative to the objects center of mass
     */
    public final void setInertia(final Inertia loadInertia)
    {
        if (loadInertia == null)
        {
            throw new IllegalArgumentException("loadInertia is null");
        }
        _inertia = loadInertia;
    }

    /**
     * Copy values from another object into this instance.
     * 
     * @param newData
     *            values to copy from
     */
    public void fill(final LoadData newData)
    {
        if (newData == null)
        {
            throw new IllegalArgumentException("newData is null");
        }
        // The fields are written directly without the setter checks, so the source's values are
        // taken as they are. This works because any LoadData built through the constructor already
        // holds validated fields.
        _mass = newData.getMass();
        _centerOfMass = Transformation.of(newData.getCenterOfMass());
        // The Inertia reference is shared with the source rather than rebuilt.
        _inertia = newData.getInertia();
    }

    /**
     * Check the contents for equality.
     * 
     * @return <code>true</code> if the contents are equal
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }

        final LoadData other = (LoadData) obj;
        // The constructor and setters never leave these fields null, but equals and hashCode still
        // handle null so that the two methods stay consistent.
        if (_centerOfMass == null)
        {
            if (other._centerOfMass != null)
            {
                return false;
            }
        }
        else if (!_centerOfMass.equals(other._centerOfMass))
        {
            return false;
        }
        if (_inertia == null)
        {
            if (other._inertia != null)
            {
                return false;
            }
        }
        else if (!_inertia.equals(other._inertia))
        {
            return false;
        }
        // Mass is compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 are different.
        // hashCode uses the same bits, which keeps the two methods in agreement.
        if (Double.doubleToLongBits(_mass) != Double.doubleToLongBits(other._mass))
        {
            return false;
        }
        return true;
    }

    /**
     * Calculate a hash based on the contents.
     * 
     * @return a hash of all contents.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_centerOfMass == null) ? 0 : _centerOfMass.hashCode());
        result = prime * result + ((_inertia == null) ? 0 : _inertia.hashCode());
        final long temp = Double.doubleToLongBits(_mass);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        // Locale.ROOT keeps the decimal point as '.' whatever the default locale is. For example,
        // a mass of 1.5 prints as "m=1.500".
        return String.format(Locale.ROOT, "(m=%.3f, com=%s, I=%s)",
                Double.valueOf(_mass), _centerOfMass, _inertia);
    }
}
