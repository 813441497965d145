// Stand-in for the host platform's horizontal legend alignment.
package kd.bos.form.chart;

public enum XAlign {
    right
}
