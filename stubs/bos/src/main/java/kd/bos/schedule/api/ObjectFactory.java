// Stand-in for the host platform's scheduler object factory.
package kd.bos.schedule.api;

public interface ObjectFactory {
    JobDao getJobDao();

    ScheduleDao getScheduleDao();

    TaskDao getTaskDao();
}
