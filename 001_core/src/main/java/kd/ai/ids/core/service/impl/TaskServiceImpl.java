/*
 * Looks up a schedule plan by its number in sch_schedule and copies its id, name and number into a
 * SchedulePlan. It returns null when no row matches.
 */
package kd.ai.ids.core.service.impl;

import kd.ai.ids.core.entity.model.SchedulePlan;
import kd.ai.ids.core.service.ITaskService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskServiceImpl implements ITaskService {
    @Override
    public SchedulePlan getPlanInfo(String number) {
        SchedulePlan schedulePlan = null;
        QFilter qFilter = new QFilter("number", "=", number);
        // Sorted by id descending with a limit of 1, so if several plans share a number, the one
        // with the highest id is used.
        DynamicObjectCollection planList = QueryServiceHelper.query("sch_schedule", "id,number,name", qFilter.toArray(), "id desc", 1);
        if (planList == null || planList.isEmpty()) {
            return schedulePlan;
        }
        DynamicObject plan = planList.get(0);
        schedulePlan = new SchedulePlan();
        schedulePlan.setId(plan.getString("id"));
        schedulePlan.setName(plan.getString("name"));
        schedulePlan.setNumber(plan.getString("number"));

        return schedulePlan;
    }
}
