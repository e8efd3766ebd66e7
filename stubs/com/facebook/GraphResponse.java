/*
 * Stand-in for the Facebook SDK (outside code): the response of a Graph request.
 */
package com.facebook;

public class GraphResponse {
	GraphResponse() {
	}
}
