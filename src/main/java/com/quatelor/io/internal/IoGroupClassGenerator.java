package com.quatelor.io.internal;

import com.quatelor.io.IoUtil;
import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the auto-generated class with all IOs.
 * 
 */
public class IoGroupClassGenerator
{
    /** The instance of the logger. */
    private static final Logger LOG = LoggerFactory.getLogger(IoGroupClassGenerator.class);
    
    // ================================================================================
    // The java file ending.
    // ================================================================================
    
    /** The file ending of java files converted to String. */
    private static final String JAVA_FILE_ENDING = ".java";
    
    // ================================================================================
    // Private class members.
    // ================================================================================
    
    /** The IO group name of the class. */
    private String _ioGroupName;
    
    /** The IO group description of the class. */
    private String _ioGroupDescription;
    
    /** The name of the class. */
    private String _className;
    
    /** The IO semantic methods of the current class. */
    private List<String> _ioMethods = new ArrayList<String>();
    
    /** The mocked IO members of the current class. */
    private List<String> _mockedMembers = new ArrayList<String>();
    
    // ================================================================================
    // General strings.
    // ================================================================================
    
    /** Pattern to define a package. */
    private static final String PACKAGE_PATTERN = "package %s;\n\n";
    
    /** Pattern to define an IoGroup class. */
    private static final String CLASS_PATTERN = "%s"
            + "import com.quatelor.io.IIoDefinition;\n"
            + "import com.quatelor.io.IIoDefinitionProvider;\n"
            + "import com.quatelor.io.IIoValueProvider;\n"
            + "%s"
            + "import javax.inject.Inject;\n"
            + "import javax.inject.Singleton;\n\n"
            + "/**\n"
            + " * Automatically generated class to access to IOs of the sunrise IO group <b>%s</b>.\n"
            + " * <i>Please, do not modify!</i>\n"
            + " *\n"
            + " * <p><b>IO group user description:</b>\n"
            + " * %s\n"
            + " *\n"
            + " * <p><b>Hint:</b>\n"
            + " * To work directly with IOs the interfaces {@link IIoDefinitionProvider} and\n"
            + " * {@link IIoValueProvider} can be used. Both of them can be obtained via Dependency Injection.\n"
            + " * The {@link IIoDefinitionProvider} allows to access the {@link IIoDefinition} which provides\n"
            + " * all information of about an IO, e.g. its name, its related group name or the user description.\n"
            + " * Via the {@link IIoValueProvider} it is possible to request the current value of an IO or set\n"
            + " * a new value for connected outputs.\n"
            + " */\n"
            + "@Singleton\n"
            + "public class %s {\n"
            + "  /** The name of the IO group as it is configured in WorkVisual. */\n"
            + "  public static final String NAME = \"%s\";\n\n"
            + "%s"
            + "  private IIoDefinitionProvider definitionProvider;\n"
            + "  private IIoValueProvider valueProvider;\n\n"
            + "  /**\n"
            + "   * Creates a new instance.\n"
            + "   * \n"
            + "   * @param ioDefinitionProvider\n"
            + "   *        the provider for accessing IO definitions\n"
            + "   * @param ioValueProvider\n"
            + "   *        the provider for accessing IO values\n"
            + "   */\n"
            + "  @Inject\n"
            + "  public %s(IIoDefinitionProvider ioDefinitionProvider,\n"
            + "      IIoValueProvider ioValueProvider) {\n"
            + "    definitionProvider = ioDefinitionProvider;\n"
            + "    valueProvider = ioValueProvider;\n"
            + "  }\n\n"
            + "%s"
            + "}\n";

    // ================================================================================
    // Strings for specific IOs.
    // ================================================================================
   
    /** A reserved output cannot be set! Import for the OutputReservedException. */
    private static final String OUTPUT_RESERVED_EXCEPTION_IMPORT =
        "import com.quatelor.io.OutputReservedException;\n";
    
    /** Additional imports which need to be added for mocked values. */
    private static final String ADDITIONAL_MOCKED_IMPORTS =
            "import com.quatelor.roboticsAPI.ioModel.IOTypes;\n"
            + "import com.quatelor.io.IoUtil;\n";
    // ================================================================================
    // Mapping from iec types to java types.
    // ================================================================================
    
