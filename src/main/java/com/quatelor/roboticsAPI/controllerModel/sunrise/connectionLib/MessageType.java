package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Enumeration of message types.
 */
public enum MessageType
{
	/**
	 * ERROR type
	 */
	ERROR(0),
	/**
	 * SPR. Used topbar socket.
	 */
	SPR(0x00010001),
	/**
	 * SSR. Used bottombar socket.
	 */
	SSR(0x00010002),
	/**
	 * packet contains state information, follows a request
	 */
	STATE(2),
	/**
	 * Answer to previous command is wanted.
	 */
	CMD_ANSWER(4),

	/**
	 * First field of message contains command. For example starting an app.
	 */
	COMMAND(5),

	/**
	 * This type of message is used to configure IO events.
	 */
	COMPOUND_IO_CONFIG(102),

	/**
	 * This type of message is used to configure IO events.
	 */
	COMPOUND_IO_VALUES(111),

	/**
	 * Message represents event which has occurred in robot controller (robot moved, app started etc). UNUSED?
	 */
	EVENT(21),

	/**
	 * List type (Unused).
	 */
	LIST(13),

	/**
	 * RetrnStateSending? (Unused).
	 */
	RETURN_STATE(0x0E),

	/**
	 * Update command (Unused).
	 */
	UPDATE(0x1E),
	/**
	 * Stop a running app/setup. Unused?
	 */
	STOP(0x1F),

	/**
	 * Type ids must stay unique, otherwise fromId returns the first matching constant only.
	 */
	KEEP_ALIVE(0x48492100),

	REGISTER(0x52454700),

	COMPOUND_REQUEST(120),
	COMPOUND_REPLY(121),
	COMPOUND_EVENT(122),
	/**
	 * Unknown message type.
	 */
	UNKNOWN(-1);

	/**
	 * Cached once so fromId does not copy the values array on every lookup.
	 */
	private static MessageType[] _types = MessageType.values();

	private int _id;

	MessageType(final int id)
	{
		_id = id;
	}

	/**
	 * Get the id of the message type. Used when serializing/de-serializing the
	 * message.
	 * 
	 * @return Message type's identifier, which is used for serialization formats.
	 */
	public int getId()
	{
		return _id;
	}

	/**
	 * Given an id, finds message type.
	 * 
	 * @param id
	 *            id to find message type for
	 * @return First message type found or {@code UNKNOWN},
	 *         if no message type with the given id is known.
	 */
	public static MessageType fromId(final int id)
	{
		// Unrecognised ids map to UNKNOWN, which still dispatches to visitUnknownMessage rather
		// than failing.
		for (final MessageType type : _types)
		{
			if (type._id == id)
			{
				return type;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Dispatches the messageType to the given visitor. I.e., calls the {@code visit..Message} method of the visitor
	 * representing this type.
	 * 
	 * @param visitor
	 *            visitor to dispatch this message to.
	 * @param context
	 *            {@link IMessageVisitor.Context} instance to pass to visitor as context.
	 */
	void dispatchToVisitor(final IMessageVisitor visitor, final IMessageVisitor.Context context)
	{
		// Every constant needs a case here; a new constant without one reaches the default and
		// throws IllegalStateException.
		switch (this)
		{
			case ERROR:
				visitor.visitErrorMessage(context);
				break;
			case SPR:
				visitor.visitSPRMessage(context);
				break;
			case SSR:
				visitor.visitSSRMessage(context);
				break;
			case STATE:
				visitor.visitStateMessage(context);
				break;
			case CMD_ANSWER:
				visitor.visitCmdAnswerMessage(context);
				break;
			case COMMAND:
				visitor.visitCommandMessage(context);
				break;
			case COMPOUND_IO_CONFIG:
				visitor.visitCompoundIOConfigMessage(context);
				break;
			case COMPOUND_IO_VALUES:
				visitor.visitCompoundIOValuesMessage(context);
				break;
			case EVENT:
				visitor.visitEventMessage(context);
				break;
			case LIST:
				visitor.visitListMessage(context);
				break;
			case RETURN_STATE:
				visitor.visitReturnStateMessage(context);
				break;
			case UPDATE:
				visitor.visitUpdateMessage(context);
				break;
			case STOP:
				visitor.visitStopMessage(context);
				break;
			case KEEP_ALIVE:
				visitor.visitKeepAliveMessage(context);
				break;
			case REGISTER:
				visitor.visitRegisterMessage(context);
				break;
			case COMPOUND_REQUEST:
				visitor.visitCompoundRequestMessage(context);
				break;
			case COMPOUND_REPLY:
				visitor.visitCompoundReplyMessage(context);
				break;
			case COMPOUND_EVENT:
				visitor.visitCompoundEventMessage(context);
				break;
			case UNKNOWN:
				visitor.visitUnknownMessage(context);
				break;
			default:
				throw new IllegalStateException("Unknown message type " + this);
		}
	}

}
