/*
 * Turns two kinds of controller event messages into field bus events for registered listeners. The
 * event name in the first parameter selects the case and is compared ignoring case. A device
 * configuration carries IP, subnet and gateway; an identification carries an on flag and a
 * frequency. Each is packed into DispatchedEventData, passed to the listeners together with this
 * controller's name, and the message is marked handled. Any other event stays unhandled for other
 * visitors.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.event.HybridEventProvider;
import com.quatelor.roboticsAPI.controllerModel.DispatchedEventData;
import com.quatelor.roboticsAPI.controllerModel.DispatchedEventState;
import com.quatelor.roboticsAPI.controllerModel.IFieldBusEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldBusEventProvider extends MessageVisitorAdapter implements IFieldBusEventProvider {

    private static final String FREQUENCY_PARAMTER_NAME = "FREQUENCY";
    private static final String ON_PARAMTER_NAME = "ON";
    private static final String GATEWAY_PARAMTER_NAME = "GATEWAY";
    private static final String SUBNET_PARAMTER_NAME = "SUBNET";
    private static final String IP_PARAMTER_NAME = "IP";
    private static final String PLATFORM_ADAPTER = "PlatformAdapter";
    private static final Logger LOG = LoggerFactory.getLogger(FieldBusEventProvider.class);

    /**
     * Holds the listeners; addListener and removeListener delegate straight to its listener
     * provider.
     */
    private final HybridEventProvider<IFieldBusEventListener> _fieldBusProvider;
    private final String _controllerName;

    public FieldBusEventProvider(final String controllerName) {
        _fieldBusProvider = new HybridEventProvider<>("FieldBusEvents");
        // The name is required because it is passed to every listener as the event source.
        if (controllerName == null || controllerName.isEmpty())
            throw new IllegalArgumentException("The name of the controller can not be null or empty.");

        _controllerName = controllerName;
    }

    @Override
    public void addListener(final IFieldBusEventListener listener) {
        _fieldBusProvider.getListenerProvider().addListener(listener);
    }

    @Override
    public void removeListener(final IFieldBusEventListener listener) {
        _fieldBusProvider.getListenerProvider().removeListener(listener);
    }

    @Override
    public void visitEventMessage(final IMessageVisitor.Context context) {
        // A null context throws instead of being skipped.
        if (context == null)
            throw new IllegalArgumentException("Context can not be null.");

        final Message message = context.getMessage();
        // If the name matches neither event, nothing is dispatched and the message stays
        // unhandled.
        final String event = message.getParamString(0);

        if ("FieldBusDeviceConfiguration".equalsIgnoreCase(event)) {
            final String ip = message.getParamString(IP_PARAMTER_NAME);
            final String subnet = message.getParamString(SUBNET_PARAMTER_NAME);
            final String gateway = message.getParamString(GATEWAY_PARAMTER_NAME);
            LOG.info("Got station ip change request with ip {}, subnet mask {} and gateway {}", ip, subnet, gateway);

            final DispatchedEventData data = new DispatchedEventData(PLATFORM_ADAPTER, "KLI_Config", DispatchedEventState.WARNING, PLATFORM_ADAPTER);
            data.addParam(IP_PARAMTER_NAME, ip);
            data.addParam(SUBNET_PARAMTER_NAME, subnet);
            data.addParam(GATEWAY_PARAMTER_NAME, gateway);
            LOG.info("Field Bus Device Config: {}", data);
            // Every listener receives the controller name and the same data instance.
            _fieldBusProvider.callListenersHybrid(l -> l.onFieldBusEvent(_controllerName, data));
            context.setMessageHandled(true);
        } else {
            if ("FieldBusDeviceIdentification".equalsIgnoreCase(event)) {
                // active is true when ON equals 0: ON=0 gives "true", ON=1 gives "false".
                final boolean active = message.getParamInt(ON_PARAMTER_NAME) == 0;
                final double frequency = message.getParamDouble(FREQUENCY_PARAMTER_NAME);

                LOG.info("Got fieldbus device identification request with active = {} and frequency {}Hz", active, frequency);

                final DispatchedEventData data = new DispatchedEventData(PLATFORM_ADAPTER, "FieldBus_Signal", DispatchedEventState.WARNING, PLATFORM_ADAPTER);
                // Values are stored as strings, so a frequency of 2 becomes "2.0".
                data.addParam(ON_PARAMTER_NAME, Boolean.toString(active));
                data.addParam(FREQUENCY_PARAMTER_NAME, Double.toString(frequency));

                LOG.info("Field Bus Device Identification: {}", data);

                _fieldBusProvider.callListenersHybrid(l -> l.onFieldBusEvent(_controllerName, data));
                context.setMessageHandled(true);
            }
        }
    }
}