    private Map<Class<? extends Number>, String> _getNumberMethodFromType = new HashMap<Class<? extends Number>, String>();
    
    // Generic flags.
    
    /** Whether there is a reserved output fot this IoGroup. */
    private boolean _existsReservedOutput;
    /** Flag whether an imports of 'IoUtil' is necessary. */
    private boolean _existsMockedValidation;
    
    // ================================================================================
    // Constructor.
    // ================================================================================
    
    /**
     * Creates a new instance.
     */
    public IoGroupClassGenerator()
    {
        // Initialize mapping.
        _getNumberMethodFromType.put(Integer.class, ".intValue()");
        // Each entry is appended verbatim to a generated value expression, so a non-analog digital
        // type missing from this map would make the generated code end in the text "null".
        _getNumberMethodFromType.put(Short.class, ".shortValue()");
        _getNumberMethodFromType.put(Long.class, ".longValue()");
        _getNumberMethodFromType.put(Double.class, ".doubleValue()");
        _getNumberMethodFromType.put(Byte.class, ".byteValue()");
        _getNumberMethodFromType.put(Float.class, ".floatValue()");

        // Reserved flag for outputs.
        _existsReservedOutput = false;
        // Both flags only ever go from false to true, so one generator instance serves one IO
        // group; reusing it would carry imports and methods into the next class.
        _existsMockedValidation = false;        
        
    } // }}}
    
    // ================================================================================
    // Public methods.
    // ================================================================================
    
    /**
     * Creates the auto-generated class for an IO group.
     * 
     * @param ioGroupName
     *        the name of the IO group
     * @param ioGroupDescription
     *        the user description of the IO group
     */
    public void create(String ioGroupName, String ioGroupDescription) // {{{
    {
        // All later output depends on these fields, so create must run before finish; the add
        // methods do not read them.
        _ioGroupName = ioGroupName;
        _ioGroupDescription = ioGroupDescription;
        
        // The upper camel case class name for the IO group.
        _className = upperCaseFirstLetter(ioGroupName) + "IoGroup";
        
    } // }}}
    
    /**
     * Adds the matching IO semantic to the auto-generated class.
     * 
     * @param name
     *            the name of the IO
     * @param description
     *            the user description of the IO
     * @param dataType
     *            data type of the IO
     * @param ioDirection
     *            direction of the IO
     * @param usedBitWidth
     *            used bit width of the IO
     * @param rangeStart
     *            start of the range of the IO value
     * @param rangeEnd
     *            end of the range of the IO value
     * @param isAnalog
     *            True if the digital IO represents an analog one
     */
    public void addIo(String name, // {{{
            String description, 
            IecType dataType, 
            IODirection ioDirection, 
            int usedBitWidth, 
            String rangeStart,
            String rangeEnd,
            boolean isAnalog)
    {
        // Throws on an empty name before anything is added, so a rejected IO leaves no partial
        // getter or setter behind; a null name fails here with a NullPointerException.
        checkNameEmpty(name, ioDirection.toString().toLowerCase(Locale.ENGLISH));
        
        // JavaDoc description of the IO - takes place for getter and setter.
        String javaDocDescription = generateJavaDocDescription(description, dataType, 
                ioDirection.toString().toLowerCase(Locale.ENGLISH),
                usedBitWidth,
                rangeStart,
                rangeEnd);

        // The getter method concerning the IO.
        String getterJavaDoc = generateGetterJavaDoc(name, ioDirection.toString().toLowerCase(Locale.ENGLISH), javaDocDescription);
        // The generated method name is capitalised while the IO is looked up at runtime under its
        // configured name, e.g. "gripperOpen" gives getGripperOpen() and lookup of "gripperOpen".
        String getterMethod = generateGetter(name, dataType, isAnalog);
        
        // Add getter.
        _ioMethods.add(getterJavaDoc + getterMethod);
        
        // Inputs get only a getter; a setter is generated for outputs alone.
        if (ioDirection == IODirection.OUTPUT)
        {
            // JavaDoc of the setter method.
            String setterJavaDoc = generateSetterJavaDoc(name, ioDirection.toString().toLowerCase(Locale.ENGLISH), javaDocDescription);
            String setterMethod = generateSetter(name, dataType, isAnalog);
            _ioMethods.add(setterJavaDoc + setterMethod);
        }
   
    } // }}}
    
