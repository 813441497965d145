// Stand-in for the host platform's list cache (per list control; nothing is cached in it here).
package kd.bos.list;

public class ListCache {
}
