// Stand-in for the host platform's HTTP method enum.
package kd.bos.api.client;

public enum HttpMethod {
    GET, POST
}
