/*
 * Stand-in for the payment plug-in's HTTP connection class, which is outside code that cannot be
 * had here. The app only declares a field of this type.
 */
package com.ralmelix.pay.httpservice;

public class XmlHttpConnection {
}
