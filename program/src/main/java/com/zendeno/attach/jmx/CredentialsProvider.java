package com.zendeno.attach.jmx;

/**
 * The connection parameters of a tool that asks its user for the credentials.
 */
public interface CredentialsProvider extends ConnectionParameters {
}
