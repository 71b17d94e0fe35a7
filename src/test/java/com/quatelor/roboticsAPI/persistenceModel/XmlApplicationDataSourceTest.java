package com.quatelor.roboticsAPI.persistenceModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.persistenceModel.measurementModel.MeasurementMethod;
import com.quatelor.roboticsAPI.persistenceModel.measurementModel.MeasurementType;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.FrameTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading, changing and saving the application data file, in the current and the older format.
 */
class XmlApplicationDataSourceTest
{
    private static final String TRAFO = "<transformation x=\"0\" y=\"0\" z=\"0\" a=\"0\" b=\"0\" c=\"0\"/>";

    @TempDir
    Path _dir;

    private XmlApplicationDataSource open(Path file) throws Exception
    {
        XmlApplicationDataSource source = new XmlApplicationDataSource();
        source.open(file.toUri().toURL().toString());
        assertFalse(source.hasError(), source.getErrorMessage());
        return source;
    }

    @Test
    void changedV3DataReadsBackAfterSave() throws Exception
    {
        Path file = _dir.resolve("RoboticsAPI.data.xml");
        Files.writeString(file, "<RoboticsAPIData version=\"3\"><world><frame name=\"Base\">" + TRAFO
            + "<frame name=\"P1\">" + TRAFO + "</frame></frame></world><tools><tool name=\"Gripper\" kilograms=\"1.5\""
            + " cogX=\"0\" cogY=\"0\" cogZ=\"40\" inertiaX=\"0.1\" inertiaY=\"0.1\" inertiaZ=\"0.2\">" + TRAFO
            + "</tool></tools><userDatas><userData name=\"U\" value=\"7\"/></userDatas><objectTemplates>"
            + "<toolTemplate name=\"Tool\"><frames><frame name=\"TCP\">" + TRAFO + "</frame></frames><loadData mass=\"2\"/>"
            + "</toolTemplate></objectTemplates><processDataContainer><processData id=\"speed\""
            + " dataType=\"java.lang.Double\" value=\"0.5\" min=\"0\" max=\"1\"/></processDataContainer></RoboticsAPIData>");
        XmlApplicationDataSource source = open(file);
        source.changeFrameTransformation(source.loadFrame("/Base/P1"), XyzAbcTransformation.ofRad(10, 20, 30, 0.1, 0.2, 0.3));
        source.loadProcessData("speed").setValue(0.75);
        FrameTemplate tcp = source.getToolTemplates().iterator().next().getFrames().getFrame().get(0);
        source.applyFrameTemplateMeasurement(tcp, XyzAbcTransformation.ofRad(0, 0, 120, 0, 0, 0),
            MeasurementType.Translation, MeasurementMethod.FourPoint, 0.1, false);
        assertThrows(IllegalArgumentException.class, () -> source.loadProcessData("speed").setValue(1.5));
        source.save();
        source.close();

        XmlApplicationDataSource reread = open(file);
        ObjectFrame p1 = reread.loadFrame("/Base/P1");
        assertEquals(20, p1.getY(), 1e-9);
        assertEquals(0.3, p1.getGammaRad(), 1e-9);
        assertEquals(40, reread.loadToolData("Gripper").getCenterOfMass().getZ(), 1e-9);
        assertEquals("7", reread.loadUserData("U").getValue());
        assertEquals(0.75, reread.loadProcessData("speed").<Double> getValue(), 1e-9);
        ToolTemplate tool = (ToolTemplate) reread.loadTemplate("Tool");
        assertEquals(120, tool.getFrames().getFrame().get(0).getTransformation().getZ(), 1e-9);
        assertThrows(NullPointerException.class, () -> reread.loadFrame("/Base/P2"));
        reread.close();
    }

    @Test
    void v2DataIsConvertedAndSavedAsV3() throws Exception
    {
        Path file = _dir.resolve("RoboticsAPI.data.xml");
        Files.writeString(file, "<RoboticsAPIData version=\"2\">"
            + "<Frame Name=\"B\" Reference=\"WF\" X=\"100\" Y=\"0\" Z=\"0\" A=\"0\" B=\"0\" C=\"0\"/>"
            + "<Frame Name=\"C\" Reference=\"B\" X=\"0\" Y=\"10\" Z=\"0\" A=\"0\" B=\"0\" C=\"0\"/>"
            + "<Info Frame=\"C\" Type=\"java.lang.String\" Key=\"note\" Value=\"x\"/>"
            + "<UserData Name=\"U\" Value=\"7\"/></RoboticsAPIData>");
        XmlApplicationDataSource source = open(file);
        ObjectFrame c = source.loadFrame("/B/C");
        assertEquals("x", c.getAdditionalFrameData().get("note"));
        assertTrue(c.getAdditionalFrameData().get("LastModificationTime") instanceof Long);
        source.save();
        source.close();

        assertTrue(Files.readString(file).contains("version=\"3\""));
        XmlApplicationDataSource reread = open(file);
        assertEquals(10, reread.loadFrame("/B/C").getY(), 1e-9);
        assertEquals("7", reread.loadUserData("U").getValue());
        reread.close();
    }
}
