/*
 * Holds the load data of a workpiece or tool template in the form JAXB binds it. Each field is an
 * attribute with a getter but no setter, so the values come from reading XML. All fields are
 * primitive doubles, so an absent centre-of-mass or inertia attribute reads as 0.
 */
package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Load data of a template: mass in kg, center of mass (X, Y, Z in mm, A, B, C in radians) and
 * inertia in kg m<sup>2</sup>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LoadDataTemplate {

    /**
     * Only the mass is required for the schema. All other attributes are optional and default to
     * 0.
     */
    @XmlAttribute(required = true)
    protected double mass;
    @XmlAttribute
    protected double cogX;
    @XmlAttribute
    protected double cogY;
    @XmlAttribute
    protected double cogZ;
    @XmlAttribute
    protected double cogA;
    @XmlAttribute
    protected double cogB;
    @XmlAttribute
    protected double cogC;
    @XmlAttribute
    protected double inertiaX;
    @XmlAttribute
    protected double inertiaY;
    @XmlAttribute
    protected double inertiaZ;

    public double getMass() {
        return mass;
    }

    public double getCogX() {
        return cogX;
    }

    public double getCogY() {
        return cogY;
    }

    public double getCogZ() {
        return cogZ;
    }

    public double getCogA() {
        return cogA;
    }

    public double getCogB() {
        return cogB;
    }

    public double getCogC() {
        return cogC;
    }

    public double getInertiaX() {
        return inertiaX;
    }

    public double getInertiaY() {
        return inertiaY;
    }

    public double getInertiaZ() {
        return inertiaZ;
    }
}
