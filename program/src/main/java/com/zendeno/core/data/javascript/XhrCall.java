package com.zendeno.core.data.javascript;

/**
 * An XHR call recorded in a browser; the JavaScript view gives it a call node.
 */
public interface XhrCall {
}
