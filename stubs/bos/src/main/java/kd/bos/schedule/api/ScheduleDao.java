// Stand-in for the host platform's scheduler plan store.
package kd.bos.schedule.api;

import java.util.List;

public interface ScheduleDao {
    boolean existedByNumber(String number);

    /** The id of the plan with this number, or null. */
    String getIdByNumber(String number);

    /** Every saved plan. */
    List<PlanInfo> list();
}
