// Stand-in for the host platform's varchar property (text and combo fields).
package kd.bos.entity.property;

public class VarcharProp extends TextProp {
}
