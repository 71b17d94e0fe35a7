/*
 * Reads a sequence of timed waits and SPR executions from an XML runtime description and runs them
 * in order against a Sunrise execution service. The constructor parses the URL at once and records
 * Var name/value pairs met before the Runtime element. It then turns the Runtime element's wait
 * and execute children into RuntimeItems, each bound to the same executor. execute() walks those
 * items in sequence; when a reaction listener is set, it reports each SPR's fired stop condition
 * to that listener.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseControllerExecutionService;
import com.quatelor.util.ResolveUtil;
import com.quatelor.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlRuntime {

    /**
     * Filled once during construction in document order; execute() runs the items in exactly this
     * order.
     */
    private final List<RuntimeItem> _items = new ArrayList<RuntimeItem>();

    private final URL _url;
    private final SunriseControllerExecutionService _executor;
    /**
     * Var name/value pairs recorded by findFirstNode while it searches for the Runtime element.
     */
    private final Map<String, String> _variables = new HashMap<String, String>();
    private final IReactionListener _listener;

    public XmlRuntime(final String resourceName, final SunriseControllerExecutionService executor) {
        this(resourceName, executor, null);
    }

    public XmlRuntime(final String resourceName, final SunriseControllerExecutionService executor,
        final IReactionListener listener) {
        // The resource name is resolved with the executor's class before delegating to the URL
        // constructor.
        this(ResolveUtil.resolve(executor.getClass(), resourceName), executor, listener);
    }

    public XmlRuntime(final URL url, final SunriseControllerExecutionService executor) {
        this(url, executor, null);
    }

    public XmlRuntime(final URL url, final SunriseControllerExecutionService executor, final IReactionListener listener) {

        if (executor == null) {
            throw new IllegalArgumentException("executor is null");
        }

        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }

        _executor = executor;
        _url = url;
        _listener = listener;

        loadFromFile();
    }

    public static XmlRuntime execute(final URL resourceUrl, final SunriseControllerExecutionService executor) {
        final XmlRuntime runtime = new XmlRuntime(resourceUrl, executor);
        runtime.execute();
        return runtime;
    }

    public SunriseControllerExecutionService getExecutionService() {
        return _executor;
    }

    private void loadFromFile() {
        try {
            // Any failure in parsing, searching or building items, including a non-numeric Time
            // attribute, is rethrown as an IllegalStateException.
            final Document doc = XmlUtil.replaceVariablesAndParse(_url);

            final Node executionRuntimeNode = findFirstNode(doc, "Runtime");
            if (executionRuntimeNode == null) {
                throw new IllegalArgumentException("No execution runtime tag found");
            }

            parseExecutionRuntime(executionRuntimeNode);
        }
        catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void parseExecutionRuntime(final Node executionRuntimeNode) {
        final NodeList nodes = executionRuntimeNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node current = nodes.item(i);
            // Tag names match case-insensitively; children that are neither wait nor execute, such
            // as whitespace text nodes, are skipped.
            if ("wait".equalsIgnoreCase(current.getNodeName())) {
                final String time = XmlUtil.requiredAttribute("Time", current);

                // Time is read as whole milliseconds, so Time="500" yields a WaitItem of 500.
                final int millis = Integer.parseInt(time);
                final WaitItem item = new WaitItem(millis);
                item.setExecutionService(_executor);
                _items.add(item);
            }
            else if ("execute".equalsIgnoreCase(current.getNodeName())) {
                final String blocking = XmlUtil.requiredAttribute("BlockingType", current);
                final String sprName = XmlUtil.requiredAttribute("Name", current);

                // The SPR is loaded by name relative to this runtime's URL; any BlockingType other
                // than SPR_BLOCKING, in any letter case, makes the item non-blocking.
                final SPRItem item =
                    new SPRItem(XmlSPR.load(sprName, _url), "SPR_BLOCKING".equalsIgnoreCase(blocking));
                item.setExecutionService(_executor);
                _items.add(item);
            }
        }
    }

    public void execute() {
        for (final RuntimeItem item : _items) {
            if (_listener != null && item instanceof SPRItem) {
                // capture the runtime created for the SPR to inspect its fired stop condition
                final SPRRuntime[] runtimes = new SPRRuntime[1];
                SPR spr = ((SPRItem) item).getSPR();
                spr.addRuntimeCreatedHook(runtime -> runtimes[0] = runtime);
                item.execute();
                final SunriseStopCondition condition = runtimes[0].getFiredStopCondition();
                if (condition != null) {
                    // The cast requires the fired condition to be an XmlStopCondition; a condition
                    // whose reaction type and container are both empty is not reported, and the
                    // loop moves on to the next item.
                    final XmlStopCondition sc = (XmlStopCondition) condition;
                    if ("".equals(sc.getReactionType()) && "".equals(sc.getReactionContainer())) {
                        continue;
                    }
                    _listener.reactOn(sc.getReactionType(), sc.getReactionContainer());
                }
            }
            else {
                item.execute();
            }
        }
    }

    public Iterable<RuntimeItem> getRuntimeItems() {
        return _items;
    }

    /**
     * Searches depth-first in document order for the first node whose name equals name exactly,
     * case-sensitively; Var nodes met along the way are recorded rather than descended into. For
     * <Root><Var Name="a" Value="1"/><Runtime/></Root> it stores a=1 and returns Runtime, while
     * Vars after Runtime are not visited.
     */
    private Node findFirstNode(final Node doc, final String name) {
        final NodeList nodes = doc.getChildNodes();
        Node node;
        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);
            if (node.getNodeName().equals(name)) {
                return node;
            }

            if ("Var".equalsIgnoreCase(node.getNodeName())) {
                final String variableName = XmlUtil.requiredAttribute("Name", node);
                final String variableValue = XmlUtil.requiredAttribute("Value", node);

                _variables.put(variableName, variableValue);
            }
            else {
                final Node foundNode = findFirstNode(node, name);
                if (foundNode != null) {
                    return foundNode;
                }
            }

        }
        return null;
    }

}
