// Stand-in for the host platform's decimal list column (summary 1: the column is totalled).
package kd.bos.list;

public class DecimalListColumn extends ListColumn {
    private int summary;

    public void setSummary(int summary) {
        this.summary = summary;
    }
}
