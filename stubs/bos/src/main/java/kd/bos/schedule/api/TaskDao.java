// Stand-in for the host platform's scheduler task (run) store.
package kd.bos.schedule.api;

import java.util.List;

public interface TaskDao {
    /** Removes the run records of a job; returns how many. */
    int deleteTaskByJobId(String jobId);

    /** The run records (task ids) of a job, oldest first. */
    List<String> getTaskIdsByJobId(String jobId);
}
