package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * A message that the IDE and ZendeNo exchange over the integration socket, serialized as an object.
 */
public abstract class AbstractRequest implements Serializable {
}
