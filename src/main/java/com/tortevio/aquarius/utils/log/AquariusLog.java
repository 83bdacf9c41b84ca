package com.tortevio.aquarius.utils.log;

/**
 * Logger of the library's own classes.
 */
public class AquariusLog extends LogBase {

    @Override
    public String getLogTag() {
        return "Aquarius";
    }
}
