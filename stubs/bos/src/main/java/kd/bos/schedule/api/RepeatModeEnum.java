// Stand-in for the host platform's plan repeat modes.
package kd.bos.schedule.api;

public enum RepeatModeEnum {
    NONE, ByMinutes, ByDays, ByWeeks, ByMonths, ByYears, ByCustomize
}
