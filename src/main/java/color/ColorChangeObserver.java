package color;

/**
 * Told of each colour change of a {@link ResponseListener} (a colour wheel or slider).
 */
public interface ColorChangeObserver {
    /**
     * @param color           the new colour (ARGB)
     * @param fromUser        whether the user's touch made the change
     * @param shouldPropagate whether views bound to the source should follow the change
     */
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
