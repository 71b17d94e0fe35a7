package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.io.IoUtil;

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
 * Generator for IOGroups. Generates I/O group specific access classes for robot
 * applications (to control the I/O's via the RoboticsAPI).
 * <p>
 * Usage:
 * <br>
 * <code>
 *	IOGroupClassGenerator generator = new IOGroupClassGenerator();
 *	generator.create("io group name", "io group description");
 *	generator.addDigitalInput("input name 1", "some description", ...);
 *	generator.addDigitalOutput("output name 1", "some description", ...);
 *	generator.addDigitalInput("input name 2", "some description", ...);
 *	generator.addDigitalOutput("output name 2", "some description", ...);
 *	...
 *	generator.addAnalogOutput("output name 1", "some description", ...);
 *	generator.addAnalogInput("input name 1", "some description", ...);
 *	generator.addAnalogOutput("output name 2", "some description", ...);
 *	generator.addAnalogInput("input name 2", "some description", ...);
 *	...
 *	generator.finish(java.io.File, namespace);
 *	...
 * </code>
 *
 * </p>
 */
public class IOGroupClassGenerator {
    

    /**
     * The logger instance for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(IOGroupClassGenerator.class);
    
    private static final String JavaFileEnding = ".java";

    // specifiers
    private static final String Analog = "analog";
    private static final String Output = "output";
    private static final String Input = "input";
    private static final String Digital = "digital";

    // members
    private String _ioGroupName;
    private String _ioGroupDescription;
    private String _className;
    private List<String> _ioInitialization = new ArrayList<String>();
    private List<String> _ioMethods = new ArrayList<String>();

    // pattern
    private static final String PackagePattern = "package %s;\n\n";

    private static final String ClassPattern = "%s" + "import javax.inject.Inject;\n"
            + "import javax.inject.Singleton;\n\n"
            + "import com.quatelor.roboticsAPI.controllerModel.Controller;\n"
            + "import com.quatelor.roboticsAPI.ioModel.AbstractIOGroup;\n"
            + "import com.quatelor.roboticsAPI.ioModel.IOTypes;\n"
            + "%s\n"
            + "/**\n"
            + " * Automatically generated class to abstract I/O access to I/O group <b>%s</b>.<br>\n"
            + " * <i>Please, do not modify!</i>\n"
            + " * <p>\n"
            + " * <b>I/O group description:</b><br>\n"
            + " * %s\n" + " */\n"
            + "@Singleton\n"
            + "public class %s extends AbstractIOGroup\n" + "{\n" + "%s"
            + "}\n";
    /**
     * Added to the generated class only when a reserved output exists, so no unused import is
     * emitted otherwise.
     */
    private static final String OutputReservedExceptionImport = "import com.quatelor.roboticsAPI.ioModel.OutputReservedException;\n";

    private static final String ConstructorPattern = "\t@Inject\n"
            + "\tpublic %s(Controller controller)\n" + "\t{\n"
            + "\t\tsuper(controller, %s);\n\n" + "%s"
            + "\t}\n\n";

    private static final String DigitalOutputInitPattern = "addDigitalOutput(%s, IOTypes.%s, %d);";
    /**
     * %f is rendered with Locale.ENGLISH at the call sites so the generated doubles always use
     * '.'.
     */
    private static final String AnalogOutputInitPattern = "addAnalogOutput(%s, IOTypes.%s, %d, %f, %f);";
    private static final String DigitalOutputMockInitPattern = "addMockedDigitalOutput(%s, IOTypes.%s, %d);";
    private static final String AnalogOutputMockInitPattern = "addMockedAnalogOutput(%s, IOTypes.%s, %d, %f, %f);";
    private static final String InputInitPattern = "addInput(%s, IOTypes.%s, %d);";
    /**
     * The last %s is a literal initial value inserted as source text, such as false, 0 or 0.0.
     */
    private static final String InputMockInitPattern = "addMockedInput(%s, IOTypes.%s, %d, %s);";

    private static final String SetterPrefix = "set";
    private static final String GetterPrefix = "get";

    private static final String JavaDocBegin = "\t/**\n";
    private static final String JavaDocEnd = "\t */\n";
    private static final String JavDocNewLine = "\t *\n";
    // %(class name, iogroup name)
    private static final String JavaDocConstructorPattern = JavaDocBegin
            + "\t * Constructor to create an instance of class '%s'.<br>\n"
            + "\t * <i>This constructor is automatically generated. Please, do not modify!</i>\n"
            + JavDocNewLine
            + "\t * @param controller\n"
            + "\t *            the controller, which has access to the I/O group '%s'\n"
            + JavaDocEnd;

    // %(io prefix, io type, io name, general io description,
    // io prefix, io type, io name, javadoc addition)
    private static final String JavaDocGetterPattern = JavaDocBegin
            + "\t * Gets the value of the <b>%s %s '<i>%s</i>'</b>.<br>\n"
            + "\t * <i>This method is automatically generated. Please, do not modify!</i>\n"
            + "%s"
            + JavDocNewLine
            + "\t * @return current value of the %s %s '%s'\n" + "%s"
            + JavaDocEnd;

    // %(io prefix, io type, io name, general io description,
    // io prefix, io type, io name, javadoc addition)
    private static final String JavaDocSetterPattern = JavaDocBegin
            + "\t * Sets the value of the <b>%s %s '<i>%s</i>'</b>.<br>\n"
            + "\t * <i>This method is automatically generated. Please, do not modify!</i>\n"
            + "%s"
            + JavDocNewLine
            + "\t * @param value\n"
            + "\t *            the value, which has to be written to the %s %s '%s'\n"
            + "%s" + JavaDocEnd;
    
    // %(io prefix, io type, io name, general io description,
    // io prefix, io type, io name, javadoc addition)
    private static final String JavaDocOutputReservedSetterPattern = JavaDocBegin
            + "\t * Always throws an {@code OutputReservedException}, because the <b>%s %s '<i>%s</i>'</b> is currently used as station state output in the Sunrise project properties.\n"
            + "\t * <i>This method is automatically generated. Please, do not modify!</i>\n"
            + "%s"
            + JavDocNewLine
            + "\t * @param value\n"
            + "\t *            the value, which has to be written to the %s %s '%s'\n"
            + "\t * @throws OutputReservedException\n"
            + "\t *            Always thrown, because this output is currently used as station state output in the Sunrise project properties.\n"
            + "%s" + JavaDocEnd;

    // general I/O description information for java doc
    // io direction & type, user description, range of I/O value
    private static final String JavaDocGeneralIODescriptionPattern = "\t * <p>\n"
            + "\t * <b>I/O direction and type:</b><br>\n"
            + "\t * %s\n"
            + "\t * <p>\n"
            + "\t * <b>User description of the I/O:</b><br>\n"
            + "\t * %s\n"
            + "\t * <p>\n"
            + "\t * <b>Range of the I/O value:</b><br>\n" + "\t * [%s; %s]\n";

    // deprecation information for java doc
    // i/o name
    private static final String JavaDocMockedIOAccessPattern = "\t* \n\t * @deprecated The output '%s' has not been assigned to a field bus address - thus this operation will be <b>simulated</b> only.\n";
    private static final String JavaDocReservedOutputAccessPattern = "\t* \n\t * @deprecated The output '%s' is currently used as station state output in the Sunrise project properties.\n";
    private static final String AnnotationDeprecatedIOAccessPattern = "\t@Deprecated\n";

    // output setter method (digital output),
    // %( javadoc block, annotation block, setter name, data type, output name)
    private static final String DigitalOutputSetterPattern = "%s%s"
            + "\tpublic void %s(%s value)\n" + "\t{\n"
            + "\t\tsetDigitalOutput(\"%s\", value);\n" + "\t}\n\n";    
    
    // reserved output setter method (digital output), always throws,
    // %( javadoc block, annotation block, setter name, data type, output name)
    private static final String DigitalOutputReservedSetterPattern = "%s%s"
            + "\tpublic void %s(%s value) throws OutputReservedException\n"
            + "\t{\n"
            + "\t\tthrow new OutputReservedException(\"The output '%s' must not be set because it is currently used as station state output in the Sunrise project properties.\");\n"
            + "\t}\n\n";

    // output setter method (analog output),
    // %( javadoc block, annotation block, setter name, output name)
    private static final String AnalogOutputSetterPattern = "%s%s"
            + "\tpublic void %s(double value)\n" + "\t{\n"
            + "\t\tsetAnalogOutput(%s, value);\n" + "\t}\n\n";

    // I/O getter methods,
    // %(javadoc block, annotation block, [data type,] getter name, I/O name,
    // is-output flag[, number conversion call])
    private static final String NumberIOGetterPattern = "%s%s" + "\tpublic %s %s()\n"
            + "\t{\n" + "\t\treturn getNumberIOValue(%s, %b)%s;\n" + "\t}\n\n";
    private static final String BooleanIOGetterPattern = "%s%s" + "\tpublic boolean %s()\n"
            + "\t{\n" + "\t\treturn getBooleanIOValue(%s, %b);\n" + "\t}\n\n";
    private static final String AnalogIOGetterPattern = "%s%s" + "\tpublic double %s()\n"
            + "\t{\n" + "\t\treturn getAnalogIOValue(%s, %b);\n" + "\t}\n\n";

    // input mock setter method (general)
    // %( javadoc block, annotation block, setter name, data type, input name)
    private static final String InputMockSetterPattern = "%s%s"
            + "\tpublic void %s(%s value)\n" + "\t{\n"
            + "\t\tsetMockedInput(%s, value);\n" + "\t}\n\n";

    private Map<Class<? extends Number>, String> _getNumberMethodFromType = new HashMap<Class<? extends Number>, String>();
    private boolean _existsReservedOutput;

    /**
     * Creates a new generator instance.
     */
    public IOGroupClassGenerator() {
        super();
        // This flag is only ever set to true, and create() does not reset it. One generator reused
        // for a second group keeps the import once any reserved output has been added.
        _existsReservedOutput = false;
        // Maps each boxed Java type to the unboxing suffix appended to getNumberIOValue(...). For
        // example, Integer yields "return getNumberIOValue(\"x\", true).intValue();".
        this._getNumberMethodFromType.put(Integer.class, ".intValue()");
        this._getNumberMethodFromType.put(Short.class, ".shortValue()");
        this._getNumberMethodFromType.put(Long.class, ".longValue()");
        this._getNumberMethodFromType.put(Double.class, ".doubleValue()");
        this._getNumberMethodFromType.put(Byte.class, ".byteValue()");
        this._getNumberMethodFromType.put(Float.class, ".floatValue()");
    }

    /**
     * Initializes the class generator.
     * 
     * @param ioGroupName
     *            the I/O group name
     * @param ioGroupDescription
     *            the I/O group description
     */
    public void create(String ioGroupName, String ioGroupDescription) {
        this._ioGroupName = ioGroupName;
        this._ioGroupDescription = ioGroupDescription;
        // For example, "gripper" becomes the class "GripperIOGroup" and the file
        // "GripperIOGroup.java".
        this._className = upperCaseFirstLetter(ioGroupName) + "IOGroup";
    }

    /**
     * Finishes the I/O group class creation. Generates and saves the I/O group
     * class file to the specified target folder.
     * 
     * @param targetFolder
     *            the target folder
     * @param namespace
     *            namespace to apply. Can be {@code null} for default namespace
     *            (no namespace).
     * @return file to generated I/O group class
     */
    public File finish(File targetFolder, String namespace) {
        StringBuilder initialization = new StringBuilder();

        // Init lines keep the order the add calls were made and become the constructor body,
        // indented two tabs.
        for (String ioInit : _ioInitialization) {
            initialization.append("\t\t");
            initialization.append(ioInit);
            initialization.append("\n");
        }

        String javaDocConstructor = String.format(
                JavaDocConstructorPattern,
                _ioGroupName,
                _ioGroupName);

        String constructor = javaDocConstructor +
                String.format(ConstructorPattern, _className,
                        getNameAsStringParameter(_ioGroupName),
                        initialization.toString());

        StringBuilder methods = new StringBuilder();

        // The methods in the generated class appear in the order the add calls were made.
        for (String method : _ioMethods) {
            methods.append(method);
        }

        // check namespace
        String header = "";
        // A null or empty namespace leaves out the package line, so the class lands in the default
        // package.
        if (namespace != null && !namespace.isEmpty()) {
            header = generatePackage(namespace);
        }
        
        // import reserved output exception?
        String importReservedOutputException = "";
        if (_existsReservedOutput) {
            importReservedOutputException = OutputReservedExceptionImport;
        }

        // The argument order must match the six %s slots of ClassPattern: package header, optional
        // import, group name, description, class name, body.
        String ioGroupClass = String.format(ClassPattern, header, importReservedOutputException, _ioGroupName,
                generateJavaDocConformDescription(_ioGroupDescription), _className, constructor + methods.toString());

        File destinationFile = new File(targetFolder, _className + JavaFileEnding);
        BufferedWriter out = null;

        try {
            // The mkdirs result is not checked. If the folder cannot be made, opening the
            // FileWriter fails and an exception is thrown.
            if (!targetFolder.exists()) targetFolder.mkdirs();
            out = new BufferedWriter(new FileWriter(destinationFile));
            out.write(ioGroupClass);
            out.flush();
        } catch (IOException ex) {
            LOG.warn("Buffered writer error.", ex);
            throw new IllegalStateException("Could not write I/O group class file " + destinationFile, ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    LOG.warn("BufferedWriter could not be closed.", ex);
                }
            }
        }

        // Any existing file of the same name is overwritten.
        return destinationFile;
    }

    /**
     * Generates the package instruction with the specified namespace
     * 
     * @param namespace
     *            the namespace of the package
     * 
     * @return the package instruction
     */
    private String generatePackage(String namespace) {
        return String.format(PackagePattern, namespace);
    }

    /**
     * Adds an analog output to the I/O group.
     * 
     * @param name
     *            the output name
     * @param description
     *            the output description
     * @param dataType
     *            the output data type
     * @param usedBitWidth
     *            the bit width, which is used in the native data type
     * @param rangeStart
     *            minimum value of the output range
     * @param rangeEnd
     *            maximum value of the output range
     * @param isConnected
     *            <code>true</code> if this output is indeed connected to a
     *            field bus address; <code>false</code> otherwise
     */
    public void addAnalogOutput(String name, String description,
            IecType dataType, int usedBitWidth, double rangeStart,
            double rangeEnd, boolean isConnected) {
        // Only the empty name is rejected. A null name throws a NullPointerException instead.
        if (name.isEmpty()) {
            throw new IllegalArgumentException(
                    "Error while adding analog output - no output name specified.");
        }

        if (isConnected) {
            // Locale.ENGLISH forces '.' as the decimal separator for %f. A comma-decimal locale
            // would turn 1.5 into "1,500000", which the generated source would read as two extra
            // arguments. %f also rounds to six decimals, so 0.0000001 is emitted as 0.000000.
            this._ioInitialization.add(String.format(Locale.ENGLISH,
                AnalogOutputInitPattern,
                getNameAsStringParameter(name),
                IOTypes.ANALOG.toString(),
                usedBitWidth, rangeStart, rangeEnd));
        } else {
            this._ioInitialization.add(String.format(Locale.ENGLISH,
                AnalogOutputMockInitPattern,
                getNameAsStringParameter(name),
                IOTypes.ANALOG.toString(),
                usedBitWidth, rangeStart, rangeEnd));
        }

        String javaDocAddition = "";
        String annotation = "";
        // not connected to a field bus address? -> simulated only
        if (!isConnected) {
            javaDocAddition = String
                    .format(JavaDocMockedIOAccessPattern, name);
            annotation = AnnotationDeprecatedIOAccessPattern;
        }

        String javaDocGeneralIODescription = String.format(
                Locale.ENGLISH,
                JavaDocGeneralIODescriptionPattern,
                Analog + " " + Output,
                generateJavaDocConformDescription(description),
                Double.toString(rangeStart),
                Double.toString(rangeEnd));

        String javaDocGetter = String.format(
                JavaDocGetterPattern,
                Analog, Output, name,
                javaDocGeneralIODescription,
                Analog, Output, name, javaDocAddition);

        // Getters pass the is-output flag, true for outputs and false for inputs, into the
        // generated getXxxIOValue call.
        this._ioMethods.add(String.format(AnalogIOGetterPattern,
                javaDocGetter,
                annotation,
                generateMethodName(name, false),
                getNameAsStringParameter(name), true));

        String javaDocSetter = String.format(JavaDocSetterPattern,
                Analog, Output, name,
                javaDocGeneralIODescription,
                Analog, Output, name, javaDocAddition);

        this._ioMethods
                .add(String.format(
                        AnalogOutputSetterPattern,
                        javaDocSetter,
                        annotation,
                        generateMethodName(name, true),
                        getNameAsStringParameter(name)));
    }

    /**
     * Adds an analog input to the I/O group.
     * 
     * @param name
     *            the input name
     * @param description
     *            the input description
     * @param dataType
     *            the input data type
     * @param usedBitWidth
     *            the bit width, which is used in the native data type
     * @param rangeStart
     *            minimum value of the input range
     * @param rangeEnd
     *            maximum value of the input range
     * @param isConnected
     *            <code>true</code> if this input is indeed connected to a field
     *            bus address; <code>false</code> otherwise
     */
    public void addAnalogInput(String name, String description, IecType dataType,
            int usedBitWidth, double rangeStart, double rangeEnd,
            boolean isConnected) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException(
                    "Error while adding analog input - no input name specified.");
        }

        if (isConnected) {
            // Input init lines take no range, unlike analog outputs. The analog data type and the
            // range are used only in the generated Javadoc.
            this._ioInitialization.add(String.format(InputInitPattern,
                    getNameAsStringParameter(name), IOTypes.ANALOG.toString(),
                    usedBitWidth));
        } else {
            this._ioInitialization.add(String.format(InputMockInitPattern,
                    getNameAsStringParameter(name), IOTypes.ANALOG.toString(),
                    usedBitWidth, "0.0"));
        }

        String javaDocAddition = "";
        String annotation = "";
        // not connected to a field bus address? -> simulated only
        if (!isConnected) {
            javaDocAddition = String
                    .format(JavaDocMockedIOAccessPattern, name);
            annotation = AnnotationDeprecatedIOAccessPattern;
        }

        String javaDocGeneralIODescription = String.format(
                Locale.ENGLISH,
                JavaDocGeneralIODescriptionPattern,
                Analog + " " + Input,
                generateJavaDocConformDescription(description), Double.toString(rangeStart),
                Double.toString(rangeEnd));

        String javaDoc = String.format(JavaDocGetterPattern,
                Analog, Input, name,
                javaDocGeneralIODescription,
                Analog, Input, name, javaDocAddition);

        this._ioMethods.add(String.format(AnalogIOGetterPattern, javaDoc,
                annotation,
                generateMethodName(name, false),
                getNameAsStringParameter(name),
                false));

        // unconnected inputs get a setMocked<Input Name>Value(..) method
        // for simulation
        if (!isConnected) {
            javaDoc = String.format(JavaDocSetterPattern,
                    "mocked " + Analog, Input, name,
                    javaDocGeneralIODescription,
                    "mocked " + Analog, Input, name,
                    javaDocAddition);

            this._ioMethods.add(String.format(InputMockSetterPattern,
                    javaDoc,
                    annotation,
                    generateMockedInputSetterName(name),
                    "double",
                    getNameAsStringParameter(name)));
        }
    }

    private String generateMockedInputSetterName(String name) {
        // For example, "sensor" gives "setMockedSensorValue".
        StringBuilder builder = new StringBuilder("setMocked");
        builder.append(upperCaseFirstLetter(name));
        builder.append("Value");
        return builder.toString();
    }

    /**
     * Adds a digital output to the I/O group.
     * 
     * @param name
     *            the output name
     * @param description
     *            the output description
     * @param dataType
     *            the output data type
     * @param usedBitWidth
     *            the bit width, which is used in the native data type
     * @param isConnected
     *            <code>true</code> if this output is indeed connected to a
     *            field bus address; <code>false</code> otherwise
     * @param isReserved
     *            {@code true} if this output is used as station state output
     *            and must not be set; {@code false} otherwise
     */
    public void addDigitalOutput(String name, String description,
            IecType dataType, int usedBitWidth, boolean isConnected, boolean isReserved) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException(
                    "Error while adding digital output - no output name specified.");
        }

        // reserved output?
        if (isReserved) {
            // A reserved output is registered as mocked, whatever isConnected says. Its setter
            // always throws, so nothing is ever written to the field bus. The flag makes finish()
            // add the OutputReservedException import.
            _existsReservedOutput = true;
            this._ioInitialization.add(String.format(
               DigitalOutputMockInitPattern,
               getNameAsStringParameter(name),
               dataType.getIOType().toString(),
               usedBitWidth));
        } else if (isConnected) {
            this._ioInitialization.add(String.format(
                    DigitalOutputInitPattern,
                    getNameAsStringParameter(name),
                    dataType.getIOType().toString(),
                    usedBitWidth));
        } else {
            this._ioInitialization.add(String.format(
                    DigitalOutputMockInitPattern,
                    getNameAsStringParameter(name),
                    dataType.getIOType().toString(),
                    usedBitWidth));
        }

        String javaDocAddition = "";
        String annotation = "";
        // Reserved takes precedence over unconnected, so a reserved output gets only the
        // station-state deprecation note, not the simulation note. Both cases still get
        // @Deprecated.
        if (isReserved) {
            javaDocAddition = String
                    .format(JavaDocReservedOutputAccessPattern, name);
            annotation = AnnotationDeprecatedIOAccessPattern;
        } else if (!isConnected) {
            // not connected to a field bus address? -> simulated only
            javaDocAddition = String
                    .format(JavaDocMockedIOAccessPattern, name);
            annotation = AnnotationDeprecatedIOAccessPattern;
        }

        String javaDocGeneralIODescription = "";
        // Boolean I/O documents the range [false; true]. Numeric types take their bounds from the
        // sign and the used bit width.
        if (dataType.getIOType() == IOTypes.BOOLEAN) {
            javaDocGeneralIODescription = String
                    .format(
                            Locale.ENGLISH,
                            JavaDocGeneralIODescriptionPattern,
                            Digital + " " + Output,
                            generateJavaDocConformDescription(description),
                            "false",
                            "true");
        } else {
            // When getDigitalMaxValue rejects the type or width, the documented range shows "?"
            // instead of failing generation. The min value is not guarded, so an exception from
            // getDigitalMinValue still propagates.
            String maxValue;
            try {
                maxValue = Long.toString(IoUtil.getDigitalMaxValue(
                        dataType.isSigned(), usedBitWidth));
            } catch (IllegalArgumentException ex) {
                maxValue = "?";
            }
            javaDocGeneralIODescription = String
                    .format(
                            Locale.ENGLISH,
                            JavaDocGeneralIODescriptionPattern,
                            Digital + " " + Output,
                            generateJavaDocConformDescription(description),
                            Long.toString(IoUtil.getDigitalMinValue(dataType.isSigned(),
                                    usedBitWidth)), 
                            maxValue);
        }

        String javaDocGetter = String
                .format(JavaDocGetterPattern,
                        Digital, Output, name,
                        javaDocGeneralIODescription,
                        Digital, Output, name, javaDocAddition);

        // A boolean digital output needs no unboxing suffix, so it uses the plain boolean getter
        // pattern.
        if (dataType.getIOType() == IOTypes.BOOLEAN) {
            this._ioMethods.add(String.format(BooleanIOGetterPattern,
                    javaDocGetter,
                    annotation,
                    generateMethodName(name, false),
                    getNameAsStringParameter(name),
                    true));
        } else {
            // The getter returns the Java type's primitive name, for example "int", and appends
            // the matching unboxing call from _getNumberMethodFromType. A Java type missing from
            // that map yields the text "null" in the generated code.
            this._ioMethods.add(String.format(
                    NumberIOGetterPattern,
                    javaDocGetter,
                    annotation,
                    dataType.getJavaType().getName(),
                    generateMethodName(name, false),
                    getNameAsStringParameter(name),
                    true,
                    _getNumberMethodFromType.get(dataType.getJavaType())));
        }

        String javaDocSetterFormat = JavaDocSetterPattern;
        String setterPattern = DigitalOutputSetterPattern;
        
        // reserved output?
        if (isReserved) { 
            javaDocSetterFormat = JavaDocOutputReservedSetterPattern;
            setterPattern = DigitalOutputReservedSetterPattern;
        }
        
        String javaDocSetter = String.format(
            javaDocSetterFormat,
            Digital, Output, name,
            javaDocGeneralIODescription,
            Digital, Output, name, javaDocAddition);

        // The output name goes in raw because DigitalOutputSetterPattern (and the reserved
        // variant) already wrap it in quotes. Every other pattern gets the quoted form from
        // getNameAsStringParameter.
        this._ioMethods.add(String.format(setterPattern, javaDocSetter, annotation,
                generateMethodName(name, true), dataType.getJavaType().getName(),
                name));
    }

    /**
     * Adds a digital input to the I/O group.
     * 
     * @param name
     *            the input name
     * @param description
     *            the input description
     * @param dataType
     *            the input data type
     * @param usedBitWidth
     *            the bit width, which is used in the native data type
     * @param isConnected
     *            <code>true</code> if this input is indeed connected to a field
     *            bus address; <code>false</code> otherwise
     */
    public void addDigitalInput(String name, String description,
            IecType dataType, int usedBitWidth,
            boolean isConnected) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException(
                    "Error while adding digital input - no input name specified.");
        }

        if (isConnected) {
            this._ioInitialization.add(String.format(InputInitPattern,
                    getNameAsStringParameter(name), dataType.getIOType().toString(),
                    usedBitWidth));
        } else {
            // The mocked start value must be a literal matching the type: "false" for boolean
            // inputs, "0" for numeric ones.
            String initalValue = "";
            if (dataType.getIOType() == IOTypes.BOOLEAN) {
                initalValue = "false";
            } else {
                initalValue = "0";
            }
            this._ioInitialization.add(String.format(InputMockInitPattern,
                    getNameAsStringParameter(name),
                    dataType.getIOType().toString(), usedBitWidth, initalValue));
        }

        String javaDocAddition = "";
        String annotation = "";
        // not connected to a field bus address? -> simulated only
        if (!isConnected) {
            javaDocAddition = String
                    .format(JavaDocMockedIOAccessPattern, name);
            annotation = AnnotationDeprecatedIOAccessPattern;
        }

        String javaDocGeneralIODescription = "";
        if (dataType.getIOType() == IOTypes.BOOLEAN) {
            javaDocGeneralIODescription = String
                    .format(
                            Locale.ENGLISH,
                            JavaDocGeneralIODescriptionPattern,
                            Digital + " " + Input,
                            generateJavaDocConformDescription(description),
                            "false",
                            "true");
        } else {
            String maxValue;
            try {
                maxValue = Long.toString(IoUtil.getDigitalMaxValue(
                        dataType.isSigned(), usedBitWidth));
            } catch (IllegalArgumentException ex) {
                maxValue = "?";
                // Unlike addDigitalOutput, the input path logs the failed max-value lookup.
                LOG.warn("Could not determine MaxValue.", ex);
            }
            
            javaDocGeneralIODescription = String
                    .format(
                            Locale.ENGLISH,
                            JavaDocGeneralIODescriptionPattern,
                            Digital + " " + Input,
                            generateJavaDocConformDescription(description),
                            Long.toString(IoUtil.getDigitalMinValue(dataType.isSigned(),
                                    usedBitWidth)), 
                            maxValue);
        }

        String javaDoc = String.format(JavaDocGetterPattern,
                Digital, Input, name,
                javaDocGeneralIODescription,
                Digital, Input, name, javaDocAddition);

        if (dataType.getIOType() == IOTypes.BOOLEAN) {
            this._ioMethods.add(String.format(BooleanIOGetterPattern,
                    javaDoc, 
                    annotation,
                    generateMethodName(name, false),
                    getNameAsStringParameter(name),
                    false));
        } else {
            this._ioMethods.add(String.format(NumberIOGetterPattern, javaDoc,
                    annotation,
                    dataType.getJavaType().getName(), generateMethodName(name, false),
                    getNameAsStringParameter(name), false, _getNumberMethodFromType.get(dataType.getJavaType())));
        }
        
        // unconnected inputs get a setMocked<Input Name>Value(..) method
        // for simulation
        if (!isConnected) {            
            javaDoc = String.format(JavaDocSetterPattern,
                    "mocked " + Digital, Input, name,
                    javaDocGeneralIODescription,
                    "mocked " + Digital, Input, name,
                    javaDocAddition);

            this._ioMethods.add(String.format(InputMockSetterPattern,
                    javaDoc, annotation,
                    generateMockedInputSetterName(name), dataType.getJavaType().getName(),
                    getNameAsStringParameter(name)));
        }
    }

    /**
     * Converts the first char of a string to upper case.
     * 
     * @param name
     *            the name string
     * @return string with first char in upper case
     */
    private static String upperCaseFirstLetter(String name) {
        StringBuilder builder = new StringBuilder();
        // Throws StringIndexOutOfBoundsException for an empty name. The add methods reject empty
        // names before getting here, but create() passes the group name through without a check.
        // Locale.ENGLISH keeps the case change independent of the default locale, so "i" always
        // becomes "I".
        builder.append(name.substring(0, 1).toUpperCase(Locale.ENGLISH));
        builder.append(name.substring(1, name.length()));
        return builder.toString();
    }

    /**
     * Creates a method name of a given I/O name. Prepends 'get' or 'set',
     * according to the isSetter flag, and changes the first char to upper case.
     * 
     * @param ioName
     *            the I/O name, for which the method name has to be generated
     * @param isSetter
     *            <code>true</code> creates a setter method name;
     *            <code>false</code> creates a getter method name
     * @return the newly created method name
     */
    private static String generateMethodName(String ioName, boolean isSetter) {
        // For example, "valve1" gives "getValve1" or "setValve1". Names that are not valid Java
        // identifiers are not checked.
        String ioNameWithUpperCase = upperCaseFirstLetter(ioName);
        String methodName;

        if (isSetter)
            methodName = SetterPrefix + ioNameWithUpperCase;
        else
            methodName = GetterPrefix + ioNameWithUpperCase;

        return methodName;
    }

    /**
     * The name is wrapped in quotes without escaping, so a name holding a quote or a backslash
     * gives invalid generated source.
     */
    private static String getNameAsStringParameter(String name) {
        StringBuilder builder = new StringBuilder();
        builder.append("\"");
        builder.append(name);
        builder.append("\"");
        return builder.toString();
    }

    /**
     * Every add method passes the user description through here before putting it in the Javadoc.
     */
    private static String generateJavaDocConformDescription(String originalDescription) {
        String newDescription = originalDescription.replace("*/", " :-) ");
        return newDescription;
    }
}
