// Stand-in for the host platform's button: fires its click listeners.
package kd.bos.form.control;

public class Button extends Control {
}