    /**
     * Adds the matching IO semantic to the auto-generated class.
     * 
     * @param name
     *            the name of the IO
     * @param description
     *            the user description of the IO
     * @param dataType
     *            data type of the IO
     * @param ioDirection
     *            direction of the IO
     * @param usedBitWidth
     *            used bit width of the IO
     * @param rangeStart
     *            start of the range of the IO value
     * @param rangeEnd
     *            end of the range of the IO value
     * @param isAnalog
     *            True if the digital IO represents an analog one
     * @param bitSize
     *            size of this digital IO in bits 
     */
    public void addMockedIo(String name,
            String description,
            IecType dataType,
            IODirection ioDirection,
            int usedBitWidth,
            String rangeStart,
            String rangeEnd,
            boolean isAnalog,
            int bitSize) // {{{
    {
        // Same empty-name check as ordinary IOs, done before any method or mocked member is
        // recorded.
        checkNameEmpty(name, ioDirection.toString().toLowerCase(Locale.ENGLISH));
        
        // The JavaDoc description is equal to the one of ordinary IOs.
        String javaDocDescription = generateJavaDocDescription(description, dataType, 
                ioDirection.toString().toLowerCase(Locale.ENGLISH),
                usedBitWidth,
                rangeStart,
                rangeEnd);
        
        // The getter method shall not differ from the one of ordinary IOs, but a mocked one is needed.
        String getterJavaDoc = generateMockedGetterJavaDoc(name, ioDirection.toString().toLowerCase(Locale.ENGLISH), javaDocDescription);
        // Besides returning the method, this call adds the backing "mocked" field to
        // _mockedMembers, so it must run once per mocked IO.
        String getterMethod = generateMockedGetter(upperCaseFirstLetter(name), dataType, isAnalog);
        
        // Add the getter.
        _ioMethods.add(getterJavaDoc + getterMethod);

        // There is always a setter needed.
        String setterJavaDoc = generateMockedSetterJavaDoc(name, ioDirection.toString().toLowerCase(Locale.ENGLISH), javaDocDescription);
        // Unlike ordinary IOs, mocked inputs also get a setter; for inputs it is named
        // setMocked<Name> so the value can be simulated.
        String setterMethod = generateMockedSetter(upperCaseFirstLetter(name), ioDirection, dataType, isAnalog, rangeStart, rangeEnd, bitSize);
        
        // Add the setter.
        _ioMethods.add(setterJavaDoc + setterMethod);
   
    } // }}}
    
    /**
     * Adds the matching IO semantic to the auto-generated class.
     * 
     * @param name
     *            the name of the IO
     * @param description
     *            the user description of the IO
     * @param dataType
     *            data type of the IO
     * @param ioDirection
     *            direction of the IO
     * @param usedBitWidth
     *            used bit width of the IO
     * @param rangeStart
     *            start of the range of the IO value
     * @param rangeEnd
     *            end of the range of the IO value
     * @param isAnalog
     *            True if the digital IO represents an analog one
     */
    public void addReservedIo(String name, // {{{
            String description, 
            IecType dataType, 
            IODirection ioDirection,
            int usedBitWidth, 
            String rangeStart,
            String rangeEnd,
            boolean isAnalog)
    {
        // Checked before the reserved flag is set, so an empty name does not cause the
        // reserved-exception import to be emitted.
        checkNameEmpty(name, ioDirection.toString().toLowerCase(Locale.ENGLISH));
        
        // Remember that a reserved output exists.
        _existsReservedOutput = true;
        
        // JavaDoc description of the IO.
        String javaDocDescription = generateJavaDocDescription(description, dataType,
                ioDirection.toString().toLowerCase(Locale.ENGLISH), usedBitWidth, rangeStart, rangeEnd);

        // Getter, since it is the same like for OrdinaryIO.
        String getterJavaDoc = generateGetterJavaDoc(name, ioDirection.toString().toLowerCase(Locale.ENGLISH), javaDocDescription);
        String getterMethod = generateGetter(name, dataType, isAnalog);
                
        // Add the getter.
        _ioMethods.add(getterJavaDoc + getterMethod);
        
        // Only reserved outputs get the throwing setter; a reserved input gets just the normal
        // getter, although the flag above is still set.
        if (ioDirection == IODirection.OUTPUT)
        {
            // Setter cannot be used, the generated method will throw an exception.
            String reservedSetterJavaDoc = generateReservedSetterJavaDoc(name, javaDocDescription);
            String setterMethod = generateReservedSetter(upperCaseFirstLetter(name), dataType, isAnalog);
            
            // Add the setter.
            _ioMethods.add(reservedSetterJavaDoc + setterMethod);
        }
    } // }}}
    
