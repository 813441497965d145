// Stand-in for the host platform's scheduler: jobs, plans and runs kept in memory; a saved job can be run now.
package kd.bos.schedule.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.OperationContextCreator;
import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.exception.KDException;
import kd.bos.id.ID;
import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.ObjectFactory;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.ScheduleDao;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.impl.RequestContextRunnable;

public class ScheduleService {
    private static final ScheduleService INSTANCE = new ScheduleService();

    final Map<String, JobInfo> jobs = new ConcurrentHashMap<>();
    final Map<String, PlanInfo> plans = new ConcurrentHashMap<>();
    private final Map<String, List<String>> tasks = new ConcurrentHashMap<>();

    private final ObjectFactory objectFactory = new ObjectFactory() {
        public JobDao getJobDao() {
            return jobDao;
        }

        public ScheduleDao getScheduleDao() {
            return scheduleDao;
        }

        public TaskDao getTaskDao() {
            return taskDao;
        }
    };

    private final JobDao jobDao = new JobDao() {
        public boolean isExist(String jobId) {
            return jobs.containsKey(jobId);
        }

        public boolean delete(String jobId) {
            return jobs.remove(jobId) != null;
        }

        public boolean save(JobInfo jobInfo) {
            jobs.put(jobInfo.getId(), jobInfo);
            return true;
        }

        public JobInfo get(String jobId) {
            return jobs.get(jobId);
        }

        public List<JobInfo> list() {
            return new ArrayList<>(jobs.values());
        }
    };

    private final ScheduleDao scheduleDao = new ScheduleDao() {
        public boolean existedByNumber(String number) {
            return getIdByNumber(number) != null;
        }

        public String getIdByNumber(String number) {
            for (PlanInfo plan : plans.values()) {
                if (plan.getNumber() != null && plan.getNumber().equals(number)) {
                    return plan.getId();
                }
            }
            return null;
        }

        public List<PlanInfo> list() {
            return new ArrayList<>(plans.values());
        }
    };

    private final TaskDao taskDao = new TaskDao() {
        public int deleteTaskByJobId(String jobId) {
            List<String> runs = tasks.remove(jobId);
            return runs == null ? 0 : runs.size();
        }
    };

    private ScheduleService() {
    }

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    /**
     * Runs a saved job now, in the calling thread, as its plan would: creates the job's task class and calls
     * execute with a copy of the current request context (as the job's run-by user) and a copy of its params;
     * the run is recorded under the job.
     */
    public void runJobNow(String jobId) {
        JobInfo job = jobs.get(jobId);
        if (job == null) {
            throw new KDException("job not found: " + jobId);
        }
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(job.getTaskClassname(), true, Thread.currentThread().getContextClassLoader()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("task class not created: " + job.getTaskClassname(), e);
        }
        RequestContext rc = RequestContextCreator.createForThreadPool();
        if (job.getRunByUserId() != 0) {
            rc.setCurrUserId(job.getRunByUserId());
        }
        Map<String, Object> params = job.getParams() == null ? new HashMap<String, Object>() : new HashMap<>(job.getParams());
        tasks.computeIfAbsent(jobId, k -> new ArrayList<>()).add(String.valueOf(ID.genLongId()));
        new RequestContextRunnable(() -> task.execute(rc, params), rc, OperationContextCreator.getOrCreateDefault(job.getAppId())).run();
    }
}
