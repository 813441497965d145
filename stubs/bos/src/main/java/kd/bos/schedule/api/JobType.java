// Stand-in for the host platform's scheduler job type.
package kd.bos.schedule.api;

public enum JobType {
    BIZ
}
