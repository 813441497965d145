// Stand-in for the host platform's confirm call-back (the plug-ins pass none; a confirm is only recorded).
package kd.bos.form;

public class ConfirmCallBackListener {
}
