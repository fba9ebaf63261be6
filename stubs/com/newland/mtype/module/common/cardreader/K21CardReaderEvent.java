// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.cardreader.K21CardReaderEvent):
// the end of a card search.
package com.newland.mtype.module.common.cardreader;

public class K21CardReaderEvent {
    private final OpenCardReaderResult openCardReaderResult;
    private final Exception exception;

    /** A found card when result is given, a failure when exception is given. */
    public K21CardReaderEvent(OpenCardReaderResult openCardReaderResult, Exception exception) {
        this.openCardReaderResult = openCardReaderResult;
        this.exception = exception;
    }

    public OpenCardReaderResult getOpenCardReaderResult() {
        return openCardReaderResult;
    }

    public boolean isSuccess() {
        return exception == null && openCardReaderResult != null;
    }

    public boolean isUserCanceled() {
        return false;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public Exception getException() {
        return exception;
    }
}