    /**
     * Finishes the generating of the IoGroupClass and returns the generated class.
     * 
     * @param targetFolder
     *            the target folder for storing the generated file
     * @param namespace
     *            the namespace for the generated IoGroup class
     * 
     * @return the IO group class
     */
    public File finish(File targetFolder, String namespace) // {{{
    {
        // The IO semantic methods.
        StringBuilder methods = new StringBuilder();
        // Methods appear in the generated class in the order the add calls were made.
        for (String method : _ioMethods)
        {
            methods.append(method);
        }
        
        // The mocked values of the IoGroup.
        StringBuilder members = new StringBuilder();
        for (String member : _mockedMembers)
        {
            members.append(member);
        }
        
        // Make sure that there is at least one additional empty line.
        if (!members.toString().isEmpty())
        {
            // Separates the block of mocked fields from the provider fields that follow in the
            // class template.
            members.append("\n");
        }
        
        // The package name is, if given, add before java doc.
        String header = "";
        // A null or empty namespace leaves the generated file in the default package.
        if (namespace != null && !namespace.isEmpty())
        {
            // Add the package name with a suffix of 2 new lines.
            header = generatePackage(namespace);
        }
        
        // Additional imports, needed dependent on mocked or reserved IOS.
        String additionalImports = _existsMockedValidation ? ADDITIONAL_MOCKED_IMPORTS : "";
        // Each import is added at most once, however many mocked or reserved IOs were added.
        additionalImports += _existsReservedOutput ? OUTPUT_RESERVED_EXCEPTION_IMPORT : "";
            
        // Join all items together.
        String ioGroupClass = String.format(
                CLASS_PATTERN, // {{{
                header,
                additionalImports,
                _ioGroupName,
                generateJavaDocConformDescription(_ioGroupDescription).replace("\n", "\n * "),
                _className,
                _ioGroupName,
                members.toString(),
                _className,
                methods.toString()); // }}}
        
        // Write string to the buffered writer and finish the generation.
        File destinationFile = new File(targetFolder, _className + JAVA_FILE_ENDING);
        
        // An I/O failure is only logged; the destination File is still returned even if nothing
        // was written.
        try
        {
            // Create target folder, if it does not yet exist.
            if (!targetFolder.exists())
            {
                // The result of mkdirs is ignored; if the folder cannot be created, the FileWriter
                // below fails and an exception is thrown.
                targetFolder.mkdirs();
            }
            
            // An existing file with the same class name is overwritten, and FileWriter uses the
            // platform default encoding.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(destinationFile)))
            {
                out.write(ioGroupClass);
                out.flush();
            }
        }
        catch (IOException ex)
        {
            LOG.warn("Buffered writer error.", ex);
            throw new IllegalStateException("Could not write I/O group class file " + destinationFile, ex);
        }
        return destinationFile;
    }
    
    // ================================================================================
    // Private helper.
    // ================================================================================
    
    /**
     * Checks if the given name is not empty. If it is empty, an exception is thrown.
     * 
     * @param name
     *            The name to check
     * @param ioDirection
     *            The direction of the IO
     */
    private static void checkNameEmpty(String name, String ioDirection) // {{{
    {
        // Only the empty string is rejected; a name made only of blanks passes.
        if (name.isEmpty())
        {
            // The name in this message is always empty, so the message shows ''.
            String text =
                    String.format("Error while adding %s - no IO with name '%s' specified.", ioDirection.toLowerCase(Locale.ENGLISH),
                            name);
            throw new IllegalArgumentException(text);
        }
    } // }}}
    
