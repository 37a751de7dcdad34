package app.cache;

/**
 * The list window of the groups page.
 */
public class GroupWindow extends ListWindow {
}
