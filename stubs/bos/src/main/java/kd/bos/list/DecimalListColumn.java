// Stand-in for the host platform's decimal list column (summary 1: the column is totalled; display only).
package kd.bos.list;

public class DecimalListColumn extends ListColumn {
    public void setSummary(int summary) {
    }
}