    /**
     * Generates the JavaDoc information for methods according to the given parameter.
     * 
     * @param description
     *            the user description of the IO
     * @param dataType
     *            data type of the IO
     * @param direction
     *            the direction of the IO
     * @param usedBitWidth
     *            the used bit width of the IO
     * @param rangeStart
     *            start of the range of the IO value
     * @param rangeEnd
     *            end of the range of the IO value
     *
     * @return the JavaDoc information for methods
     */
    private static String generateJavaDocDescription(String description, IecType dataType, String direction, int usedBitWidth, String rangeStart, String rangeEnd) // {{{
    {
        // The defaults only survive for digital types whose maximum cannot be computed, which
        // gives a range shown as [min; ?].
        String type = "digital";
        String minimumValue = "";
        String maximumValue = "?";
        
        // The JavaDoc range follows the IEC type's IO type, not the isAnalog flag, so a digital IO
        // marked analog still shows the digital bit range.
        if (dataType.getIOType() == IOTypes.ANALOG)
        {
            type = "analog";
            // Analog ranges are copied as given and may be null, which String.format prints as
            // "null".
            minimumValue = rangeStart;
            maximumValue = rangeEnd;
        }
        else if (dataType.getIOType() == IOTypes.BOOLEAN)
        {
            minimumValue = "false";
            maximumValue = "true";
        }
        else
        {
            try
            {
                // Only the maximum is guarded; an IllegalArgumentException from the minimum call
                // below is not caught and propagates to the caller.
                maximumValue = Long.toString(IoUtil.getDigitalMaxValue(dataType.isSigned(), usedBitWidth));
            }
            catch (IllegalArgumentException e)
            {
                LOG.warn("Could not determine maximum value.", e);
            }
            minimumValue = Long.toString(IoUtil.getDigitalMinValue(
                    dataType.isSigned(),
                    usedBitWidth));
        }
        
        // The description's newlines are turned into continuation lines so multi-line text stays
        // inside the JavaDoc comment.
        return String.format(
                "  * <p><b>IO type and direction:</b>\n" + 
                "  * %s %s\n" + 
                "  *\n" + 
                "  * <p><b>User description of the IO:</b>\n" + 
                "  * %s\n" + 
                "  *\n" + 
                "  * <p><b>Range of the IO value:</b>\n" + 
                "  * [%s; %s]\n" + 
                "  *\n",
                type,
                direction,
                generateJavaDocConformDescription(description).replace("\n", "\n  * "),
                minimumValue,
                maximumValue); // }}}
    } // }}}
    
    /**
     * Generates the Java Docs for a type specific getter with a given name.
     * 
     * @param name
     *            the formatted name of the IO
     * @param description
     *            the user description of the IO
     * @param direction
     *            the direction of the IO
     * @return the Java Docs for a type specific getter.
     */
    private static String generateGetterJavaDoc(String name, String direction, String description) // {{{
    {
        return String.format(
                "  /**\n" + 
                "  * Gets the value of the <b>%s '<i>%s</i>'</b>.\n" + 
                "  * <i>This method is automatically generated. Please, do not modify!</i>\n" + 
                "  *\n" + 
                "%s" + 
                "  * @return current value of the %s '%s'\n" + 
                "  */\n",
                direction,
                name,
                description,
                direction,
                name); // }}}
    } // }}}
    
    /**
     * Generates the JavaDoc information for the mocked getter.
     * The JavaDoc information for mocked getters does not mute from the ones for ordinary IOs,
     * but the operation is marked as deprecated.
     *
     * @param name the formatted name of the IO
     * @param description the formatted user provided description of the IO
     * @param direction the direction of the IO
     * @return the generated JavaDoc information
     */
    private static String generateMockedGetterJavaDoc(String name, String direction, String description) // {{{
    {
        return String.format(
                "  /**\n"
                + "  * Gets the value of the <b>mocked %s '<i>%s</i>'</b>.\n"
                + "  * <i>This method is automatically generated. Please, do not modify!</i>\n"
                + "  *\n"
                + "%s"
                + "  * @return current value of the %s '%s'\n"
                + "  *\n"
                + "  * @deprecated The IO '%s' has not been assigned to a field bus\n"
                + "  *        address - thus this operation will be <b>simulated</b> only.\n"
                + "  */\n"
                + "  @Deprecated\n",
                direction,
                name,
                description,
                direction,
                name,
                name); // }}}
    } // }}}
 
