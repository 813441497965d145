// Stand-in for the host platform's date range edit: its two date fields are <key>_startdate and <key>_enddate.
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {
    public String getStartDateFieldKey() {
        return key + "_startdate";
    }

    public String getEndDateFieldKey() {
        return key + "_enddate";
    }
}
