package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to send and receive messages over streams and to handle message segments.
 */
public final class MessageUtilities {
    private static final String MESSAGE_IS_NULL = "message is null.";

    private static final Logger LOG;

    /** Segment end signal. */
    public static final String SEG_END = "SEG_END";
    /** Segment begin signal. */
    public static final String SEG_BEGIN = "SEG_BEGIN";

    /** The classes, besides throwables, that the exception of an error message may hold. */
    private static final ObjectInputFilter EXCEPTION_CONTENT = ObjectInputFilter.Config
            .createFilter("java.lang.*;java.util.*;com.quatelor.**;!*");

    static {
        LOG = LoggerFactory.getLogger(MessageUtilities.class);
    }

    private MessageUtilities() {
    }

    /**
     * Receive a message from the stream.
     *
     * @param inputStream
     *            the input stream.
     * @param messageLength
     *            the length of the message.
     * @return the received message.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static Message receiveMessageFromStream(final InputStream inputStream, final int messageLength)
            throws IOException {
        if (messageLength > Message.MAX_SUNRISE_LENGTH) {
            throw new IllegalArgumentException("Message is too big: " + messageLength + ". Max length is "
                    + Message.MAX_SUNRISE_LENGTH);
        }
        return receiveMessageFromStream(inputStream, messageLength, FastByteBuffer.allocate(messageLength));
    }

    /**
     * Receive a message from the stream.
     *
     * @param fastByteInputStream
     *            the input stream.
     * @param messageLength
     *            the length of the message.
     * @param buffer
     *            the buffer for the message.
     * @return the received message.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static Message receiveMessageFromStream(final InputStream fastByteInputStream, final int messageLength,
            final FastByteBuffer buffer) throws IOException {
        Message retval = null;
        try {
            retval = receiveMessageFromStreamChecked(fastByteInputStream, messageLength, buffer);
        }
        catch (final MessageDeserializationException e) {
            LOG.warn("Error deserializing message", e);
        }
        return retval;
    }

    /**
     * Receive a messages length from the input stream.
     *
     * @param inputStream
     *            the input stream.
     * @return the length of the message.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static int receiveMessageLengthFromStream(final InputStream inputStream) throws IOException {
        return receiveMessageLengthFromStream(inputStream, FastByteBuffer.allocate(4));
    }

    /**
     * Receive a messages length from the input stream.
     *
     * @param inputStream
     *            the input stream.
     * @param buffer
     *            the buffer.
     * @return the length of the message.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static int receiveMessageLengthFromStream(final InputStream inputStream, final FastByteBuffer buffer)
            throws IOException {
        receiveFromStreamChecked(inputStream, 4, buffer);
        return buffer.getInt(0);
    }

    /**
     * Receive a message from the stream.
     *
     * @param inputStream
     *            the input stream.
     * @param messageLength
     *            the length of the message.
     * @return the received message.
     * @throws IOException
     *             if an I/O error occurs.
     * @throws MessageDeserializationException
     */
    public static Message receiveMessageFromStreamChecked(final InputStream inputStream, final int messageLength)
            throws IOException, MessageDeserializationException {
        if (messageLength > Message.MAX_SUNRISE_LENGTH) {
            throw new IllegalArgumentException("Message is too big: " + messageLength + ". Max length is "
                    + Message.MAX_SUNRISE_LENGTH);
        }
        return receiveMessageFromStreamChecked(inputStream, messageLength, FastByteBuffer.allocate(messageLength));
    }

    /**
     * Receive a message from the stream.
     *
     * @param inputStream
     *            the input stream.
     * @param messageLength
     *            the length of the message.
     * @param buffer
     *            the buffer for the message.
     * @return the received message.
     * @throws IOException
     *             if an I/O error occurs.
     * @throws MessageDeserializationException
     */
    public static Message receiveMessageFromStreamChecked(final InputStream inputStream, final int messageLength,
            final FastByteBuffer buffer) throws IOException, MessageDeserializationException {
        receiveFromStreamChecked(inputStream, messageLength, buffer);
        return Message.fromByteBufferChecked(buffer);
    }

