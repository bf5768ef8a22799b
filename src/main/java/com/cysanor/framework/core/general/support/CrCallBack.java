package com.cysanor.framework.core.general.support;

/**
 * A callback with a result and the caller's own int.
 */
public interface CrCallBack {
    Void callback(Object result, int userData);
}
