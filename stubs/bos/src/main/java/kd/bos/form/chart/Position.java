// Stand-in for the host platform's chart margin positions.
package kd.bos.form.chart;

public enum Position {
    right
}
