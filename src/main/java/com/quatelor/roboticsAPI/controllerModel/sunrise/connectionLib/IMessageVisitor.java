package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Has one visit method per message kind. Each method receives a Context that carries the message
 * and a flag saying whether it has been handled.
 */
public interface IMessageVisitor {
	/**
	 * State of a visitor context object.
	 */
	interface Context {

		/**
		 * Retrieves the current message.
		 * 
		 * @return current message
		 */
		Message getMessage();

		/**
		 * Retrieves the state of the current context object, if the message of
		 * this context is already visited and handled or not.
		 * 
		 * @return if the message has been visited and handled
		 */
		boolean isMessageHandled();

		/**
		 * Sets whether the message of this context has been handled.
		 * 
		 * @param messageHandled
		 *            if the message has been handled
		 */
		void setMessageHandled(boolean messageHandled);

	}
	
	/**
	 * Result of visiting a message.
	 */
	final class Result {

		private final boolean _messageHandled;
		
		/**
		 * Constructor
		 * 
		 * @param messageHandled
		 *            Defines,if message is already handled
		 */
		public Result(boolean messageHandled) {
			_messageHandled = messageHandled;
		}

		/**
		 * Retrieves whether the visited message has been handled or not.
		 * 
		 * @return if the message has been visited and handled
		 */
		public boolean wasMessageHandled() {
			return _messageHandled;
		}
	}
	
	/**
	 * Visits a Error {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitErrorMessage(Context ctx);

	/**
	 * Visits a SPR {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitSPRMessage(Context ctx);

	/**
	 * Visits a SSR {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitSSRMessage(Context ctx);

	/**
	 * Visits a State {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitStateMessage(Context ctx);

	/**
	 * Visits a CmdAnswer {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitCmdAnswerMessage(Context ctx);

	/**
	 * Visits a command {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitCommandMessage(Context ctx);

	/**
	 * Visits a CompoundIOConfig {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitCompoundIOConfigMessage(Context ctx);

	/**
	 * Visits a CompoundIOValues {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitCompoundIOValuesMessage(Context ctx);

	/**
	 * Visits a Event {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitEventMessage(Context ctx);

	/**
	 * Visits a ReturnState {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitReturnStateMessage(Context ctx);

	/**
	 * Visits a Update {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitUpdateMessage(Context ctx);

	/**
	 * Visits a stop {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitStopMessage(Context ctx);

	/**
	 * Visits a KeepAlive {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitKeepAliveMessage(Context ctx);

	/**
	 * Visits a List {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitListMessage(Context ctx);

	/**
	 * Visits a register {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitRegisterMessage(Context ctx);

	/**
	 * Visits a compound request {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitCompoundRequestMessage(Context ctx);

	/**
	 * Visits a compound reply {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitCompoundReplyMessage(Context ctx);

	/**
	 * Visits a compound event {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitCompoundEventMessage(Context ctx);

	/**
	 * Visits an unkown {@link Message}.
	 * 
	 * @param ctx
	 *            Context of visitor
	 */
	void visitUnknownMessage(Context ctx);
}
