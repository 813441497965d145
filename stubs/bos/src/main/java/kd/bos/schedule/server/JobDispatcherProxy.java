// Stand-in for the host platform's plan dispatcher: creates and deletes plans; each plan is also a sch_schedule row (id, number, name).
package kd.bos.schedule.server;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class JobDispatcherProxy {
    private static final String ENTITY = "sch_schedule";

    /** Saves the plan (a plan without id gets one) and returns its id. */
    public String createPlan(PlanInfo plan) {
        if (plan.getId() == null || plan.getId().isEmpty()) {
            plan.setId(String.valueOf(ID.genLongId()));
        }
        ScheduleService.getInstance().plans.put(plan.getId(), plan);
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("id", plan.getId());
        row.set("number", plan.getNumber());
        row.set("name", plan.getName());
        SaveServiceHelper.save(new DynamicObject[] {row});
        return plan.getId();
    }

    /** Deletes the plan; false when there is none with this id. */
    public boolean deletePlan(String scheduleId) {
        DeleteServiceHelper.delete(ENTITY, new QFilter("id", "=", scheduleId).toArray());
        return ScheduleService.getInstance().plans.remove(scheduleId) != null;
    }
}