    /**
     * Generates the Java Docs for a type specific setter with a given name.
     * 
     * @param name the formatted name of the IO
     * @param description the formatted user provided description of the IO
     * @param direction direction of the IO
     * @return the Java Docs for a type specific setter.
     */
    private static String generateSetterJavaDoc(String name, String direction, String description) // {{{
    {
        return String.format(
                "  /**\n" + 
                "  * Sets the value of the <b>%s '<i>%s</i>'</b>.\n" + 
                "  * <i>This method is automatically generated. Please, do not modify!</i>\n" + 
                "  *\n" + 
                "%s" + 
                "  * @param value\n" + 
                "  *        the value, which has to be written to the %s '%s'\n" + 
                "  */\n",
                direction,
                name,
                description,
                direction,
                name); // }}}
    } // }}}
    
    /**
     * Generates the Java Docs for a type specific mocked setter with a given name.
     * Differs from the one used for ordinary IOs by adding the notice that
     * the operation is only simulated and marking it as deprecated.
     * 
     * @param name the formatted name of the IO
     * @param description the formatted user provided description of the IO
     * @param direction direction of the IO
     * @return the Java Docs for a type specific setter.
     */
    private static String generateMockedSetterJavaDoc(String name, String direction, String description) // {{{
    {
        return String.format(
                "  /**\n"
                + "  * Sets the value of the <b>mocked %s '<i>%s</i>'</b>.\n"
                + "  * <i>This method is automatically generated. Please, do not modify!</i>\n"
                + "  *\n"
                + "%s"
                + "  * @param value\n"
                + "  *        the value, which has to be written to the %s '%s'\n"
                + "  *\n"
                + "  * @deprecated The IO '%s' has not been assigned to a field bus\n"
                + "  *        address - thus this operation will be <b>simulated</b> only.\n"
                + "  */\n"
                + "  @Deprecated\n",
                direction,
                name,
                description,
                direction,
                name,
                name); // }}}
    } // }}}
    
    /**
     * Generates the Java Docs for an output which is currently used as station state output.
     * These outputs shall not be set using the generated setter.
     *
     * @param name the formatted name of the IO
     * @param description the formatted user provided description of the IO
     * @return the Java Docs for a type specific setter
     */
    private static String generateReservedSetterJavaDoc(String name, String description) // {{{
      {
          // The string concatenation places " * currently" in the middle of a line, so the
          // generated text contains a stray asterisk in the sentence.
          return String.format(
                  "  /**\n" + 
                  "  * Always throws an {@code OutputReservedException} because the "
                  + "<b>output '<i>%s</i>'</b> is "
                  + "  * currently used as station state IO in the Sunrise project properties.\n" + 
                  "%s" + 
                  "  *\n" + 
                  "  * @param value\n" + 
                  "  *            ths value, which was to be written to the output '%s'\n" + 
                  "  *\n" + 
                  "  * @throws OutputReservedException\n" + 
                  "  *            Always thrown, because this IO is currently used as station state IO.\n" + 
                  "  *\n" + 
                  "  * @deprecated The output '%s' is currently used as station state output in the Sunrsise \n"
                  + "  *            project properties.\n"
                  + "  */\n"
                  + "  @Deprecated\n",
                  name,
                  description,
                  name,
                  name); // }}}
      } // }}}
    
    /**
     * Generates a getter for an IO.
     * 
     * @param name the configured name of the IO
     * @param dataType the type of the IO
     * @param isAnalog True if the digital IO represents an analog one
     * 
     * @return the type specific getter for an IO
     */
    private String generateGetter(String name, IecType dataType, boolean isAnalog) // {{{
    {
        String javaType = "";
        String valueCall = "";
        
        // Select data type.
        if (dataType == IecType.BOOL)
        {
            javaType = "boolean";
            valueCall = ".getValueAsBoolean()";
        }
        else
        {
            if (isAnalog)
            {
                javaType = "double";
                valueCall = ".getValue().doubleValue()";
            }
            else
            {
                // getName of a wrapper class gives a fully qualified boxed type, e.g.
                // java.lang.Integer, while the value call unboxes to a primitive.
                javaType = dataType.getJavaType().getName();
                // The primitive conversion comes from the constructor map, e.g. an Integer type
                // gives ".getValue().intValue()".
                valueCall = ".getValue()" + _getNumberMethodFromType.get(dataType.getJavaType());
            }
        }
        
        // Choose a type for the value according to the type of the IO.
        return String.format(
                "  public %s get%s() {\n"
                + "    IIoDefinition definition = definitionProvider.getIoDefinition(NAME, \"%s\");\n"
                + "    return valueProvider.getIoValue(definition)%s;\n"
                + "  }\n\n",
                javaType,
                upperCaseFirstLetter(name),
                name,
                valueCall); // }}}
    } // }}}
    
