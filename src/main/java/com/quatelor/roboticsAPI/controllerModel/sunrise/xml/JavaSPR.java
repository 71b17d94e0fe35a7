/*
 * Turns an SPR object into Java source text that would rebuild it through the same API calls. The
 * public toJavaCode writes a header and the spr variable declaration. It then appends, in a fixed
 * order, the active device, modules, stop conditions, port assignments, default assignments, and
 * static and dynamic frame settings, each produced by a private overload that returns finished
 * statements. Components are referred to by variable names from getInstanceName, so the device and
 * module declarations come before any line that uses them. Lines end in CR LF.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DefaultAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DynamicFrameSetting;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Parameter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ParameterList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRComponent;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.StaticFrameSetting;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;

import java.util.List;
import java.util.Locale;

public final class JavaSPR {

    /**
     * Variable name used in every generated statement; it has to match the name declared in the
     * header line.
     */
    private final static String SPR_NAME = "spr";
    private final static String CR_LF = "\r\n";

    private JavaSPR() {
        // hidden constructor
    }

    public static String toJavaCode(final SPR spr) {
        final StringBuilder builder = new StringBuilder();
        builder.append("// SPR2Java Code generator, alpha version");
        builder.append(CR_LF);
        builder.append("SPR spr = new SPR();");
        builder.append(CR_LF);
        builder.append(CR_LF);

        // An SPR without an active device simply gets no device block.
        if (spr.getActiveDevice() != null) {
            builder.append(JavaSPR.toJavaCode(SPR_NAME, spr.getActiveDevice()));
        }

        // Each module block is followed by an empty line that separates it from the next.
        for (final Module module : spr.getModules()) {
            builder.append(JavaSPR.toJavaCode(SPR_NAME, module));
            builder.append(CR_LF);
        }

        for (final SunriseStopCondition s : spr.getStopConditions()) {
            builder.append("spr.addStopCondition(\"" + s.getCondition() + "\");");
            builder.append(CR_LF);
        }

        builder.append(CR_LF);

        for (final Assignment ass : spr.getAssignments()) {
            builder.append(JavaSPR.toJavaCode(SPR_NAME, ass));
        }

        builder.append(CR_LF);

        for (final DefaultAssignment ass : spr.getDefaultAssignments()) {
            builder.append(JavaSPR.toJavaCode(SPR_NAME, ass));
        }

        builder.append(CR_LF);

        for (final StaticFrameSetting sett : spr.getFrameDefinitions().getStaticFrameSettings()) {
            builder.append(JavaSPR.toJavaCode(SPR_NAME, sett));
        }

        builder.append(CR_LF);

        for (final DynamicFrameSetting sett : spr.getFrameDefinitions().getDynamicFrameSettings()) {
            builder.append(JavaSPR.toJavaCode(SPR_NAME, sett));
        }

        // Two blank lines separate the frame settings from the closing notes about unsupported
        // features.
        builder.append(CR_LF);
        builder.append(CR_LF);
        builder.append("// return values are not supported");
        builder.append(CR_LF);
        builder.append("// selections are not supported");
        builder.append(CR_LF);
        return builder.toString();
    }

    private static String toJavaCode(final String sprName, final StaticFrameSetting ass) {
        return String.format("%s.getFrameDefinitions().addFrameSetting(new StaticFrameSetting(\"%s\", %s, \"%s\"));", sprName, ass.getReferenceName(),
                JavaSPR.toJavaCode(ass.getTransformation()), ass.getTargetName());
    }

    private static String toJavaCode(final ITransformation m) {
        // Any transformation is first reduced to a position plus three angles in radians.
        final XyzAbcTransformation trafo = XyzAbcTransformation.of(m);

        // Locale.ENGLISH keeps a dot as the decimal separator whatever the default locale is, and
        // %f rounds to six decimals, e.g. 0.12345678 becomes 0.123457.
        return String.format(Locale.ENGLISH, "MatrixTransformation.fromXyzAbcRad(%f, %f, %f, %f, %f, %f)", trafo.getX(), trafo.getY(), trafo.getZ(),
                trafo.getAlphaRad(), trafo.getBetaRad(), trafo.getGammaRad());

    }

    private static String toJavaCode(final String sprName, final DynamicFrameSetting ass) {
        final String compName = JavaSPR.getInstanceName(ass.getOutPort().getSPRComponent());

        // The dynamic frame's source is written as an addOutPort call on the owning component's
        // variable, naming the port.
        final String name = String.format("%s.addOutPort(\"%s\")", compName, ass.getOutPort().getName());

        return String.format("%s.getFrameDefinitions().addFrameSetting(new DynamicFrameSetting(\"%s\", %s, \"%s\"));", sprName, ass.getReferenceName(), name,
                ass.getTargetName());
    }

    private static String toJavaCode(final String sprName, final DefaultAssignment ass) {
        final StringBuilder builder = new StringBuilder();

        final String inname = JavaSPR.getInstanceName(ass.getDestinationCompound());
        final String outname = JavaSPR.getInstanceName(ass.getSourceCompound());

        // Arguments go destination first, then source.
        builder.append(String.format("%s.addAssignment(%s, %s);", sprName, inname, outname));
        builder.append(CR_LF);
        return builder.toString();
    }

    private static String toJavaCode(final String sprName, final Assignment ass) {
        final StringBuilder builder = new StringBuilder();

        final String inname = JavaSPR.getInstanceName(ass.getInPort().getSPRComponent());
        final String outname = JavaSPR.getInstanceName(ass.getOutPort().getSPRComponent());

        // Four-argument form: in-port component and port name, then out-port component and port
        // name; ports are referenced by name only.
        builder.append(String.format("%s.addAssignment(%s, \"%s\", %s, \"%s\");", sprName, inname, ass.getInPort().getName(), outname, ass.getOutPort().getName()));
        builder.append(CR_LF);
        return builder.toString();
    }

    private static String getInstanceName(final SPRComponent sprComponent) {
        // For active devices the variable name is the pipe name followed by the device name, e.g.
        // pipe p1 and device lbr give p1lbr; all other components use their instance name.
        if (sprComponent instanceof ActiveDevice) {
            return ((ActiveDevice) sprComponent).getPipeName() + sprComponent.getName();
        }

        return sprComponent.getInstanceName();
    }

    private static String toJavaCode(final String sprName, final ActiveDevice device) {
        final StringBuilder builder = new StringBuilder();

        final String name = JavaSPR.getInstanceName(device);

        // Declaration, registration on the spr and parameters must stay in this order so that
        // later lines can refer to the variable.
        builder.append(String.format("ActiveDevice %s = new ActiveDevice(\"%s\", \"%s\");", name, device.getPipeName(), device.getName()));
        builder.append(CR_LF);
        builder.append(String.format("%s.setActiveDevice(%s);", sprName, name));
        builder.append(CR_LF);
        builder.append(JavaSPR.toJavaCode(name, device.getParameterList()));
        builder.append(CR_LF);

        return builder.toString();
    }

    private static String toJavaCode(final String sprName, final Module module) {
        final StringBuilder builder = new StringBuilder();

        // The instance name doubles as the Java variable name, so the output only compiles when it
        // is a valid identifier.
        final String name = module.getInstanceName();

        builder.append(String.format("Module %s = new Module(\"%s\");", name, module.getName()));
        builder.append(CR_LF);
        builder.append(String.format("%s.setInstanceName(\"%s\");", name, module.getInstanceName()));
        builder.append(CR_LF);
        builder.append(String.format("%s.addModule(%s);", sprName, name));
        builder.append(CR_LF);
        builder.append(JavaSPR.toJavaCode(name, module.getParameterList()));

        return builder.toString();
    }

    private static String toJavaCode(final String instanceName, final ParameterList params) {
        final StringBuilder builder = new StringBuilder();
        // Three cases by runtime value type: String values are quoted, List values expand into one
        // addParameter call per entry under the same name, and anything else is written unquoted
        // via toString, e.g. a Double 2.5 gives addParameter("x", 2.5).
        for (final Parameter<?> param : params) {
            if (param.getValue() instanceof String) {
                builder.append(String.format("%s.addParameter(\"%s\", \"%s\");", instanceName, param.getName(), param.getValue().toString()));
                builder.append(CR_LF);
            }
            else if (param.getValue() instanceof List) {
                final List<?> parameterList = (List<?>) param.getValue();

                // An empty list produces no statement at all for that parameter.
                for (final Object parameterListEntry : parameterList) {
                    builder.append(String.format("%s.addParameter(\"%s\", %s);", instanceName, param.getName(), parameterListEntry.toString()));
                    builder.append(CR_LF);
                }
            }
            else {
                builder.append(String.format("%s.addParameter(\"%s\", %s);", instanceName, param.getName(), param.getValue().toString()));
                builder.append(CR_LF);
            }
        }
        return builder.toString();
    }
}
