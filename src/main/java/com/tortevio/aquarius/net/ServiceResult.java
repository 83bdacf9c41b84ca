/*
 * Any result that can tell whether its service call succeeded.
 */
package com.tortevio.aquarius.net;

public interface ServiceResult {

    boolean wasSuccess();
}
