package no.evralia.parko.utils;

import com.tortevio.aquarius.utils.log.LogBase;

/**
 * Shared logger using the app's log tag.
 */
public class ParkoLog extends LogBase {
    /**
     * One shared instance; debug() logs through it under the tag "Parko".
     */
    public static ParkoLog LOG = new ParkoLog();

    @Override
    public String getLogTag() {
        return "Parko";
    }

    public static void debug(String msg) {
        LOG.d(msg);
    }
}
