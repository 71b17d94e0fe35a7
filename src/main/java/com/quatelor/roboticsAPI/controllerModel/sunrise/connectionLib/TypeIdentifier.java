package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.Locale;

/**
 * This enum contains identifiers for the supported data types.
 * 
 */
public enum TypeIdentifier {
  /**
   * Indicates an integer type.
   */
  INTEGER(0),
  /**
   * Indicates a float type.
   */
  FLOAT(1),
  /**
   * Indicates a double type.
   */
  DOUBLE(2),
  /**
   * Indicates a boolean type.
   */
  BOOL(3),
  /**
   * Indicates a string type.
   */
  STRING(4),
  /**
   * Indicates a numeric type.
   */
  NUMERIC(5),
  /**
   * Indicates an unknown type.
   */
  UNKNOWN(-1),
  /**
   * Indicates a group type.
   */
  GROUP(-2);

  /**
   * Set only by the constructor; the ids 0 to 5 are data types, and the negative ids mark the
   * unknown and group types.
   */
  private int _id;

  private TypeIdentifier(int id) {
    _id = id;
  }

  /**
   * Gets the identifier as integer.
   * 
   * @return the identifier
   */
  public int getId() {
    return _id;
  }

  /**
   * Tries to get the type identifier from its name and returns it.
   * 
   * @param type
   *          the name of the type to get the identifier of.
   * @return the suiting type identifier
   * @throws IllegalArgumentException
   *           if the type is not known.
   */
  public static TypeIdentifier fromName(String type) {
    // Matching ignores case; "int" and "integer" give INTEGER, while NUMERIC, UNKNOWN and GROUP
    // can never be returned from a name.
    if (type == null) {
      throw new IllegalArgumentException("type is null");
    }
    if ("double".equalsIgnoreCase(type)) {
      return DOUBLE;
    }
    if ("int".equalsIgnoreCase(type) || "integer".equalsIgnoreCase(type)) {
      return INTEGER;
    }
    if ("bool".equalsIgnoreCase(type) || "boolean".equalsIgnoreCase(type)) {
      return BOOL;
    }
    // "char" maps to STRING, so single characters use the string type.
    if ("char".equalsIgnoreCase(type) || "string".equalsIgnoreCase(type)) {
      return STRING;
    }
    if ("float".equalsIgnoreCase(type)) {
      return FLOAT;
    }
    throw new IllegalArgumentException("unknown type identifier: " + type);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Enum#toString()
   */
  @Override
  public String toString() {
    // Forces the English locale so the result does not vary with the default locale; for the
    // current constant names this returns the name unchanged.
    return super.toString().toUpperCase(Locale.ENGLISH);
  }
}