    /**
     * Read the number of bytes defined by the parameter size from the input stream.
     *
     * @param inputStream
     *            the input stream.
     * @param messageLength
     *            the bytes to read from the stream.
     * @param buffer
     *            the buffer.
     * @throws IOException
     *             if an I/O error occurs.
     */
    private static void receiveFromStreamChecked(final InputStream inputStream, final int messageLength,
            final FastByteBuffer buffer) throws IOException {
        int length = 0;
        if ((messageLength <= 0) || (messageLength > buffer.getLimit())) {
            throw new IllegalArgumentException(
                    String.format("Receive message with illegal length %d from buffer with length %d", messageLength,
                            buffer.getLimit()));
        }
        do {
            final int currentLength = inputStream.read(buffer.getBackingArray(), length, messageLength - length);
            if (currentLength < 0) {
                throw new IllegalStateException("Channel was closed");
            }
            length += currentLength;
            if (length > messageLength) {
                throw new IllegalStateException("read() returned more bytes than requested");
            }
        } while (length != messageLength);
    }

    /**
     * Check if the parameter size is in the range of 0 to the parameter maxLength.
     *
     * @param length
     *            the length you want to check.
     * @param maxLength
     *            the max length.
     */
    public static void checkSize(final long length, final int maxLength) {
        if ((length < 0) || (length > maxLength)) {
            throw new IllegalArgumentException(
                    "Illegal message length: " + length + ". Must be between 0 and " + maxLength);
        }
    }

    /**
     * Send the message over the output stream.
     *
     * @param outputStream
     *            the output stream.
     * @param message
     *            the message you want to send.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void sendMessageOverStream(final OutputStream outputStream, final Message message)
            throws IOException {
        final int length = message.getMessageLength();
        sendMessageOverStream(outputStream, message, FastByteBuffer.allocate(length), FastByteBuffer.allocate(4),
                length);
    }

    /**
     * Send the message over the output stream.
     *
     * @param outputStream
     *            the output stream.
     * @param message
     *            the message you want to send.
     * @param messageBuffer
     *            the buffer for the message.
     * @param lengthBuffer
     *            the buffer for the length.
     * @param maxLength
     *            the max length.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void sendMessageOverStream(final OutputStream outputStream, final Message message,
            final FastByteBuffer messageBuffer, final FastByteBuffer lengthBuffer, final int maxLength)
                    throws IOException {
        final int length = message.toByteBuffer(messageBuffer);
        MessageUtilities.checkSize(length, maxLength);
        lengthBuffer.putInt(length, 0);
        outputStream.write(lengthBuffer.getBackingArray());
        outputStream.write(messageBuffer.getBackingArray(), 0, length);
        outputStream.flush();
    }

    /**
     * Add a segment end for this message.
     *
     * @param message
     *            message
     */
    public static void closeSegment(final Message message) {
        if (message == null) {
            throw new IllegalArgumentException(MESSAGE_IS_NULL);
        }

        message.addParam(SEG_END);
    }

    /**
     * Add a new Segment for this message.
     *
     * @param component
     *            the component.
     * @param message
     *            the message.
     */
    public static void startSegment(final ISegment component, final Message message) {
        if (component == null) {
            throw new IllegalArgumentException("segment is null.");
        }
        if (message == null) {
            throw new IllegalArgumentException(MESSAGE_IS_NULL);
        }

        MessageUtilities.startSegment(component.getComponentType(), component.getComponentVersion(),
                component.getChecksum(), message);
    }

    /**
     * Add a new segment for this message.
     *
     * @param componentType
     *            the component type.
     * @param componentVersion
     *            the component version.
     * @param checksum
     *            the checksum.
     * @param message
     *            the message.
     */
    public static void startSegment(final String componentType, final String componentVersion, final int checksum,
            final Message message) {
        if (message == null) {
            throw new IllegalArgumentException(MESSAGE_IS_NULL);
        }
        message.addParam(SEG_BEGIN);
        message.addParam(componentType);
        message.addParam(componentVersion);
        message.addParam(checksum);
    }

    /**
     * Add a segment to this message.
     *
     * @param componentType
     *            the component type.
     * @param componentVersion
     *            the component version.
     * @param checksum
     *            the checksum.
     * @param message
     *            the message.
     * @param messageToAddAsSegment
     *            the message to add as segment.
     */
    public static void addSegment(final String componentType, final String componentVersion, final int checksum,
            final Message message, final Message messageToAddAsSegment) {
        MessageUtilities.startSegment(componentType, componentVersion, checksum, message);
        for (int i = 0; i < messageToAddAsSegment.getParamCount(); i++) {
            message.addParam(messageToAddAsSegment.getParam(i));
        }
        MessageUtilities.closeSegment(message);
    }

