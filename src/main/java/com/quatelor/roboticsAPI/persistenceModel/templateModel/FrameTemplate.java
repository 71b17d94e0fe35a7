/*
 * Describes one frame of an object template in the form JAXB binds it. The name and id are
 * attributes, and the transformation, the optional measurements, the additional information and
 * the child frames are elements. Because a frame can hold a FramesTemplate of further frames, a
 * template describes a tree of frames of any depth. The nested Transformation holds the six pose
 * values relative to the parent frame.
 */
package com.quatelor.roboticsAPI.persistenceModel.templateModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A frame of a template: its transformation from the parent frame, measurements, additional
 * information and child frames.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FrameTemplate {

    /**
     * Only the transformation is required for the schema. The other child elements may be absent,
     * and the fields then stay null.
     */
    @XmlElement(required = true)
    protected Transformation transformation;
    /**
     * The measurement fields have setters but no getters here. Inside this class, only JAXB reads
     * them, when it marshals the fields.
     */
    protected MeasurementTemplate measurementTranslation;
    protected MeasurementTemplate measurementRotation;
    protected AdditionalInformation additionalInformation;
    /**
     * Null for a leaf frame, so callers must check before walking the children.
     */
    protected FramesTemplate frames;
    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute
    protected String id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public void setMeasurementTranslation(MeasurementTemplate value) {
        measurementTranslation = value;
    }

    public void setMeasurementRotation(MeasurementTemplate value) {
        measurementRotation = value;
    }

    public AdditionalInformation getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(AdditionalInformation value) {
        additionalInformation = value;
    }

    public FramesTemplate getFrames() {
        return frames;
    }

    public void setFrames(FramesTemplate value) {
        frames = value;
    }

    /**
     * Shows the frame's name when frames are printed. Returns null if the name was never set.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Transformation from the parent frame: X, Y, Z in mm, A, B, C in radians.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Transformation {

        /**
         * Primitive fields, so if an attribute is missing on read, the value stays 0.
         */
        @XmlAttribute(required = true)
        protected double x;
        @XmlAttribute(required = true)
        protected double y;
        @XmlAttribute(required = true)
        protected double z;
        @XmlAttribute(required = true)
        protected double a;
        @XmlAttribute(required = true)
        protected double b;
        @XmlAttribute(required = true)
        protected double c;

        public double getX() {
            return x;
        }

        public void setX(double value) {
            x = value;
        }

        public double getY() {
            return y;
        }

        public void setY(double value) {
            y = value;
        }

        public double getZ() {
            return z;
        }

        public void setZ(double value) {
            z = value;
        }

        public double getA() {
            return a;
        }

        public void setA(double value) {
            a = value;
        }

        public double getB() {
            return b;
        }

        public void setB(double value) {
            b = value;
        }

        public double getC() {
            return c;
        }

        public void setC(double value) {
            c = value;
        }
    }
}