    /** 
     * Generates a mocked variant of generateGetter, which uses a member variable insted of the IoValueProvider.
     * 
     * @param name the formatted name of the IO
     * @param dataType the type of the IO
     * @param isAnalog True if the digital IO represents an analog one
     * @return type specific mocked getter for an IO
     */
    private String generateMockedGetter(String name, IecType dataType, boolean isAnalog) // {{{
    {
        // The type returned by the getter.
        String javaType = "";
        // Left empty for BOOL, so the getter returns the boolean field directly.
        String valueCall = "";
        String initialValue = "";
        
        // The type of the returned JavaDoc parameter.
        String javaDocType = "Number";
        
        // Choose a type for the value according to the type of the IO.
        if (dataType == IecType.BOOL)
        {
            javaType = "boolean";
            javaDocType = "boolean";
            initialValue = "false";
        }
        else
        {
            if (isAnalog)
            {
                javaType = "double";
                valueCall = ".doubleValue()";
            }
            else
            {
                // Here the declared getter type is the wrapper name while the field is Number, so
                // the conversion call below is needed to compile.
                javaType = dataType.getJavaType().getName();
                valueCall = _getNumberMethodFromType.get(dataType.getJavaType());
            }
            // Numeric mocked values start at 0 and booleans at false until a setter is called.
            initialValue = "0";
        }
        
        // Add the member needed to store the mocked value.
        // The member's name starts with "mocked" followed by the name
        // as generated by e.g. generateGetter.
        _mockedMembers.add(String.format("  private %s mocked%s = %s;%n", javaDocType, name, initialValue));
        
        // Return the complete method.
        return String.format(
            "  public %s get%s() {\n"
            + "    return mocked%s%s;\n"
            + "  }\n\n",
            javaType,
            name,
            name,
            valueCall); // }}}
    } // }}}
    
    /**
     * Generates a mocked setter for an IO.
     * 
     * @param name the formatted name of the IO
     * @param direction direction of the IO
     * @param dataType the type of the IO
     * @param isAnalog True if the digital IO represents an analog one
     * @param rangeStart start of the range of the IO value
     * @param rangeEnd end of the range of the IO value
     * @param bitSize size of this digital IO in bits
     *
     * @return the type specific setter for an IO
     */
    private String generateMockedSetter(String name, IODirection direction, IecType dataType, boolean isAnalog, // {{{
            String rangeStart,
            String rangeEnd,
            int bitSize)
    {
        // The mocked setter's parameter type must be assignable to the field created by
        // generateMockedGetter: boolean for BOOL, and otherwise a Number subtype.
        String javaType = "";
        String validation = "";
        
        // Find the name of the Java type according to the type of the IO.
        if (dataType == IecType.BOOL)
        {
            javaType = "boolean";
        }
        else
        {
            // Set for every non-BOOL mocked IO, because both validation variants call IoUtil.
            _existsMockedValidation = true;
            if (isAnalog)
            {
                // The range strings must parse as doubles; otherwise a NumberFormatException
                // aborts addMockedIo after the getter has already been added.
                javaType = "double";
                
                // Add validation of analog value.
                validation = String.format("    IoUtil.validateAnalogOutput(value, %s, %s);%n",
                        Double.parseDouble(rangeStart),
                        Double.parseDouble(rangeEnd));
            }
            else
            {
                // getSimpleName is used here because this setter's parameter type is written
                // unqualified, unlike in generateSetter.
                javaType = dataType.getJavaType().getSimpleName();
                
                // Add validation of digital value.
                validation = String.format("    IoUtil.validateDigitalOutput(value, IOTypes.%s, %s);%n",
                        dataType.getIOType().toString(),
                        bitSize);
            }
        }
        
        // Find the optional insert according to the direction.
        String inputAddition = "";
        if (direction == IODirection.INPUT)
        {
            // A mocked input gets a setter named setMocked<Name>, while a mocked output keeps the
            // normal set<Name>.
            inputAddition = "Mocked";
        }
        return String.format(
                "  public void set%s%s(%s value) {\n"
                + "%s"
                + "    mocked%s = value;\n"
                + "  }\n\n",
                inputAddition,
                name,
                javaType,
                validation,
                name); // }}}
    } // }}}
    
