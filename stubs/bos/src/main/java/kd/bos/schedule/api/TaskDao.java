// Stand-in for the host platform's scheduler task (run) store.
package kd.bos.schedule.api;

public interface TaskDao {
    /** Removes the run records of a job; returns how many. */
    int deleteTaskByJobId(String jobId);
}