    /**
     * Get the segment Count
     *
     * @param message
     *            message
     * @return Segment Count
     */
    public static int getSegmentCount(final Message message) {
        if (message == null) {
            throw new IllegalArgumentException(MESSAGE_IS_NULL);
        }

        int retVal = 0;
        for (int i = 0; i < message.getParamCount(); i++) {
            if (message.getParam(i).toString().equals(SEG_BEGIN)) {
                retVal++;
            }
        }

        return retVal;
    }

    /**
     * Get the segment, can get only one segment
     *
     * @param message
     *            message
     * @param segmentIndex
     *            the segment index.
     * @param segmentName
     *            the segment name.
     * @return message
     */
    public static Message getSegment(final Message message, final int segmentIndex, final String segmentName) {
        if (message == null) {
            throw new IllegalArgumentException(MESSAGE_IS_NULL);
        }

        Message retVal = null;
        int currentSegmentIndex = 0;

        for (int i = 0; i < message.getParamCount(); i++) {
            if (message.getParam(i).toString().equals(SEG_BEGIN)) {
                if ((segmentIndex == currentSegmentIndex) && message.getParam(i + 1).toString().equals(segmentName)) {
                    final int startIndex = i + 4;
                    retVal = getSegment(message, startIndex);
                    break;
                } else {
                    currentSegmentIndex++;
                }
            }
        }

        return retVal;
    }

    /**
     * Get the segment starting at the given parameter index, can get only one segment.
     *
     * @param message
     *            message
     * @param startIndex
     *            the index of the first parameter of the segment.
     * @return message
     */
    private static Message getSegment(final Message message, final int startIndex) {
        final Message retVal = new Message();

        if (message == null) {
            throw new IllegalArgumentException("message is null");
        }

        if (startIndex >= message.getParamCount()) {
            throw new IllegalArgumentException("startIndex is greater than parameter count");
        }

        for (int i = startIndex; (i < message.getParamCount())
                && !message.getParam(i).toString().equals(SEG_END); i++) {
            retVal.addParam(message.getParam(i));
        }

        return retVal;
    }

    /**
     * Generate-Method for an Error Message This Method will create a Message of Type Error that has a String and a Serializable Byte Array
     * parameter.
     *
     * @param msgId
     *            The Message ID
     * @param ex
     *            Exception for the error message
     * @return The Error message
     */
    public static Message generateErrorMessage(final long msgId, final Throwable ex) {
        if (ex == null) {
            throw new IllegalArgumentException("cause is null.");
        }

        final Message message = new Message(msgId, MessageType.ERROR.getId());
        final String exMsg = ex.getMessage();
        message.addParam(exMsg != null ? exMsg : "");
        try {
            try (final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                try (final ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                    oos.writeObject(ex);
                    final byte[] blob = bos.toByteArray();
                    message.addParam(blob);
                }
            }
        }
        catch (final IOException ioex) {
            LOG.warn("Output stream error.", ioex);
        }
        return message;
    }

    /**
     * Tries to recover the exception within the error Message.
     *
     * @param errorMessage
     *            The Error Message.
     * @return null if no exception was found/ could be found, else, the exception
     */
    public static Throwable recoverException(final Message errorMessage) {
        if (errorMessage == null) {
            throw new IllegalArgumentException("errorMessage in null.");
        }

        if (errorMessage.getType() != MessageType.ERROR.getId()) {
            throw new IllegalArgumentException("Message must be of type Error");
        }
        Throwable cause = null;
        if (errorMessage.getParamCount() > 1) {
            final ISerializableType param = errorMessage.getParam(1);
            if (param instanceof SerializableBLOB) {
                final byte[] throwableBlob = errorMessage.getParamBlob(1);
                try {
                    try (final ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(throwableBlob))) {
                        ois.setObjectInputFilter(info -> info.serialClass() != null
                                && Throwable.class.isAssignableFrom(info.serialClass())
                                        ? ObjectInputFilter.Status.ALLOWED : EXCEPTION_CONTENT.checkInput(info));
                        cause = (Throwable) ois.readObject();
                    }
                }
                catch (final IOException e) {
                    LOG.warn("Could not create ObjectInputStream.", e);
                }
                catch (final ClassNotFoundException e) {
                    LOG.warn("Could not read ObjectInputStream.", e);
                }
            } else if (param instanceof SerializableString) {
                cause = new Throwable("Internal error occured, see Workbench Log for further details");
                final String errorString = errorMessage.getParamString(0);
                LOG.error("Error message received: " + errorString);
            }
        }
        return cause;
    }
}
