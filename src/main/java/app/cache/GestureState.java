package app.cache;

/**
 * Holder of the stages a GestureStateView takes its machine through.
 */
public class GestureState {
    /** In this order: the view steps through their ordinals. */
    public enum GestureStage { DORMANT_0, HIDDEN_1, VISIBLE_2, FOCUSED_3 }
}