    /**
     * Generates a setter for an IO.
     * 
     * @param name the configured name of the IO
     * @param dataType the type of the IO
     * @param isAnalog True if the digital IO represents an analog one
     * 
     * @return type specific definition of a setter for an IO
     */
    private static String generateSetter(String name, IecType dataType, boolean isAnalog) // {{{
    {
        // The parameter type matches generateGetter's return type, so the generated getter and
        // setter form a pair.
        String javaType = "";
        
        // Find the name of the Java type according to the type of this IO.
        if (dataType == IecType.BOOL)
        {
            javaType = "boolean";
        }
        else
        {
            if (isAnalog)
            {
                javaType = "double";
            }
            else
            {
                javaType = dataType.getJavaType().getName();
            }
        }      
        return String.format(
                "  public void set%s(%s value) {\n"
                + "    IIoDefinition definition = definitionProvider.getIoDefinition(NAME, \"%s\");\n"
                + "    valueProvider.setOutputValue(definition, value);\n"
                + "  }\n\n",
                upperCaseFirstLetter(name),
                javaType,
                name); // }}}
    } // }}}
    
    /**
     * Generates setter for an output which is currently used as station state output.
     * This setter will not realize any setting, but only throw an exception, because this outputs must not be used.
     * 
     * @param name the formatted name of the IO
     * @param dataType the type of the IO
     * @param isAnalog True if the digital IO represents an analog one
     * 
     * @return type specific definition of a setter for an IO
     */
    private static String generateReservedSetter(String name, IecType dataType, boolean isAnalog) // {{{
    {
        // The parameter type matches the normal setter, so calling code compiles unchanged and
        // only fails at runtime.
        String javaType = "";
        
        // Find the name of the Java type according to the type of this IO.
        if (dataType == IecType.BOOL)
        {
            javaType = "boolean";
        }
        else
        {
            if (isAnalog)
            {
                javaType = "double";
            }
            else
            {
                javaType = dataType.getJavaType().getName();
            }
        }
        return String.format(
                "  public void set%s(%s value) throws OutputReservedException {\n"
                + "    throw new OutputReservedException(\"The output '%s' must not be set because it "
                + "is currently used as station state output in the Sunrise project properties.\");\n" 
                + "  }\n\n",
                name,
                javaType,
                name); // }}}
    } // }}}
    
    /**
     * Creates the initial String for a java source code, consisting of the 'package' statement
     * for the given package name.
     * 
     * @param namespace
     *            Package name
     * @return the initial java file part String.
     */
    private static String generatePackage(String namespace) // {{{
    {
        // PACKAGE_PATTERN ends with two newlines, which separates the package line from the
        // imports.
        return String.format(PACKAGE_PATTERN, namespace);
    } // }}}
    
    /**
     * Returns the given name with first letter converted to uppercase.
     * 
     * @param name
     *            the IO name
     * @return the given name with first letter converted to uppercase
     */
    private static String upperCaseFirstLetter(String name) // {{{
    {
        // Guards substring(0, 1), which would throw on an empty string; a null name still fails.
        if (name.isEmpty())
        {
            return name;
        }
        // Uses Locale.ENGLISH so the uppercase mapping does not depend on the default locale,
        // where for example the Turkish 'i' would change.
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1, name.length());
    } // }}}
    
    /**
     * Processess the given description for JavaDoc usage replacing every occurrence of '<tt>*&#47;</tt>' by
     * '<tt> :-) </tt>' to avoid premature stopping of the JavaDoc comment.
     * 
     * @param originalDescription
     *            The description to process
     * @return A JavaDoc conform description
     */
    private static String generateJavaDocConformDescription(String originalDescription) // {{{
    {
        return originalDescription.replace("*/", " :-) ");
    } // }}}
}
