// Stand-in for the host platform's scheduler job store.
package kd.bos.schedule.api;

import java.util.List;

public interface JobDao {
    boolean isExist(String jobId);

    boolean delete(String jobId);

    boolean save(JobInfo jobInfo);

    /** The saved job, or null. */
    JobInfo get(String jobId);

    /** Every saved job. */
    List<JobInfo> list();
}
