/*
 * Forwards JavaScript console messages from a WebView's pages to ParkoLog, choosing the logger
 * method by the message level.
 */
package no.evralia.parko.activity.creditcard;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import no.evralia.parko.utils.ParkoLog;

public class CCWebChromeClient extends WebChromeClient {

    private final ParkoLog logger = new ParkoLog();

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String logLine = consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId();

        switch (consoleMessage.messageLevel()) {
            case ERROR:
                logger.e(logLine);
                break;
            case WARNING:
                logger.w(logLine);
                break;
            case DEBUG:
                logger.d(logLine);
                break;
            // LOG, TIP and any other level go to v.
            default:
                logger.v(logLine);
        }

        // Returning true marks the message as handled.
        return true;
    }

}
