package app.cache;

/**
 * One row of a list page: its labels, how many stations it stands for, the entry behind it
 * (data) and the key its icon is loaded by (the id when none is given).
 */
public class ListItem {
    public String id;
    public String title;
    public String subtitle;
    public String detail;
    /**
     * Above 1 the row shows a count badge.
     */
    public int count;
    public Object data;
    /**
     * When null, the icon is loaded by id.
     */
    public String iconKey;
}
