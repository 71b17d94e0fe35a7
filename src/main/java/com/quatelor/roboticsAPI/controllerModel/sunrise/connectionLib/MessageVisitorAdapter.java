/*
 * Gives every visit method an empty body so a subclass overrides only the message kinds it cares
 * about; these empty visits never mark the context handled. List messages are the exception:
 * visitListMessage decodes each parameter into its own Message, sends it back through the visitor
 * via redispatchMessage with a fresh context, and reports the list as handled only when every
 * contained message was handled. Subclasses that override visit methods therefore also take part
 * in handling the messages inside a list.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Implementation of {@link IMessageVisitor} with no-op methods. This can override the interface methods you need without handling the
 * others. List messages are handled by redispatching each contained message to this visitor.
 */
public class MessageVisitorAdapter implements IMessageVisitor {
    /**
     * {@inheritDoc}
     */
    @Override
    public void visitCmdAnswerMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitCommandMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitCompoundIOConfigMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitCompoundIOValuesMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitErrorMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitEventMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitKeepAliveMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitReturnStateMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitSPRMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitSSRMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitStateMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitStopMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitUpdateMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitListMessage(final Context context) {
        // Each parameter of a list message is read as a blob and decoded as one complete message,
        // in parameter order.
        final int params = context.getMessage().getParamCount();
        // Starting from true means a list with zero parameters counts as handled. AND-ing each
        // result means one miss decides the outcome: handled, unhandled, handled gives false.
        boolean allHandled = true;
        for (int i = 0; i < params; i++) {
            final FastByteBuffer buffer = FastByteBuffer.wrap(context.getMessage().getParamBlob(i));
            final Message containedMessage = Message.fromByteBuffer(buffer);

            // A separate context per contained message keeps its handled flag apart from the outer
            // list context and from its siblings. The flag starts false, so the message is
            // unhandled until the redispatch sets it.
            final Context redispatchContext = new Context() {
                private boolean _handled = false;

                @Override
                public Message getMessage() {
                    return containedMessage;
                }

                @Override
                public boolean isMessageHandled() {
                    return this._handled;
                }

                @Override
                public void setMessageHandled(final boolean handled) {
                    this._handled = handled;
                }
            };
            // Dispatching through accept means a nested list message reaches visitListMessage
            // again and is unpacked recursively.
            this.redispatchMessage(redispatchContext);
            allHandled &= redispatchContext.isMessageHandled();
        }
        context.setMessageHandled(allHandled);
    }

    /**
     * Redispatches the message.
     */
    protected void redispatchMessage(final Context context) {
        // The Result returned by accept decides the handled state. Because it is written after the
        // visit, it overwrites any flag the visit method set on the context.
        final Result result = context.getMessage().accept(this);
        context.setMessageHandled(result.wasMessageHandled());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitRegisterMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitCompoundRequestMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitCompoundReplyMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitCompoundEventMessage(final Context context) {
        // nop
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitUnknownMessage(final Context context) {
        // nop
    }
}
