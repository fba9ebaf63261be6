package ir.dorrora.android.Framework.Exception;

import ir.dorrora.android.Framework.Logging.CustomLogger;

/**
 * Logs an uncaught exception as fatal, then hands it to the handler that was the default
 * before, so the process still ends as it would have.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The app passes place-holder texts for a local folder and a report address; neither is used.
     */
    public CustomExceptionHandler(String localPath, String url) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CustomLogger.get_Instance().Fatal("Uncaught exception in thread " + thread.getName(), throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
