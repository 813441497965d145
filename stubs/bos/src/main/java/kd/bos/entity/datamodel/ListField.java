// Stand-in for the host platform's list field (a column's field).
package kd.bos.entity.datamodel;

public class ListField {
}
