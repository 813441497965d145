// Stand-in for the host platform's modification time property: the store sets it on each save.
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
