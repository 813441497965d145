// Stand-in for the host platform's creation time property: the store sets it on insert.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
